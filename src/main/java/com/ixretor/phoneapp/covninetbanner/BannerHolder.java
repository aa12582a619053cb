/*
 * Builds the view for one home banner page and wires its tap. createView makes a stretched
 * ImageView with its click listener once, and bindData then loads the banner picture with Glide
 * and remembers the banner, so the listener acts on whichever banner was bound last. Types "1" to
 * "4" open a goods list, a merchant list, a poster or a content page, passing the banner id as
 * extra "id". Any other type, null included, leaves the tap without effect.
 */
package com.ixretor.phoneapp.covninetbanner;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.bean.BannersEntity;
import com.ixretor.phoneapp.view.BannerContentActivity;
import com.ixretor.phoneapp.view.ZGoodsListActivity;
import com.ixretor.phoneapp.view.ZMerchantListActivity;
import com.ixretor.phoneapp.view.ZPicTureActivity;

/**
 * A home banner page: shows the banner's picture, and a tap opens what the banner's type points at
 * ("1" goods list, "2" merchant list, "3" poster, "4" content page), given the banner id as "id".
 */
public class BannerHolder implements com.ixretor.phoneapp.covninetbanner.holder.BannerHolder<BannersEntity> {

    private ImageView imageView;
    /**
     * Set by bindData and read by the click listener at tap time, so bindData must run after
     * createView before a tap can work.
     */
    private BannersEntity banner;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> target;
                if ("1".equals(banner.getType())) {
                    target = ZGoodsListActivity.class;
                } else if ("2".equals(banner.getType())) {
                    target = ZMerchantListActivity.class;
                } else if ("3".equals(banner.getType())) {
                    target = ZPicTureActivity.class;
                } else if ("4".equals(banner.getType())) {
                    target = BannerContentActivity.class;
                } else {
                    // Unknown or null types do nothing; comparing with the literal first keeps a
                    // null type from throwing.
                    return;
                }
                Intent intent = new Intent(v.getContext(), target);
                intent.putExtra("id", banner.getId());
                v.getContext().startActivity(intent);
            }
        });
        return imageView;
    }

    @Override
    public void bindData(Context context, int position, BannersEntity data) {
        banner = data;
        Glide.with(context)
                .load(data.getPicUrl())
                .placeholder(R.mipmap.defaultguanggaoimg)
                .into(imageView);
    }
}
