/*
 * Binds landmark entries to a RecyclerView, each item showing a name and a cached picture and
 * opening the merchant list filtered by that landmark on tap. onCreateViewHolder delegates to
 * newLandmarkViewHolder, and onBindViewHolder delegates to bindLandmark. The list is untyped, and
 * each element is cast to LandmarksEntity when it is bound.
 */
package com.ixretor.phoneapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.bean.LandmarksEntity;
import com.ixretor.phoneapp.view.PMerchantListActivity;

import java.util.List;

public class LandmarkAdapter extends RecyclerView.Adapter {

    private Context         context         ;
    private List<?>         landmarks       ;

    public LandmarkAdapter(Context context, List<?> landmarks){

        this.context = context;
        this.landmarks = landmarks;

    }

    @Override
    public int getItemCount() {
        // landmarks must not be null, since the count reads its size directly.
        return landmarks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return newLandmarkViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindLandmark((LandmarkViewHolder) holder, position);

    }

    public void bindLandmark(LandmarkViewHolder holder, final int position) {

        Log.e("onBindViewHolder", "onBindViewHolder " + position);

        // An element of any other type makes this cast throw ClassCastException.
        final LandmarksEntity landmark  = (LandmarksEntity) landmarks.get(position);

        holder.nameText.setText(landmark.getName());
        Glide.with(context).load(landmark.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.defaultguanggaoimg)
                .error(R.mipmap.defaultguanggaoimg)
                .into(holder.picture);

        // The listener is set anew on each bind so a recycled holder opens the landmark it now
        // shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Only the landmark id is passed, under the key landmarkId.
                 v.getContext().startActivity(new Intent(v.getContext(), PMerchantListActivity.class).putExtra("landmarkId", landmark.getId()));
            }
        });

    }

    public LandmarkViewHolder newLandmarkViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every item uses adapter_home_gouwu; the holder constructor looks
        // up its child views once.
        return new LandmarkViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_home_gouwu, parent, false));
    }

    class LandmarkViewHolder extends RecyclerView.ViewHolder {

        View         rootView    ;
        TextView     nameText    ;
        ImageView    picture     ;

        public LandmarkViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.home_gouwu_txt);
            picture = (ImageView) itemView.findViewById(R.id.home_gouwu_pic);
        }

    }

}
