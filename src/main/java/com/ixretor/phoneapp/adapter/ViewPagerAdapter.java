/*
 * Pages through a fixed list of prebuilt views, where each page's key object is the view itself.
 * instantiateItem adds the view and returns it, isViewFromObject compares by identity, and
 * destroyItem removes the view at that position.
 */
package com.ixretor.phoneapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View>          views               ;

    public ViewPagerAdapter(List<View> views){
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Index 0 puts the page first in the container's child order.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public int getCount() {
        return views.size();
    }

}
