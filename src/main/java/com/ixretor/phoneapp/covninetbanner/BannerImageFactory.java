/*
 * Supplies banner pages that each show one image, loaded by Glide from the bean's picture URL.
 * createView must run before bindData, because bindData draws into the ImageView that createView
 * last made. One instance therefore serves only the view it most recently created.
 */
package com.ixretor.phoneapp.covninetbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.bean.ShopDetailPsBean;
import com.ixretor.phoneapp.covninetbanner.holder.BannerHolder;

public class BannerImageFactory implements BannerHolder<ShopDetailPsBean> {
    /**
     * Holds the view from the latest createView call. bindData relies on it being set.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
        imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the view on both axes, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void bindData(Context context, int position, ShopDetailPsBean data) {
        // ALL keeps both the source and the transformed image on disk. placeholder and error are
        // given the same mipmap resource.
        Glide.with(context)
                .load(data.getPicUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.defaultguanggaoimg)
                .error(R.mipmap.defaultguanggaoimg)
                .into(imageView);
    }

}
