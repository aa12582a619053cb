/*
 * Shows the details of one goods item. onCreate binds the views, hides the recommended-goods and
 * comment lists, reads the "id" and "isJiFei" extras and starts loadGoodsDetail. That method sends
 * the id and the stored map coordinates to the goods-detail endpoint. When the request succeeds,
 * showDetail fills the text fields, lists and pictures and attaches click handlers that open the
 * picture viewer, the merchant map and a dial dialog. The comment button holds the loaded bean as
 * its tag, so its click can open the merchant comment screen only after comments have loaded.
 * share builds a one-key share with per-platform changes, but onCreate hides the button that calls
 * it.
 */
package com.ixretor.phoneapp.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.adapter.BannerAdapter;
import com.ixretor.phoneapp.adapter.CommentAdapter;
import com.ixretor.phoneapp.adapter.RecommendGoodsAdapter;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.BannersEntity;
import com.ixretor.phoneapp.bean.GoodDetailBean;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.bean.RecommendsGoodEntity;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.util.ComponentRestarter;
import com.ixretor.phoneapp.widget.UnScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsDetailActivity extends BaseActivity {

    private TextView priceText;
    private TextView nameText;
    private TextView merchantText;
    private TextView distanceText;
    private TextView addressText;
    private TextView infoText;
    private ImageView phoneImage;
    private ImageView picImage;

    private ListView goodsList;
    private ListView commentList;
    /**
     * Taken from the "id" extra and sent as the "id" request parameter.
     */
    private String goodsId;

    private UnScrollListView detailList;
    private BannerAdapter detailAdapter;
    /**
     * This same list instance is held by detailAdapter; showDetail refills it in place so the
     * adapter sees the new pictures.
     */
    private List<BannersEntity> longPicList = new ArrayList<>();
    private TextView backButton;
    private TextView titleText;
    private TextView shareButton;
    private LinearLayout commentLayout;
    private TextView commentButton;
    /**
     * Raw "isJiFei" extra: only "2" adds isBid=1 to the request; null or any other value adds
     * nothing.
     */
    private String isBid = "";

    /**
     * Shared by the comment button and the back button; the views are told apart by identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (commentButton == v) {
                // The tag is set only in showDetail when comments exist, so a tap before loading,
                // or on an item with no comments, does nothing.
                Object tag = commentButton.getTag();
                if (tag != null) {
                    startActivity(new Intent(v.getContext(), MerchantPingjiaActivity.class)
                            .putExtra("id", ((GoodDetailBean) tag).getGoods().getId()));
                }
            } else if (backButton == v) {
                finish();
            }
        }
    };

    /**
     * The positive button hands the number to ComponentRestarter.dial and then closes the dialog;
     * the negative button only closes it.
     */
    private void callPhone(final String phone) {
        MaterialDialog dialog = new MaterialDialog.Builder(this).content("拨打电话：" + phone).positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                //拨打电话
                ComponentRestarter.dial(GoodsDetailActivity.this, phone);
                dialog.dismiss();
            }
        }).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).theme(Theme.LIGHT).build();
        dialog.show();
    }

    private void loadGoodsDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", goodsId);
        PrefsStore prefsStore = new PrefsStore(this);
        // Appending "" turns the stored value into its string form; a missing key is sent as "",
        // so both mapX and mapY are always present.
        if (prefsStore.get("mapX") != null) {
            params.put("mapX", prefsStore.get("mapX") + "");
        } else {
            params.put("mapX", "");
        }
        if (prefsStore.get("mapY") != null) {
            params.put("mapY", prefsStore.get("mapY") + "");
        } else {
            params.put("mapY", "");
        }
        // The null check comes first because the extra may be absent; "2" from the intent is sent
        // to the server as "1".
        if (isBid != null && isBid.equals("2")) {
            params.put("isBid", "1");//1代表是竞飞标
        }
        httpGet(ApiUrls.goodsDetailUrl, params, false, new HttpCallback<GoodDetailBean>(this) {
            @Override
            public void onSuccess(GoodDetailBean data, String msg) {
                showDetail(data);
            }

            // Failures are ignored, so the lists stay hidden and the fields keep their layout
            // contents.
            @Override
            public void onFailure(String msg) {

            }
        }, null, null, true);
    }

    /**
     * Each call builds a new OnekeyShare from fixed values. The callback then changes the title
     * and URL for QZone and swaps in a bundled drawable as the image for both Wechat platforms;
     * other platforms keep the shared values.
     */
    private void share() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 配置一键分享的内容
        oks.disableSSOWhenAuthorize();
        oks.setTitle("标题");
        oks.setTitleUrl("http://app.example/static/download.html");
        oks.setText("我是分享文本");
        oks.setUrl("http://app.example/static/download.html");
        oks.setComment("我是测试评论文本");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://app.example/static/download.html");
        oks.setImageUrl("http://203.0.113.10:81/p/logo/icon.png");
        // 按平台调整分享参数
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("QZone".equals(platform.getName())) {
                    paramsToShare.setTitle("QZone标题");
                    paramsToShare.setUrl("http://app.example/static/download.html");
                }
                if ("Wechat".equals(platform.getName())) {
                    paramsToShare.setImageData(BitmapFactory.decodeResource(GoodsDetailActivity.this.getResources(), R.drawable.ssdk_logo));
                }
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setImageData(BitmapFactory.decodeResource(GoodsDetailActivity.this.getResources(), R.drawable.ssdk_logo));
                }
            }
        });
        oks.show(this);
    }


    /**
     * Called only from the success callback, and it uses the bean's goods entity without a null
     * check.
     */
    public void showDetail(GoodDetailBean data) {
        goodsList.setAdapter(new RecommendGoodsAdapter(this, data.getGoodsList(), ""));
        // Comments are shown only for a non-empty list; otherwise the whole comment section is
        // hidden and the button's tag stays null.
        if (data.getComList() != null && data.getComList().size() != 0) {
            commentList.setAdapter(new CommentAdapter(this, data.getComList(), false));
            commentButton.setTag(data);
        } else {
            commentLayout.setVisibility(View.GONE);
        }
        phoneImage = (ImageView) findViewById(R.id.good_img_phone);
        final RecommendsGoodEntity goods = data.getGoods();
        priceText.setText("￥" + goods.getOriginalPrice());
        nameText.setText(goods.getName());
        // "-1" and "-1.0" mean no per-capita price. For example, "35" shows the merchant name
        // followed by "(人均：35元)", while "-1.0" shows the name alone.
        if (!TextUtils.isEmpty(goods.getPercapita()) && !"-1".equals(goods.getPercapita()) && !"-1.0".equals(goods.getPercapita())) {
            merchantText.setText(goods.getMerchantName()+" (人均："+goods.getPercapita()+"元)");
        } else {
            merchantText.setText(goods.getMerchantName());
        }
        distanceText.setText(goods.getDistance());
        addressText.setText(goods.getRegisterAddress());

        infoText.setText(goods.getInfo());
        //设置图片
        ArrayList<BannersEntity> picDetaillist = data.getPicDetaillist();
        // The first picture is the cover, and a tap passes the whole list to the picture screen.
        if (picDetaillist != null && picDetaillist.size() > 0) {
            //有数据
            Glide.with(this)
                    .load(picDetaillist.get(0).getPicUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.defaultguanggaoimg)
                    .error(R.mipmap.defaultguanggaoimg)
                    .into(picImage);
            picImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(v.getContext(), ZPicTureActivity.class).putExtra("data", picDetaillist));
                }
            });
        } else {
            // With no picture list, the view shows the default drawable and gets no click handler.
            Glide.with(this)
                    .load("")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.defaultguanggaoimg)
                    .error(R.mipmap.defaultguanggaoimg)
                    .into(picImage);
        }

        // Clearing and refilling the adapter's own list, then notifying it, refreshes the
        // long-picture list without creating a new adapter.
        longPicList.clear();
        longPicList.addAll(data.getPicLonglist());
        detailAdapter.notifyDataSetChanged();

        //点击地址在地图上显示商户
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map opens only when both coordinates are present, with a one-element
                // merchant list built from the goods fields.
                if (!TextUtils.isEmpty(goods.getMapX()) && !TextUtils.isEmpty(goods.getMapY())) {
                    final ArrayList<MerchantBean> list = new ArrayList<MerchantBean>();
                    MerchantBean bean = new MerchantBean();
                    bean.setMapX(goods.getMapX());
                    bean.setMapY(goods.getMapY());
                    bean.setName(goods.getMerchantName());
                    bean.setRegisterAddress(goods.getRegisterAddress());
                    list.add(bean);
                    startActivity(new Intent(v.getContext(), MerchantMapCenterActivity.class).putExtra("data", list));
                }
            }
        });
        // With no telephone the phone icon is hidden; otherwise a tap asks for confirmation before
        // dialling.
        if (TextUtils.isEmpty(goods.getTelephone())) {
            phoneImage.setVisibility(View.GONE);
        } else {
            phoneImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(goods.getTelephone())) {
                        callPhone(goods.getTelephone());
                    }
                }
            });
        }
        // The lists become visible only here, after data has arrived; onCreate hid them.
        goodsList.setVisibility(View.VISIBLE);
        commentList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsdetail);
        ShareSDK.initSDK(this, "sharesdk的appkey");
        goodsId = getIntent().getStringExtra("id");
        goodsList = (UnScrollListView) findViewById(R.id.fujian_listview);
        commentList = (UnScrollListView) findViewById(R.id.pingjia_listview);
        commentLayout = (LinearLayout) findViewById(R.id.layout_pinlun);
        // Hidden until showDetail fills them, so empty lists are not shown while loading.
        goodsList.setVisibility(View.GONE);
        commentList.setVisibility(View.GONE);
        picImage = (ImageView) findViewById(R.id.good_img_pic);
        phoneImage = (ImageView) findViewById(R.id.good_img_phone);
        priceText = (TextView) findViewById(R.id.good_txt_jiage);
        nameText = (TextView) findViewById(R.id.good_txt_name);
        merchantText = (TextView) findViewById(R.id.good_txt_content);
        distanceText = (TextView) findViewById(R.id.good_txt_juli);
        addressText = (TextView) findViewById(R.id.good_txt_addres);
        infoText = (TextView) findViewById(R.id.good_txt_jieshao);
        detailList = (UnScrollListView) findViewById(R.id.detail_listview);
        detailAdapter = new BannerAdapter(this, longPicList);
        detailList.setAdapter(detailAdapter);
        // Keeps the long-picture list from taking focus.
        detailList.setFocusable(false);//取消焦点
        isBid = getIntent().getStringExtra("isJiFei");
        backButton = (TextView) findViewById(R.id.back_tv);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText("商品详情");
        commentButton = (TextView) findViewById(R.id.btn_pingjia);
        commentButton.setOnClickListener(clickListener);
        // The request starts here; its callback fills the views bound above, so they must be found
        // before this call.
        loadGoodsDetail();
        backButton.setOnClickListener(clickListener);
        shareButton = (TextView) findViewById(R.id.title_right);
        shareButton.setText("分享");
        // The share button is hidden, so share is not reachable from this screen as it stands.
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }
}
