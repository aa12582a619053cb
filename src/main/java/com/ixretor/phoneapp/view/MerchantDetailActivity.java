/*
 * Shows one merchant's details. onCreate reads the id, isSearch and isJiFei extras, binds the
 * views, sizes the banner and the single picture, then calls loadMerchantDetail, which sends those
 * values and the stored map coordinates to the detail endpoint. On success bindData stores the
 * response in merchantDetail and fills in the name, price, hours, payment icons, pictures, goods
 * and nearby lists, and sets the address and phone click handlers. The correction button reads
 * merchantDetail, so before a successful load it passes on only the id. onResume starts the banner
 * paging and onStop stops it.
 */
package com.ixretor.phoneapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.adapter.MerchantAdapter;
import com.ixretor.phoneapp.adapter.MerchantGoodsAdapter;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.bean.MerchantDetailBean;
import com.ixretor.phoneapp.bean.ShopDetailPsBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.covninetbanner.BannerImageFactory;
import com.ixretor.phoneapp.covninetbanner.ConvenientBanner;
import com.ixretor.phoneapp.covninetbanner.holder.HolderCreator;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.util.ComponentRestarter;
import com.ixretor.phoneapp.util.DensityUtil;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.widget.UnScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantDetailActivity extends BaseActivity {

	private TextView titleView;

	private TextView rightTitleView;

	private TextView backView;

	private UnScrollListView nearbyListView;

	private UnScrollListView goodsListView;

	private LinearLayout goodsLayout;

	private LinearLayout nearbyLayout;

	private LinearLayout businessHoursLayout;

	private ConvenientBanner banner;

	private ImageView singlePicView;

	private ImageView phoneIcon;

	/**
	 * Holds the last successful response and stays null until bindData runs, which is why the
	 * correction click checks it before reading merchant fields.
	 */
	private MerchantDetailBean merchantDetail;

	private TextView nameView;

	private TextView perCapitaView;

	private TextView categoryView;

	private TextView phoneView;

	private TextView businessHoursView;

	private TextView addressView;

	private TextView tipInfoView;

	private ImageView unionPayIcon;

	private ImageView alipayIcon;

	private ImageView wechatPayIcon;

	private TextView shopMoreView;

	/**
	 * Taken from the "id" extra; it is sent as the request id and passed to the correction screen
	 * as "Id".
	 */
	private String merchantId;

	/**
	 * getStringExtra returns null when the extra is absent and overwrites this empty default, so
	 * loadMerchantDetail checks for null before comparing it with "1".
	 */
	private String isJiFei = "";

	/**
	 * Null when the extra is absent; loadMerchantDetail then sends isSearch=0.
	 */
	private String isSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchantdetail);
		merchantId = getIntent().getStringExtra("id");
		isSearch = getIntent().getStringExtra("isSearch");
		nearbyListView = findViewById(R.id.fujian_listview);
		goodsListView = findViewById(R.id.good_youfei);
		goodsLayout = findViewById(R.id.layout_shangping);
		nearbyLayout = findViewById(R.id.layout_fujin);
		businessHoursLayout = findViewById(R.id.yinye_layout_time);
		banner = findViewById(R.id.convenientBanner);
		singlePicView = findViewById(R.id.shangPingPic_one);
		// Both lists stay hidden until the end of bindData, so a failed load leaves them hidden.
		nearbyListView.setVisibility(View.GONE);
		goodsListView.setVisibility(View.GONE);
		phoneIcon = findViewById(R.id.mercha_txt_phone_img);
		// 16:9 picture height based on the screen width
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
		// Example: a screen width of 1080 px gives 1080 * 9 / 16 = 607.5, which the cast truncates
		// to 607 px.
		params.height = (int) (DensityUtil.getScreenWidth(MerchantDetailActivity.this) * 9.0 / 16.0);
		FrameLayout.LayoutParams singlePicParams = (FrameLayout.LayoutParams) singlePicView.getLayoutParams();
		// Uses the same height as the banner, so the header keeps its size whichever of the two
		// bindData shows.
		singlePicParams.height = (int) (DensityUtil.getScreenWidth(MerchantDetailActivity.this) * 9.0 / 16.0);
		isJiFei = getIntent().getStringExtra("isJiFei");
		nameView = findViewById(R.id.mercha_txt_name);
		perCapitaView = findViewById(R.id.mercha_txt_jiege);
		categoryView = findViewById(R.id.mercha_txt_leixing);
		phoneView = findViewById(R.id.mercha_txt_phone);
		businessHoursView = findViewById(R.id.mercha_txt_play_time);
		addressView = findViewById(R.id.mercha_txt_address);
		tipInfoView = findViewById(R.id.mercha_txt_tishi_info);
		unionPayIcon = findViewById(R.id.img_yizhifu);
		alipayIcon = findViewById(R.id.img_zhifubao);
		wechatPayIcon = findViewById(R.id.img_weixin);
		shopMoreView = findViewById(R.id.mercha_txt_shping_more);
		backView = findViewById(R.id.back_tv);
		titleView = findViewById(R.id.title);
		rightTitleView = findViewById(R.id.title_right);
		titleView.setText("商铺详情");
		rightTitleView.setText("纠错");
		backView.setOnClickListener(clickListener);
		shopMoreView.setOnClickListener(clickListener);
		// loadMerchantDetail loads the merchant detail. merchantDetail stays null until it succeeds.
		loadMerchantDetail();
		rightTitleView.setVisibility(View.VISIBLE);
		rightTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ObjectStore objectStore = new ObjectStore(MerchantDetailActivity.this);
				// A null "userbean" in ObjectStore counts as not logged in, so the user goes to
				// the login screen instead.
				if (objectStore.loadObject("userbean") == null) {
					startActivity(new Intent(MerchantDetailActivity.this, LoginPassActivity.class));
				} else {
					Intent intent = new Intent(v.getContext(), JiuCuoMerchanActivity.class);
					intent.putExtra("Id", merchantId);
					// Before the detail loads, the correction screen gets only the id; every other
					// extra needs merchantDetail.
					if(merchantDetail != null) {
						intent.putExtra("name", merchantDetail.getMerchant().getName());
						intent.putExtra("addres", merchantDetail.getMerchant().getRegisterAddress());
						intent.putExtra("phone", merchantDetail.getMerchant().getTelephone());
						// Per-capita price and business hours are passed on only when they are
						// non-empty and not "-1" or "-1.0". These are the same values that
						// bindData hides.
						if(!TextUtils.isEmpty(merchantDetail.getMerchant().getPerCapita())&&!"-1".equals(merchantDetail.getMerchant().getPerCapita())&&!"-1.0".equals(merchantDetail.getMerchant().getPerCapita())) {
							intent.putExtra("renjue", merchantDetail.getMerchant().getPerCapita());
						}
						if(!TextUtils.isEmpty(merchantDetail.getMerchant().getBusinessHours())&&!"-1".equals(merchantDetail.getMerchant().getBusinessHours())&&!"-1.0".equals(merchantDetail.getMerchant().getBusinessHours())) {
							intent.putExtra("time", merchantDetail.getMerchant().getBusinessHours());
						}
					}
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Shared by the back and "more goods" views. The goods screen takes its id from the tag that
	 * bindData puts on shopMoreView, so a click before loading sends a null id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (backView == v) {
				finish();
			} else if (shopMoreView == v) {
				startActivity(new Intent(v.getContext(), PGoodsListActivity.class).putExtra("id", (String) v.getTag()));
			}
		}
	};

	/**
	 * Shows a confirmation dialog first. Only the positive button dials through
	 * ComponentRestarter, and both buttons dismiss the dialog.
	 */
	private void callPhone(final String phone) {
		new MaterialDialog.Builder(this)
				.content("拨打电话：" + phone)
				.positiveText("确定")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						ComponentRestarter.dial(MerchantDetailActivity.this,phone);
						dialog.dismiss();
					}
				})
				.negativeText("取消")
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.theme(Theme.LIGHT).build().show();
	}

	private void loadMerchantDetail() {
		HashMap<String, String> params = new HashMap<>();
		params.put("id", merchantId);
		if(isSearch == null){
			params.put("isSearch", "0");
		}else{
			params.put("isSearch", isSearch);
		}
		PrefsStore prefsStore = new PrefsStore(MerchantDetailActivity.this);
		// When no coordinate is stored, an empty string is sent instead, so mapX and mapY are
		// always present in the request.
		if(prefsStore.get("mapX")!=null) {
			params.put("mapX", "" + prefsStore.get("mapX"));
		}else{
			params.put("mapX", "");
		}
		if(prefsStore.get("mapY")!=null) {
			params.put("mapY", "" + prefsStore.get("mapY"));
		}else{
			params.put("mapY", "");
		}
		// Only the exact value "1" adds isBid=1; any other value, or null, leaves the parameter
		// out.
		if (isJiFei!=null && isJiFei.equals("1")) {
			params.put("isBid", "1");
		}
		// Only onSuccess acts. On failure the screen keeps its initial state, with the lists
		// hidden and merchantDetail null.
		httpGet(ApiUrls.merchantDetailUrl, params,false, new HttpCallback<MerchantDetailBean>(this) {
			@Override
			public void onSuccess(MerchantDetailBean result, String message) {
				bindData(result);
			}

			@Override
			public void onFailure(String message) {

			}
		}, null, null, true);
	}

	/**
	 * Each section is filled from the response or hidden when its data is empty.
	 */
	public void bindData(MerchantDetailBean bean) {
		merchantDetail = bean;
		// An empty list hides the whole section rather than showing an empty list.
		if (bean.getGoodsList().size() == 0) {
			goodsLayout.setVisibility(View.GONE);
		} else {
			goodsListView.setAdapter(new MerchantGoodsAdapter(MerchantDetailActivity.this, bean.getGoodsList()));
		}
		if (bean.getMerchantList().size() == 0) {
			nearbyLayout.setVisibility(View.GONE);
		} else {
			nearbyListView.setAdapter(new MerchantAdapter(MerchantDetailActivity.this, bean.getMerchantList(), "0", ""));
		}
		// payType is matched by substring: "1" shows unionPayIcon, "2" shows alipayIcon and "3"
		// shows wechatPayIcon. For example "1,3" shows the first and third icons and hides
		// alipayIcon; an empty payType hides all three.
		if (!TextUtils.isEmpty(bean.getMerchant().getPayType())) {
			if (bean.getMerchant().getPayType().contains("1")) {
				unionPayIcon.setVisibility(View.VISIBLE);
			} else {
				unionPayIcon.setVisibility(View.GONE);
			}
			if (bean.getMerchant().getPayType().contains("2")) {
				alipayIcon.setVisibility(View.VISIBLE);
			} else {
				alipayIcon.setVisibility(View.GONE);
			}
			if (bean.getMerchant().getPayType().contains("3")) {
				wechatPayIcon.setVisibility(View.VISIBLE);
			} else {
				wechatPayIcon.setVisibility(View.GONE);
			}
		} else {
			unionPayIcon.setVisibility(View.GONE);
			alipayIcon.setVisibility(View.GONE);
			wechatPayIcon.setVisibility(View.GONE);
		}
		final MerchantBean merchant = bean.getMerchant();
		List<ShopDetailPsBean> imgs=merchant.getShopDetailPs();
		// Exactly one picture goes into the plain ImageView. Zero or several go to the banner,
		// which is set to loop only when it has at least one page.
		if (imgs.size() == 1) {
			singlePicView.setVisibility(View.VISIBLE);
			banner.setVisibility(View.GONE);
			Glide.with(MerchantDetailActivity.this).load(imgs.get(0).getPicUrl()).into(singlePicView);
		} else {
			singlePicView.setVisibility(View.GONE);
			banner.setVisibility(View.VISIBLE);
			banner.setPages(new HolderCreator() {
				@Override
				public Object createHolder() {
					return new BannerImageFactory();
				}
			}, imgs);
			banner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
			banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
			if (imgs.size() > 0) {
				banner.setCanLoop(true);
			}

		}
		nameView.setText(merchant.getName());
		// Empty, "-1" and "-1.0" all blank the price. Otherwise a value such as "35" is shown as
		// 人均：￥35.
		if(TextUtils.isEmpty(merchant.getPerCapita())||"-1".equals(merchant.getPerCapita())||"-1.0".equals(merchant.getPerCapita())){
			perCapitaView.setText("");
		}else{
			perCapitaView.setText("人均：￥" + merchant.getPerCapita());
		}
		categoryView.setText(merchant.getCategoryName());
		// The number shown comes from getOrderTelephone, but whether it is hidden and which number
		// is dialed depend on getTelephone.
		phoneView.setText(merchant.getOrderTelephone());
		// Uses the same empty, "-1" and "-1.0" rule as the price, but hides the whole hours row
		// instead of blanking the text.
		if(TextUtils.isEmpty(merchant.getBusinessHours())||"-1".equals(merchant.getBusinessHours())||"-1.0".equals(merchant.getBusinessHours())) {
			businessHoursLayout.setVisibility(View.GONE);
		}else{
			businessHoursView.setText("营业时间：" + merchant.getBusinessHours());
		}
		addressView.setText(merchant.getRegisterAddress());
		// The merchant id is stored as a tag so the shared click listener can open the goods list
		// for this merchant.
		shopMoreView.setTag(merchant.getId());
		addressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map opens only when both coordinates are non-empty. The merchant is sent as
				// a one-item list under the "data" extra.
				if(!TextUtils.isEmpty(merchant.getMapX())&&!TextUtils.isEmpty(merchant.getMapY())) {
					ArrayList<MerchantBean> merchantBeans = new ArrayList<>();
					merchantBeans.add(merchant);
					startActivity(new Intent(v.getContext(), MerchantMapCenterActivity.class).putExtra("data", merchantBeans));
				}
			}
		});
		if(TextUtils.isEmpty(merchant.getTelephone())){
			phoneView.setVisibility(View.GONE);
			phoneIcon.setVisibility(View.GONE);
		}else{
			phoneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-checks the number at click time, although the listener is attached only
					// when it is non-empty.
					if(!TextUtils.isEmpty(merchant.getTelephone())) {
						callPhone(merchant.getTelephone());
					}
				}
			});
		}
		nearbyListView.setVisibility(View.VISIBLE);
		goodsListView.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume with a 3000 ms argument; onStop stops the paging, so the banner
		// does not turn while the screen is hidden.
		banner.startTurning(3000);
	}

	// 停止自动翻页
	@Override
	public void onStop() {
		super.onStop();
		// 停止翻页
		banner.stopTurning();
	}
}
