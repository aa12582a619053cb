package com.ixretor.phoneapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.e_2;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.bean.BannersEntity;

import java.util.List;

/**
 * Banner list adapter that stretches each image to the full screen width and scales its height to
 * match.
 */
public class BannerAdapter extends BaseAdapter {

    private Context                 context                 ;
    private List<BannersEntity>     banners                      ;

    private int screenWidth;

    public BannerAdapter(Context context, List<BannersEntity> banners){

        this.context = context;
        this.banners = banners;

        // The screen width is read only here, at construction, and is never refreshed afterwards.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    private void loadBanner(final int position, final BannerViewHolder holder){
        // Inside the callback, the row height is set from the resource's intrinsic size before the
        // same URL is requested again for holder.image.
        e_2.c(context).a(banners.get(position).getPicUrl())
                .a(new com.bumptech.glide.request.b.g<com.bumptech.glide.load.resource.a.b>() {
            @Override
            public void a(com.bumptech.glide.load.resource.a.b resource,
                    com.bumptech.glide.request.a.c<? super com.bumptech.glide.load.resource.a.b> transition) {

                int w = resource.getCurrent().getIntrinsicWidth();
                int h = resource.getCurrent().getIntrinsicHeight();

                com.orhanobut.logger.d.a("ccer").a("position="
                        + position + ""
                        + "w=" + w
                        + "h=" + h);
                // scale the image height to the screen width, keeping its aspect ratio
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
                // Multiplying before dividing keeps integer precision. Example: a 600x300 image on
                // a 1080-wide screen gives 300*1080/600 = 540.
                params.height = h * screenWidth / w;

                e_2.c(context).a(banners.get(position).getPicUrl()).b(R.mipmap.defaultlistimg).a(holder.image);
            }
        });


    }

    public BannersEntity getBanner(int index){
        return banners.get(index);
    }

    @Override
    public int getCount() {
        // banners must be non-null, because there is no null check here.
        return banners.size();
    }

    @Override
    public Object getItem(int position) {
        return getBanner(position);
    }

    @Override
    public long getItemId(int position) {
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

        loadBanner(position, (BannerViewHolder) convertView.getTag());

        return convertView;
    }

    protected class BannerViewHolder {

        private ImageView image;

    }

}
