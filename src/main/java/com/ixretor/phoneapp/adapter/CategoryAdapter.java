/*
 * Feeds category cells to an AdapterView, each showing a name and a cached image, and opens the
 * merchant list for a category when its cell is tapped. getView inflates a cell once and caches
 * its views in a CategoryViewHolder set as the tag. On every call it passes that holder and the
 * category at the position to bindCategory.
 */
package com.ixretor.phoneapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.bean.CategoryEntity;
import com.ixretor.phoneapp.view.PMerchantListActivity;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private Context                 context                 ;
    private List<CategoryEntity>    categories              ;

    public CategoryAdapter(Context context, List<CategoryEntity> categories){

        this.context = context;
        this.categories = categories;

    }

    private void bindCategory(final CategoryEntity category, CategoryViewHolder holder){

        holder.titleText.setText(category.getName());
        // Disk cache ALL keeps both the source and the resized image, and the same placeholder
        // covers loading and failure.
        Glide.with(context).load(category.getImageP())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.defaultguanggaoimg)
                .error(R.mipmap.defaultguanggaoimg)
                .into(holder.image);

		// A listener is set on every bind, replacing the one left by an earlier category on a
		// recycled cell, so a tap opens the category now shown.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
				// The list screen receives the category id and name under the keys categoryId and
				// title.
				v.getContext().startActivity(new Intent(v.getContext(), PMerchantListActivity.class).
						putExtra("categoryId", category.getId()).putExtra("title", category.getName()));
            }
        });

    }

    public CategoryEntity getCategory(int index){
        return categories.get(index);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so position 3 reports id 3.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // if there is not a new view to reuse, then inflate from xml
        if (convertView == null){
            // Passing parent with attachToRoot false resolves the XML's layout parameters against
            // the grid without adding the view to it.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_home_viewpagedata, parent, false);
            /** ViewHolder  create **/
            CategoryViewHolder holder = new CategoryViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.home_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.home_txt);
            holder.rootView = convertView;
            /** ViewHolder  set **/
            convertView.setTag(holder);
        }

        bindCategory(getCategory(position), (CategoryViewHolder) convertView.getTag());

        return convertView;
    }

    protected class CategoryViewHolder {

        private View rootView;
        private ImageView image;
        private TextView titleText;

    }

}
