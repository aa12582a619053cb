/*
 * Shows a list of items as swipeable pages with indicator dots, and can loop and turn pages by
 * itself. setPages stores the holder creator and the data and rebuilds the pager; setPageIndicator
 * makes one dot per item, and setPages rebuilds those dots whenever ids were given earlier. When
 * looping, the adapter repeats the data LOOP_TIMES times and starts in the middle, and every pager
 * position is reduced modulo the data size before it reaches dots, holders or the outside
 * listener. Turning reposts a Runnable on the view's own handler until stopTurning.
 */
package com.ixretor.phoneapp.covninetbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixretor.phoneapp.covninetbanner.holder.BannerHolder;
import com.ixretor.phoneapp.covninetbanner.holder.HolderCreator;
import com.ixretor.phoneapp.widget.BannerViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages made by a {@link HolderCreator}, with indicator dots, that can loop and turn
 * itself. Listeners are given the position in the data list, not the looped pager position.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /**
     * Where the dot row sits; rule is the RelativeLayout rule that setPageIndicatorAlign adds to
     * the indicator's layout params.
     */
    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT(RelativeLayout.ALIGN_PARENT_LEFT),
        ALIGN_PARENT_RIGHT(RelativeLayout.ALIGN_PARENT_RIGHT),
        CENTER_HORIZONTAL(RelativeLayout.CENTER_HORIZONTAL);

        private final int rule;

        PageIndicatorAlign(int rule) {
            this.rule = rule;
        }
    }

    // a looping pager shows the data this many times over, starting in the middle
    private static final int LOOP_TIMES = 1000;

    private BannerViewGroup viewPager;
    private LinearLayout indicatorLayout;
    private List<ImageView> dots = new ArrayList<>();
    private int[] indicatorIds;

    private HolderCreator holderCreator;
    private List<T> datas = new ArrayList<>();
    private boolean canLoop;
    private final PageAdapter adapter = new PageAdapter();
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Checked by turnTask, so a run that was already queued stops reposting once stopTurning has
     * cleared the flag.
     */
    private boolean turning;
    private long turningTime;
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // Moves one page on and wraps to pager position 0 after the last; with looping on,
            // that wrap only happens after LOOP_TIMES rounds. Each run reposts itself, so a single
            // postDelayed keeps the chain going.
            if (turning && adapter.getCount() > 0) {
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(next < adapter.getCount() ? next : 0);
                postDelayed(turnTask, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        super(context);
        init(context);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new BannerViewGroup(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        // 8dp in pixels: at density 2.0 this is 16 px on every side.
        int margin = (int) (8 * context.getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        addView(indicatorLayout, params);
        try {
            // Swaps ViewPager's private scroller by reflection so paging runs through
            // BannerScroller. If the field cannot be found or set, the exception is printed and
            // the default scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new BannerScroller(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Turns pager positions into data indexes before dots or the outside listener see them;
        // the empty-data checks avoid a modulo by zero.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null && !datas.isEmpty()) {
                    pageChangeListener.onPageScrolled(position % datas.size(), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (datas.isEmpty()) {
                    return;
                }
                selectDot(position % datas.size());
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position % datas.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * The list is kept by reference. showPages resets the adapter and the current page, and the
     * dots are rebuilt only when indicator ids were set before.
     */
    public ConvenientBanner setPages(HolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas;
        showPages();
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    /**
     * Expects two drawable ids: index 1 for the selected dot and index 0 for the others. Dots are
     * made for the current data, so a call before setPages gives none until setPages rebuilds
     * them.
     */
    public ConvenientBanner setPageIndicator(int[] indicatorIds) {
        this.indicatorIds = indicatorIds;
        indicatorLayout.removeAllViews();
        dots.clear();
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            indicatorLayout.addView(dot);
            dots.add(dot);
        }
        if (!datas.isEmpty()) {
            selectDot(viewPager.getCurrentItem() % datas.size());
        }
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        // Clears all three alignment rules before adding the chosen one; otherwise the rule from
        // init or from an earlier call would stay on the params.
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.addRule(ALIGN_PARENT_LEFT, 0);
        params.addRule(ALIGN_PARENT_RIGHT, 0);
        params.addRule(CENTER_HORIZONTAL, 0);
        params.addRule(align.rule);
        indicatorLayout.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner setCanLoop(boolean canLoop) {
        // only a change reshows the pages: a reshow selects the first page again (one more exposure)
        if (this.canLoop != canLoop) {
            this.canLoop = canLoop;
            showPages();
        }
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
        return this;
    }

    /**
     * Stops any running chain first, so repeated calls never queue two turn tasks; the first turn
     * comes after turningTime milliseconds.
     */
    public ConvenientBanner startTurning(long turningTime) {
        stopTurning();
        this.turningTime = turningTime;
        turning = true;
        postDelayed(turnTask, turningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    private void showPages() {
        viewPager.setAdapter(adapter);
        // Setting the adapter again makes the pager rebuild its pages. With 4 items and looping,
        // the start is 4 * 500 = 2000, whose index 2000 % 4 = 0 is the first item, with 2000 pages
        // to swipe on either side.
        viewPager.setCurrentItem(canLoop ? datas.size() * (LOOP_TIMES / 2) : 0, false);
    }

    private void selectDot(int index) {
        if (indicatorIds == null) {
            return;
        }
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(indicatorIds[i == index ? 1 : 0]);
        }
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Looping multiplies the count, so 4 items give 4000 pages. Empty data gives 0, and
            // the pager then never calls instantiateItem, which divides by the size.
            return canLoop ? datas.size() * LOOP_TIMES : datas.size();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            int index = position % datas.size();
            BannerHolder<T> holder = (BannerHolder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.bindData(getContext(), index, datas.get(index));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
