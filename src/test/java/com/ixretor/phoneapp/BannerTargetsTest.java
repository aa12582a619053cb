/*
 * Drives the home banner of MainActivity and checks where each tap leads. The first test fills the
 * shared pager field once the banner adapter has items. tapBanner then turns that pager to each of
 * the four banners, taps it and returns the started intent. Each intent is followed into its
 * screen, and the test checks what that screen loads. The second test builds the goods list
 * directly and swaps the application's private requestQueue for one that can never connect. It
 * then checks that a refresh which fails leaves the six loaded rows in place.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretor.phoneapp.base.AppApplication;
import com.ixretor.phoneapp.js.ShopJsBridge;
import com.ixretor.phoneapp.view.MainActivity;
import com.ixretor.phoneapp.view.ZGoodsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** A home banner tap opens what its kind points at: banner goods, banner merchants, a poster, a content page. */
@RunWith(RobolectricTestRunner.class)
public class BannerTargetsTest {

    /**
     * Set by the first test before any tapBanner call; tapBanner needs it laid out and with a
     * filled adapter.
     */
    private ViewPager pager;

    /** Turns the home banner to the banner at this index and taps its middle. */
    private Intent tapBanner(int index) {
        // The banner has four entries, but its adapter count is far larger so that it can loop, so
        // positions are taken modulo four.
        int count = 4;
        // Drops the remainder and adds the index, so the pager stays in the block of four it is
        // already in. For example, current 2001 gives 2001 - 1 + 2 = 2002, which is banner 2.
        // Passing false skips the scroll animation, so the page is in place before the tap.
        pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % count + index, false);
        Browse.idle();
        // A DOWN and an UP at the same centre point with one down time make a click, not a swipe,
        // so the banner's click handler runs.
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t + 50, action, x, y, 0);
            pager.dispatchTouchEvent(e);
            e.recycle();
        }
        // Lets the click handler run on the main looper; nextStarted then returns its intent, or
        // null if nothing was started.
        Browse.idle();
        return Browse.nextStarted();
    }

    @Test
    public void eachBannerKindOpensItsScreenWhichLoadsByTheBannerId() throws Exception {
        AppTestSupport.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_ConvenientBanner)).getChildAt(0);
        // Banner data arrives on network threads, so waitFor keeps idling the main looper until
        // the adapter has been set with items.
        AppTestSupport.waitFor("banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        Browse.idle();

        Activity goods = AppTestSupport.followStartedActivity(tapBanner(0));
        assertEquals("商品列表", ((TextView) goods.findViewById(R.id.title)).getText().toString());
        PullToRefreshListView goodsList = goods.findViewById(R.id.pull_refresh_list);
        Browse.waitRows(goodsList, 6);
        // An upward pull (down is false) on a list that already has six rows; afterwards the third
        // child of the pull-to-refresh view must be GONE.
        Browse.pull(goodsList, false);
        assertEquals(View.GONE, goodsList.getChildAt(2).getVisibility());

        Activity merchants = AppTestSupport.followStartedActivity(tapBanner(1));
        assertEquals("商家列表", ((TextView) merchants.findViewById(R.id.title)).getText().toString());
        // The rows must show, in this order, these seven names in their good_home_shangquan text.
        Browse.waitNames(((PullToRefreshListView) merchants.findViewById(R.id.pull_refresh_list)).getRefreshableView(),
                R.id.good_home_shangquan, "老街火锅", "小笼包子铺", "星光咖啡", "潮流服饰", "欢唱KTV", "星空影城", "美甲小站");

        // The poster banner passes its banner id as the "id" extra, which the poster screen then
        // loads by.
        Intent posterIntent = tapBanner(2);
        assertEquals("3", posterIntent.getStringExtra("id"));
        Activity poster = AppTestSupport.followStartedActivity(posterIntent);
        assertEquals("海报图片", ((TextView) poster.findViewById(R.id.title)).getText().toString());
        TextView flag = poster.findViewById(R.id.txt_flag_biaoshi);
        // txt_flag_biaoshi reads "position/count", so "1/1" means one picture has loaded and the
        // first is showing.
        AppTestSupport.waitFor("poster", () -> "1/1".equals(flag.getText().toString()));
        assertEquals(1, ((ViewPager) poster.findViewById(R.id.photoviewread_ViewPage)).getAdapter().getCount());

        Activity content = AppTestSupport.followStartedActivity(tapBanner(3));
        WebView web = content.findViewById(R.id.webView);
        AppTestSupport.waitFor("content page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/banner4.html"));
        // the page's link javascript:dianXina.shangpu('104'), as the WebView would call it
        ((ShopJsBridge) shadowOf(web).getJavascriptInterface("dianXina")).shangpu("104");
        Intent detail = Browse.nextStarted();
        assertEquals("com.ixretor.phoneapp.view.MerchantDetailActivity", detail.getComponent().getClassName());
        assertEquals("104", detail.getStringExtra("id"));
    }

    @Test
    public void aFailedRefreshKeepsTheBannerGoodsShown() throws Exception {
        AppTestSupport.grantPermissions();
        Activity goods = Robolectric.buildActivity(ZGoodsListActivity.class, new Intent().putExtra("id", "1")).setup().get();
        PullToRefreshListView list = goods.findViewById(R.id.pull_refresh_list);
        Browse.waitRows(list, 6);
        // the network drops: every request meets a closed port
        RequestQueue down = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(url -> "http://127.0.0.1:1/")));
        down.start();
        // Works only while AppApplication keeps a field with exactly this name; the activity's
        // later requests then go through the failing queue.
        Field queue = AppApplication.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(goods.getApplication(), down);
        Browse.pull(list, true);
        // Child 0 is visible while the refresh is running, and it goes GONE once the failed answer
        // has been handled.
        assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
        AppTestSupport.waitFor("the failed refresh", () -> list.getChildAt(0).getVisibility() == View.GONE);
        // Stops the queue's dispatcher threads so they do not outlive the test.
        down.stop();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(6, list.getRefreshableView().getAdapter().getCount());
    }
}
