/*
 * Supplies banner rows to an AdapterView, where each row is one image stretched to the screen
 * width at the picture's own aspect ratio. getView inflates or reuses a row and hands its holder
 * to loadBanner. loadBanner fetches the picture once to read its size, sets the row height, then
 * loads the picture into the ImageView. The holder's position field links a pending callback to
 * the row it was started for.
 */
package com.ixretor.phoneapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.bean.BannersEntity;

import java.util.List;

public class BannerAdapter extends BaseAdapter {

    private Context                 context                 ;
    private List<BannersEntity>     banners                      ;

    /**
     * Display width in pixels, read once in the constructor; every row height computed in
     * loadBanner scales to it.
     */
    private int screenWidth;

    public BannerAdapter(Context context, List<BannersEntity> banners){

        this.context = context;
        this.banners = banners;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    private void loadBanner(final int position, final BannerViewHolder holder){
        // Inside the callback, the row height is set from the resource's intrinsic size before the
        // same URL is requested again for holder.image. A row reused for another position meanwhile
        // ignores the earlier answer.
        holder.position = position;
        Glide.with(context).load(banners.get(position).getPicUrl())
                .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                if (holder.position != position) {
                    return;
                }

                int w = resource.getCurrent().getIntrinsicWidth();
                int h = resource.getCurrent().getIntrinsicHeight();

                com.orhanobut.logger.Logger.t("ccer").d("position="
                        + position + ""
                        + "w=" + w
                        + "h=" + h);
                // scale the image height to the screen width, keeping its aspect ratio
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
                // Multiplying before dividing keeps integer precision: a 400x200 picture on a
                // 1080-pixel screen gives 200*1080/400 = 540. An intrinsic width of 0 throws
                // ArithmeticException.
                params.height = h * screenWidth / w;

                Glide.with(context).load(banners.get(position).getPicUrl()).error(R.mipmap.defaultlistimg).into(holder.image);
            }
        });


    }

    public BannersEntity getBanner(int index){
        return banners.get(index);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object getItem(int position) {
        return getBanner(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_img, null);
            /** 使用ViewHolder来优化 **/
            BannerViewHolder holder = new BannerViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            /** ViewHolder  set **/
            convertView.setTag(holder);
        }

        // This runs for new and recycled rows alike, so a recycled row's holder gets its position
        // overwritten before the older request can answer.
        loadBanner(position, (BannerViewHolder) convertView.getTag());

        return convertView;
    }

    protected class BannerViewHolder {

        private ImageView image;
        private int position;

    }

}
