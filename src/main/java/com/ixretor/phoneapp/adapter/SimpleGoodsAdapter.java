/*
 * Lists goods in an AdapterView with the same row layout and flag handling as the recommended
 * list, but a tap always opens the goods detail screen with only the good's id. getView inflates
 * adapter_good_tuijian once per row and caches its views in a SimpleGoodViewHolder stored as the
 * tag. It passes that holder, with the good at the position, to bindGood, which rewrites every
 * text, the flag, the picture and the click listener.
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
import com.ixretor.phoneapp.bean.RecommendsGoodEntity;
import com.ixretor.phoneapp.view.GoodsDetailActivity;

import java.util.List;

public class SimpleGoodsAdapter extends BaseAdapter {

    private Context                 context                 ;
    private List<RecommendsGoodEntity>      goods                   ;

    public SimpleGoodsAdapter(Context context, List<RecommendsGoodEntity> goods){

        this.context = context;
        this.goods = goods;

    }

    private void bindGood(final RecommendsGoodEntity good, SimpleGoodViewHolder holder){

        // Values are joined by concatenation, so a null field appears as the text null; landmark A
        // with address B gives [A]B.
        holder.popularityText.setText("人气:" + good.getVisitAmount());
        holder.priceText.setText("￥ " + good.getOriginalPrice());
        holder.addressText.setText("[" + good.getLandmarkName() + "]" + good.getRegisterAddress());
        holder.distanceText.setText(good.getDistance());
        holder.nameText.setText(good.getName());
        // The flag is shown only for a non-empty flag URL and hidden otherwise, so a recycled row
        // does not keep the flag of its previous good.
        if(!TextUtils.isEmpty(good.getFlag())) {
            Glide.with(context).load(good.getFlag())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.flagView);
            holder.flagView.setVisibility(View.VISIBLE);
        } else {
            holder.flagView.setVisibility(View.GONE);
        }
        // The placeholder shows while loading and also replaces a failed load; disk cache ALL
        // stores both the source and resized forms.
        Glide.with(context).load(good.getPicUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.defaultguanggaoimg)
                .error(R.mipmap.defaultguanggaoimg)
                .into(holder.picture);

        // A fresh listener on each bind keeps taps pointed at the good now in the row.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.getContext().startActivity(new Intent(v.getContext(), GoodsDetailActivity.class).putExtra("id", good.getId()));
            }
        });

    }

    public RecommendsGoodEntity getGood(int index){
        return goods.get(index);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return getGood(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 10.
        return 10l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // if there is not a new view to reuse, then inflate from xml
        if (convertView == null){
            // Inflating against parent without attaching applies the XML layout parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_good_tuijian, parent, false);
            /** ViewHolder  create **/
            SimpleGoodViewHolder holder = new SimpleGoodViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.home_gouwu_pic);
            holder.flagView = (ImageView) convertView.findViewById(R.id.home_flag);
            holder.popularityText = (TextView) convertView.findViewById(R.id.good_home_renqi);
            holder.priceText = (TextView) convertView.findViewById(R.id.good_home_jiage);
            holder.addressText = (TextView) convertView.findViewById(R.id.good_home_address);
            holder.distanceText = (TextView) convertView.findViewById(R.id.good_home_juli);
            holder.nameText     = (TextView) convertView.findViewById(R.id.good_home_shangquan);
            holder.rootView = convertView;
            /** ViewHolder  set **/
            convertView.setTag(holder);
        }

        bindGood(getGood(position), (SimpleGoodViewHolder) convertView.getTag());

        return convertView;
    }

    class SimpleGoodViewHolder {

        private View rootView;
        private ImageView picture;
        private ImageView flagView;
        private TextView popularityText;
        private TextView priceText;
        private TextView addressText;
        private TextView distanceText;
        private TextView nameText;

    }

}
