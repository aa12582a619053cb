/*
 * Drives a grid of picked image URLs that ends with an add cell until six images are held.
 * getCount decides whether that extra cell exists, and loadImage tells it apart from real images
 * by its position. removeImage edits the shared list and refreshes the grid.
 */
package com.ixretor.phoneapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixretor.phoneapp.R;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private Context                 context                 ;
    private List<String>            images                  ;

    public ImageGridAdapter(Context context, List<String> images){

        this.context = context;
        this.images = images;

    }

    private void loadImage(final int position, final ImageGridViewHolder holder){

        // With six images every cell is a real image and there is no add cell.
        if(images != null && images.size() == 6){
            Glide.with(context).load(images.get(position))
                    .error(R.mipmap.icon_add_quan)
                    .into(holder.image);
        }else{
            // the last cell is the "add" placeholder
            if(position == getCount() - 1) {
                // No URL from the list is loaded here; icon_add_quan is set as the error drawable
                // for this request.
                Glide.with(context).load("")
                        .error(R.mipmap.icon_add_quan)
                        .into(holder.image);
            } else {
                Glide.with(context).load(images.get(position))
                        .error(R.mipmap.icon_add_quan)
                        .into(holder.image);
            }
        }

    }

    public String getImageUrl(int index){
        return images.get(index);
    }

    public void removeImage(int index){
        // Removal is by value, so with duplicate URLs the first equal entry goes, and it may sit
        // before index. The list passed to the constructor is changed, so the caller sees the
        // removal too.
        images.remove(getImageUrl(index));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives 1 (only the add cell), exactly 6 gives 6, and any other size
        // gives size plus one. For example, 3 images give 4 cells, with index 3 as the add cell.
        return images == null|| images.size() ==0 ? 1 : (images.size() == 6 ? images.size() : images.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        return getImageUrl(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_img, null);
            /** ViewHolder  create **/
            ImageGridViewHolder holder = new ImageGridViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            /** ViewHolder  set **/
            convertView.setTag(holder);
        }

        loadImage(position, (ImageGridViewHolder) convertView.getTag());

        return convertView;
    }

    protected class ImageGridViewHolder {
        private ImageView image;
    }

}
