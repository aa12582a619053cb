/*
 * Lists recommended goods in an AdapterView using the same row layout as the other goods adapters.
 * It adds an optional flag image and a billing mode that is passed on when a row is tapped.
 * getView inflates adapter_good_tuijian once per row and stores its views, including home_flag, in
 * a RecommendGoodViewHolder. bindGood fills them from the good at that position and sets a click
 * listener that opens the goods detail screen. jiFeiMode is fixed at construction and read only
 * inside that listener.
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

public class RecommendGoodsAdapter extends BaseAdapter {

    private Context                 context                 ;
    private List<RecommendsGoodEntity>      goods                   ;

    /**
     * The constructor always assigns this field, so a null argument replaces the empty default.
     */
    private String                  jiFeiMode               = "";


    public RecommendGoodsAdapter(Context context, List<RecommendsGoodEntity> goods, String jiFeiMode){

        this.context = context;
        this.goods = goods;
        this.jiFeiMode = jiFeiMode;

    }

    private void bindGood(final RecommendsGoodEntity good, RecommendGoodViewHolder holder){

        holder.popularityText.setText("人气:" + good.getVisitAmount());
        holder.priceText.setText("￥ " + good.getOriginalPrice());
        // Unlike MerchantGoodsAdapter, the bracketed landmark is followed by the registered
        // address: landmark A and address B give [A]B.
        holder.addressText.setText("[" + good.getLandmarkName() + "]" + good.getRegisterAddress());
        holder.distanceText.setText(good.getDistance());
        holder.nameText.setText(good.getName());
        Glide.with(context).load(good.getPicUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.defaultguanggaoimg)
                .error(R.mipmap.defaultguanggaoimg)
                .into(holder.picture);

        // The flag is shown only for a non-empty flag URL. Hiding it otherwise matters because a
        // recycled row may still show the flag of the good it held before.
        if(!TextUtils.isEmpty(good.getFlag())) {
            Glide.with(context).load(good.getFlag())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.flagView);
            holder.flagView.setVisibility(View.VISIBLE);
        } else {
            holder.flagView.setVisibility(View.GONE);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Mode 1 sends isJiFei as 2, and any other mode sends an empty string. A null
                // jiFeiMode throws NullPointerException here when a row is tapped.
                if (jiFeiMode.equals("1")) {
                    v.getContext().startActivity(new Intent(v.getContext(), GoodsDetailActivity.class).putExtra("isJiFei", "2").putExtra("id", good.getId()));
                } else {
                    v.getContext().startActivity(new Intent(v.getContext(), GoodsDetailActivity.class).putExtra("isJiFei", "").putExtra("id", good.getId()));
                }

            }
        });

    }

    public RecommendsGoodEntity getGood(int index){
        return goods.get(index);
    }

    @Override
    public int getCount() {
        // A null list gives no rows.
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
            RecommendGoodViewHolder holder = new RecommendGoodViewHolder();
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

        // This runs for new and reused rows, rewriting every text, the picture, the flag
        // visibility and the listener.
        bindGood(getGood(position), (RecommendGoodViewHolder) convertView.getTag());

        return convertView;
    }

    class RecommendGoodViewHolder {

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
