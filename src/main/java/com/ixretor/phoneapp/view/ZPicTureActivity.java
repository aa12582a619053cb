/*
 * Shows one or more images in a swipeable ViewPager with pinch zoom through PhotoViewAttacher,
 * plus a "current/total" counter. With an "id" extra it fetches a single poster from
 * bannerPosterUrl and shows its getPic image. Without it, it reads a list of BannersEntity from
 * the "data" extra and shows each getPicUrl. picUrls and pageViews are filled side by side, so
 * index i of pageViews is the inflated page for URL i. The pager adapter reads both lists by
 * position, so both are filled before setAdapter is called.
 */
package com.ixretor.phoneapp.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.BannersEntity;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.net.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @description: 横幅查看原图
 */

public class ZPicTureActivity extends BaseActivity {

    private TextView backButton;
    private TextView titleView;
    private ViewPager viewPager;
    private TextView flagView;
    private String bannerId;
    //负责存放指向每一个viewpage的View
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Image URLs in page order, kept the same length as pageViews; the pager's page count comes
     * from this list.
     */
    private ArrayList<String> picUrls = new ArrayList<>();
    /**
     * Filled only when the screen opens without an id and receives its images through the "data"
     * extra.
     */
    private ArrayList<BannersEntity> banners;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backButton == v) {
                finish();
            }
        }
    };

    /**
     * Each page uses its pre-inflated view as the page key, so isViewFromObject compares identity
     * and destroyItem removes that same view from the container.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return picUrls == null ? 0 : picUrls.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Reuses the inflated view for this position; each call to instantiateItem for a
            // position attaches a new PhotoViewAttacher to that view's ImageView.
            final ImageView imageView = (ImageView) pageViews.get(position).findViewById(R.id.pic_ture);
            final PhotoViewAttacher attacher =new PhotoViewAttacher(imageView);
            // Loads the URL for this position with full disk caching, showing feishe while it
            // loads and defaultguanggaoimg if loading fails.
            Glide.with(ZPicTureActivity.this)
                    .load(picUrls.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.feishe)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Sets the loaded drawable and calls attacher.update() so the zoom
                            // handling is rebuilt for the new image size; returning false still
                            // lets Glide deliver the image to the ImageView.
                            imageView.setImageDrawable(resource);
                            attacher.update();
                            attacher.setScaleType(ImageView.ScaleType.FIT_XY);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on to show the error image.
                            return false;
                        }
                    })
                    .error(R.mipmap.defaultguanggaoimg)
                    .into(imageView);

            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    };

    /**
     * Replaces any previous content with a single page, so the counter reads "1/1"; the lists are
     * filled before setAdapter so getCount and instantiateItem see the new page.
     */
    private void showBanner(BannersEntity data) {
        picUrls.clear();
        pageViews.clear();

        picUrls.add(data.getPic());
        View view = LayoutInflater.from(ZPicTureActivity.this).inflate(R.layout.page_picture, null);
        pageViews.add(view);

        viewPager.setAdapter(pagerAdapter);
        flagView.setText("1/" + picUrls.size());
    }

    private void loadPoster() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", bannerId);
        httpGet(ApiUrls.bannerPosterUrl, params, false, new HttpCallback<BannersEntity>(ZPicTureActivity.this) {
                    @Override
                    public void onSuccess(BannersEntity data, String msg) {
                        showBanner(data);
                    }

                    // A failed request changes nothing: no adapter is set and the counter keeps
                    // its layout text.
                    @Override
                    public void onFailure(String message) {
                    }

                }
                , null, null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic);
        backButton = (TextView) findViewById(R.id.back_tv);
        titleView = (TextView) findViewById(R.id.title);
        flagView = (TextView) findViewById(R.id.txt_flag_biaoshi);
        viewPager = (ViewPager) findViewById(R.id.photoviewread_ViewPage);

        bannerId = getIntent().getStringExtra("id");


        // Whether an id was passed chooses the mode: a poster fetched by id, or a list of images
        // passed in through the Intent.
        if (bannerId != null) {
            titleView.setText("海报图片");
            loadPoster();
        } else {
            titleView.setText("商品详情图片");
            // This path needs the "data" extra; each entry adds its URL and an inflated page at
            // the same index.
            banners = (ArrayList<BannersEntity>) getIntent().getSerializableExtra("data");
            picUrls.clear();
            pageViews.clear();
            for (int i = 0; i < banners.size(); i++) {
                picUrls.add(banners.get(i).getPicUrl());
                View view = LayoutInflater.from(ZPicTureActivity.this).inflate(R.layout.page_picture, null);
                pageViews.add(view);
            }
            // E.g. three banners give "1/3"; swiping to the second page then shows "2/3".
            flagView.setText("1/" + picUrls.size());
            viewPager.setAdapter(pagerAdapter);

        }

        backButton.setOnClickListener(backClickListener);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position starts at 0, so 1 is added for the counter.
                flagView.setText((position + 1) + "/" + picUrls.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }
}
