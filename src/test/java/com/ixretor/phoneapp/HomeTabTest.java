/*
 * Tests the home tab of MainActivity: openHome builds the activity and fills the shared fields
 * once the recommended goods list has rows. The first test checks what the banner, category pages,
 * landmarks and goods show. It refreshes through drag on the pull frame and checks the intents
 * that taps start. The second test seeds the "bannerlist" object in ObjectStore with kept
 * exposures and advances the main looper's clock to turn the banner. It reads Backend.adViews
 * counts to check that each exposure is sent the right number of times, and that the refused list
 * is stored again.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretor.phoneapp.bean.AdJiFeiBean;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.view.GoodsDetailActivity;
import com.ixretor.phoneapp.view.MainActivity;
import com.ixretor.phoneapp.view.PMerchantListActivity;
import com.ixretor.phoneapp.view.SearChActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The home tab: banner, category pages, landmarks and goods from index/list, refresh, exposures and taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private ObjectStore store;
    private Activity main;
    private ViewPager banner;
    private ListView goods;

    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
        store = new ObjectStore(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets main, banner and goods; both tests call it before using those fields. The short idle
     * after the wait lets pending layout and posted work finish.
     */
    private void openHome() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_ConvenientBanner)).getChildAt(0);
        goods = main.findViewById(R.id.good_rececom);
        AppTestSupport.waitFor("the home list", () -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The grid of category page i: the pages lie side by side, one pager width apart. */
    private static GridView categoryPage(ViewPager pager, int i) {
        // Child order need not match page order, so pages are matched by their left edge. For
        // example, with a width of 480, page 1 is the child at left 480.
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (pager.getChildAt(c).getLeft() == i * pager.getWidth()) {
                return pager.getChildAt(c).findViewById(R.id.unscrollgridview);
            }
        }
        throw new AssertionError("no category page " + i);
    }

    private static Intent tap(View view) {
        // Fails the test if no click listener handled the tap; the returned intent is null if the
        // click started nothing.
        assertTrue(view.performClick());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * One DOWN, ten evenly spaced MOVEs and one UP at x 100. For 250 to 450, move 5 is at 250 +
     * 200 * 5 / 10 = 350, and the whole gesture spans 120 ms.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void homeFillsRefreshesAndOpensWhatIsTapped() throws Exception {
        openHome();
        // banner: four, looping; categories 8 to a page; landmarks; recommended goods
        assertEquals(4000, banner.getAdapter().getCount());
        // 13 categories at 8 per page give 2 pages: 8 on the first and 5 on the second.
        ViewPager categoryPages = main.findViewById(R.id.mViewPager);
        assertEquals(2, categoryPages.getAdapter().getCount());
        GridView firstPage = categoryPage(categoryPages, 0);
        assertEquals(Arrays.asList("美食", "购物", "休闲娱乐", "生活服务", "火锅", "小吃快餐", "咖啡甜品", "服饰鞋包"),
                AppTestSupport.visibleTexts(firstPage));
        assertEquals(5, categoryPage(categoryPages, 1).getAdapter().getCount());
        RecyclerView landmarks = main.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("崇安寺", "南长街", "万达广场"), AppTestSupport.visibleTexts(landmarks));
        assertEquals(10, goods.getAdapter().getCount());
        assertTrue(AppTestSupport.visibleTexts(goods.getChildAt(0)).contains("招牌鸳鸯锅"));

        // pull down: index/list again, new lists bound, the hint gone
        ListAdapter oldGoods = goods.getAdapter();
        // A 200-pixel downward drag on this frame starts the refresh and shows the refreshing hint
        // until the answer arrives.
        View pull = main.findViewById(R.id.rotate_header_list_view_frame);
        drag(pull, 250, 450);
        assertTrue(AppTestSupport.visibleTexts(pull).contains("正在刷新..."));
        // Compares references: the reload must bind a new adapter, not update the old one.
        AppTestSupport.waitFor("the reload", () -> goods.getAdapter() != oldGoods);
        assertFalse(AppTestSupport.visibleTexts(pull).contains("正在刷新..."));
        assertEquals(10, goods.getAdapter().getCount());

        // a category opens the merchant list of that category and its children
        Intent category = tap(firstPage.getChildAt(0));
        assertEquals(PMerchantListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("美食", category.getStringExtra("title"));
        ListView merchants = ((PullToRefreshListView) AppTestSupport.followStartedActivity(category)
                .findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppTestSupport.waitFor("the merchants", () -> merchants.getAdapter().getCount() > 0);
        // The merchants may only be in the tapped category "1" or in its child categories.
        for (int i = 0; i < merchants.getAdapter().getCount(); i++) {
            String id = ((MerchantBean) merchants.getAdapter().getItem(i)).getCategoryId();
            assertTrue(id, Arrays.asList("1", "11", "12", "13").contains(id));
        }
        // The third landmark carries landmarkId "3".
        Intent landmark = tap(landmarks.getChildAt(2));
        assertEquals(PMerchantListActivity.class.getName(), landmark.getComponent().getClassName());
        assertEquals("3", landmark.getStringExtra("landmarkId"));
        Intent good = tap(goods.getChildAt(0));
        assertEquals(GoodsDetailActivity.class.getName(), good.getComponent().getClassName());
        assertEquals("201", good.getStringExtra("id"));
        Intent search = tap(main.findViewById(R.id.search_txt));
        assertEquals(SearChActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void bannerExposuresAreSentWithTheKeptOnesOncePerPageAndKeptWhenRefused() throws Exception {
        // Seeds one exposure kept from an earlier run, which must be sent along with the first new
        // one.
        ArrayList<AdJiFeiBean> kept = new ArrayList<>();
        kept.add(new AdJiFeiBean("2", "2026-01-02 08:00:00"));
        store.saveObject(kept, "bannerlist");
        int second = Backend.adViews("1", "2");
        openHome();

        // the banner turns after 3 s: an exposure of the second banner, sent with the one kept from before
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds on the looper's clock turn the banner once, so position % 4 is 1, the
        // second banner.
        assertEquals(1, banner.getCurrentItem() % 4);
        // Two more views of banner 2, the kept one and the new one, and the stored list removed
        // show that the send succeeded.
        AppTestSupport.waitFor("the exposures", () -> Backend.adViews("1", "2") == second + 2
                && store.loadObject("bannerlist") == null);

        // a refresh starts the banner over at its first page: one exposure of it, not more
        int first = Backend.adViews("1", "1");
        drag(main.findViewById(R.id.rotate_header_list_view_frame), 250, 450);
        AppTestSupport.waitFor("the exposure", () -> Backend.adViews("1", "1") > first);
        // waitFor serves as a 1.5-second wait that keeps idling the main looper, so any second
        // exposure would have been counted by now.
        long settled = System.currentTimeMillis() + 1500;
        AppTestSupport.waitFor("the exposure answered", () -> System.currentTimeMillis() > settled);
        assertEquals(first + 1, Backend.adViews("1", "1"));

        // a kept exposure of a banner since withdrawn: the server refuses the list, which is kept with the new one
        kept.set(0, new AdJiFeiBean("withdrawn", "2026-01-02 08:00:00"));
        store.saveObject(kept, "bannerlist");
        // Refresh left the banner on its first page, so two pages on is the third banner, id "3",
        // whose exposure goes out with the withdrawn one.
        banner.setCurrentItem(banner.getCurrentItem() + 2);
        // When the server refuses the list, the stored list must become the refused entry followed
        // by the new one, two items in that order.
        AppTestSupport.waitFor("the refused list kept", () -> store.loadObject("bannerlist") != null
                && ((List<?>) store.loadObject("bannerlist")).size() == 2);
        @SuppressWarnings("unchecked")
        List<AdJiFeiBean> list = (List<AdJiFeiBean>) store.loadObject("bannerlist");
        assertEquals("withdrawn", list.get(0).getId());
        assertEquals("3", list.get(1).getId());
        // visitDate has the form yyyy-MM-dd HH:mm:ss.
        assertTrue(list.get(1).getVisitDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
