/*
 * Shows a list of MerchantBean records as shop rows and opens MerchantDetailActivity when a row is
 * tapped. getView inflates adapter_merchant once per recycled row, keeps its child views in a
 * MerchantViewHolder tag, and bindItem fills the text, the recommend flag, three payment icons and
 * the logo, then attaches a click listener. The keyword and mode given to the constructor are read
 * on each click: keyword goes into the launch intent unchanged, and mode together with the bean's
 * recommend flag picks the isJiFei extra.
 */
package com.ixretor.phoneapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.view.MerchantDetailActivity;

import java.util.List;

public class MerchantAdapter extends BaseAdapter {
    private Context context;
    private List<MerchantBean> merchants;
    private String keyword;
    /**
     * Compared with "1" and "2" in the click handler; any other value sends an empty isJiFei.
     */
    private String mode;

    public MerchantAdapter(Context context, List<MerchantBean> merchants, String keyword,String mode) {
        this.context = context;
        this.merchants = merchants;
        this.keyword = keyword;
        this.mode = mode;
    }

    /**
     * No bounds or null check: position must lie within 0..getCount()-1.
     */
    public MerchantBean getMerchant(int position) {
        return this.merchants.get(position);
    }

    public int getCount() {
        return this.merchants == null ? 0 : this.merchants.size();
    }

    public Object getItem(int position) {
        return getMerchant(position);
    }

    public long getItemId(int position) {
        return 10;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // The holder is created only alongside a new inflation, so every row this adapter returns
        // carries the MerchantViewHolder tag that the cast below expects.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.adapter_merchant, parent, false);
            MerchantViewHolder merchantViewHolder = new MerchantViewHolder();
            merchantViewHolder.logoImage = (ImageView) view.findViewById(R.id.home_gouwu_pic);
            merchantViewHolder.yizhifuIcon = (ImageView) view.findViewById(R.id.img_yizhifu);
            merchantViewHolder.zhifubaoIcon = (ImageView) view.findViewById(R.id.img_zhifubao);
            merchantViewHolder.weixinIcon = (ImageView) view.findViewById(R.id.img_weixin);
            merchantViewHolder.recommendFlag = (ImageView) view.findViewById(R.id.home_flag);
            merchantViewHolder.distanceText = (TextView) view.findViewById(R.id.good_home_renqi);
            merchantViewHolder.landmarkText = (TextView) view.findViewById(R.id.good_home_jiage);
            merchantViewHolder.categoryText = (TextView) view.findViewById(R.id.good_home_address);
            merchantViewHolder.perCapitaText = (TextView) view.findViewById(R.id.good_home_juli);
            merchantViewHolder.nameText = (TextView) view.findViewById(R.id.good_home_shangquan);
            merchantViewHolder.itemView = view;
            view.setTag(merchantViewHolder);
        }
        bindItem(getMerchant(position), (MerchantViewHolder) view.getTag());
        return view;
    }

    private void bindItem(final MerchantBean bean, MerchantViewHolder holder) {
        holder.nameText.setText(bean.getName());
        // Empty, "-1" and "-1.0" all count as no per-capita value and blank the field; anything
        // else is shown after the label, so "35" becomes 人均:35.
        if (TextUtils.isEmpty(bean.getPerCapita())
                || "-1".equals(bean.getPerCapita())
                || "-1.0".equals(bean.getPerCapita())) {
            holder.perCapitaText.setText("");
        } else {
            holder.perCapitaText.setText("人均:" + bean.getPerCapita());
        }
        holder.categoryText.setText(bean.getCategoryName());
        holder.landmarkText.setText(bean.getLandmarkName());
        holder.distanceText.setText(bean.getDistance());

        // With the literal first, a null recommend flag falls to the hidden branch.
        if ("1".equals(bean.getIsRecomment())) {
            holder.recommendFlag.setVisibility(View.VISIBLE);
        } else {
            holder.recommendFlag.setVisibility(View.GONE);
        }

        // Each digit is tested with contains, so a payType of "13" shows yizhifuIcon and
        // weixinIcon and hides zhifubaoIcon, whatever the order or separators. Every branch sets
        // visibility explicitly so a recycled row drops the icons of the merchant it showed
        // before.
        if (!TextUtils.isEmpty(bean.getPayType())) {
            if (bean.getPayType().contains("1")) {
                holder.yizhifuIcon.setVisibility(View.VISIBLE);
            } else {
                holder.yizhifuIcon.setVisibility(View.GONE);
            }

            if (bean.getPayType().contains("2")) {
                holder.zhifubaoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.zhifubaoIcon.setVisibility(View.GONE);
            }

            if (bean.getPayType().contains("3")) {
                holder.weixinIcon.setVisibility(View.VISIBLE);
            } else {
                holder.weixinIcon.setVisibility(View.GONE);
            }
        } else {
            holder.yizhifuIcon.setVisibility(View.GONE);
            holder.zhifubaoIcon.setVisibility(View.GONE);
            holder.weixinIcon.setVisibility(View.GONE);
        }
        // The same drawable shows while loading and when the load fails; into() on a recycled
        // ImageView replaces that view's earlier request, so an old logo does not land on a new
        // row. DiskCacheStrategy.ALL caches both the source and the resized image on disk.
        Glide.with(context).load(bean.getShopLogo())
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.defaultguanggaoimg)
                .error(R.mipmap.defaultguanggaoimg)
                .into(holder.logoImage);

        // Re-attached on each bind so the listener captures this row's bean, not the one the
        // recycled view last showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mode "1" sends isJiFei "1" for a recommended merchant and "11" otherwise; mode
                // "2" always sends "1"; any other mode sends an empty string. For example mode "1"
                // with isRecomment "0" launches with "11". All three branches pass the same id and
                // isSearch extras.
                if (mode.equals("1")) {
                    if (bean.getIsRecomment().equals("1")) {
                        v.getContext().startActivity(new Intent(v.getContext(), MerchantDetailActivity.class).putExtra("isJiFei", "1").putExtra("id", bean.getId())
                                .putExtra("isSearch", keyword));
                    } else {
                        v.getContext().startActivity(new Intent(v.getContext(), MerchantDetailActivity.class).putExtra("isJiFei", "11").putExtra("id", bean.getId())
                                .putExtra("isSearch", keyword));
                    }
                } else if (mode.equals("2")) {
                    v.getContext().startActivity(new Intent(v.getContext(), MerchantDetailActivity.class).putExtra("isJiFei", "1").putExtra("id", bean.getId())
                            .putExtra("isSearch", keyword));
                }else {
                    v.getContext().startActivity(new Intent(v.getContext(), MerchantDetailActivity.class).putExtra("isJiFei", "").putExtra("id", bean.getId())
                            .putExtra("isSearch", keyword));
                }
            }
        });
    }

    class MerchantViewHolder {
        private View itemView;
        private ImageView logoImage;
        private ImageView yizhifuIcon;
        private ImageView zhifubaoIcon;
        private ImageView weixinIcon;
        private ImageView recommendFlag;
        private TextView distanceText;
        private TextView landmarkText;
        private TextView categoryText;
        private TextView perCapitaText;
        private TextView nameText;
    }
}
