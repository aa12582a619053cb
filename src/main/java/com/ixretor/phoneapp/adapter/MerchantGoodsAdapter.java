/*
 * Lists goods for an AdapterView and opens the goods detail screen on tap. Each row shows
 * popularity, price, a bracketed landmark name before the merchant name, distance, name and a
 * cached picture. getView inflates adapter_good_tuijian once per row and keeps its child views in
 * a MerchantGoodViewHolder stored as the tag. It then passes that holder, with the good at the
 * position, to bindGood.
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
import com.ixretor.phoneapp.bean.RecommendsGoodEntity;
import com.ixretor.phoneapp.view.GoodsDetailActivity;

import java.util.List;

public class MerchantGoodsAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendsGoodEntity> goods;

    public MerchantGoodsAdapter(Context context, List<RecommendsGoodEntity> goods){

        this.context = context;
        this.goods = goods;

    }

    private void bindGood(final RecommendsGoodEntity good, MerchantGoodViewHolder holder){

        // Values are joined by string concatenation, so a null field shows as the text null.
        holder.popularityText.setText("人气："+good.getVisitAmount());
        holder.priceText.setText("￥"+good.getOriginalPrice());
        // Landmark A and merchant B give the text [A]B.
        holder.addressText.setText("["+good.getLandmarkName()+"]"+good.getMerchantName());
        holder.distanceText.setText(good.getDistance());
        holder.nameText.setText(good.getName());
        Glide.with(context).load(good.getPicUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.defaultguanggaoimg)
                .error(R.mipmap.defaultguanggaoimg)
                .into(holder.picture);

        // The listener is replaced on every bind so a recycled row opens the good it now shows;
        // only the good's id is sent, under the key id.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.getContext().startActivity(new Intent(v.getContext(), GoodsDetailActivity.class).putExtra("id", good.getId()));
            }
        });

    }

    public RecommendsGoodEntity getGood(int position){
        return goods.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return getGood(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 10.
        return 10l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // if there is not a new view to reuse, then inflate from xml
        if (convertView == null){
            // Inflating against parent without attaching applies the XML layout parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_good_tuijian, parent, false);
            /** ViewHolder  create **/
            MerchantGoodViewHolder holder = new MerchantGoodViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.home_gouwu_pic);
            holder.popularityText = (TextView) convertView.findViewById(R.id.good_home_renqi);
            holder.priceText = (TextView) convertView.findViewById(R.id.good_home_jiage);
            holder.addressText = (TextView) convertView.findViewById(R.id.good_home_address);
            holder.distanceText = (TextView) convertView.findViewById(R.id.good_home_juli);
            holder.nameText     = (TextView) convertView.findViewById(R.id.good_home_shangquan);
            holder.rootView = convertView;
            /** ViewHolder  set **/
            convertView.setTag(holder);
        }

        // This runs for new and reused rows alike, so each text, the picture and the listener are
        // rewritten for the current good.
        bindGood(getGood(position), (MerchantGoodViewHolder) convertView.getTag());

        return convertView;
    }

    class MerchantGoodViewHolder {

        private View rootView;
        private ImageView picture;
        private TextView popularityText;
        private TextView priceText;
        private TextView addressText;
        private TextView distanceText;
        private TextView nameText;

    }

}
