/*
 * Drives the merchants tab of MainActivity under Robolectric and checks it through what its views
 * show and the intents it starts. Each test builds a new main screen in openTab, which selects the
 * tab and stores the tab's root view, the pull wrapper and its inner ListView in fields that the
 * test then reads. The @Before step grants permissions and caches the "jichu" config before any
 * activity exists, so the filter popups have entries to pick. Rows arrive asynchronously, so every
 * check that follows a request waits through the Browse helpers instead of asserting at once.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretor.phoneapp.base.AppApplication;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.view.MainActivity;
import com.ixretor.phoneapp.view.fragment.MerchantFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The merchants tab: paging by pulls, filters from "jichu", the empty view, the map, search and row buttons. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTabTest {

    /**
     * The text of this row view is read as the merchant's name in each list row.
     */
    private static final int NAME = R.id.good_home_shangquan;
    private View tab;
    private PullToRefreshListView pull;
    private ListView list;

    /**
     * Runs before each test's openTab, so the permissions and the cached config are already in
     * place when MainActivity starts.
     */
    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
        Browse.cacheJichu();
    }

    private void openTab() {
        // Builds a new main screen on each call, then clicks child index 1 of the tab strip (the
        // second tab), which the test takes to be the merchants page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(1).performClick();
        tab = Browse.fragment(main, MerchantFragment.class).getView();
        pull = tab.findViewById(R.id.pull_refresh_list);
        // getRefreshableView returns the wrapped ListView, and that list's adapter holds the rows;
        // the wrapper itself only handles the pull gestures.
        list = pull.getRefreshableView();
    }

    @Test
    public void pagesByPullsAndOpensTheMapSearchAndTheMerchantTapped() throws Exception {
        // the network is held, as a slow one would, until the test lets the first page come
        ((AppApplication) RuntimeEnvironment.getApplication()).getRequestQueue().stop();
        openTab();
        tab.findViewById(R.id.recommend_loc).performClick();
        // With the request queue stopped no rows have loaded yet, so the map button only shows a
        // toast instead of starting the map with an empty list.
        assertEquals("暂时无商家可在地图查看", ShadowToast.getTextOfLatestToast());
        ((AppApplication) RuntimeEnvironment.getApplication()).getRequestQueue().start();
        // Pages hold ten rows: the first load gives 10, each pull-up appends a page, and the third
        // answer stops at 25, so this data has 25 merchants in all.
        Browse.waitRows(pull, 10);
        assertEquals("老街火锅", Browse.rowTexts(list, NAME).get(0));
        Browse.pull(pull, false);
        Browse.waitRows(pull, 20);
        Browse.pull(pull, false);
        Browse.waitRows(pull, 25);
        Browse.pull(pull, false);
        // A fourth pull-up past the end is allowed to settle and must leave the count at 25.
        Browse.idle();
        assertEquals(25, list.getAdapter().getCount());
        // A pull-down reloads from page one, so the 25 rows are replaced by the first 10 rather
        // than extended.
        Browse.pull(pull, true);
        Browse.waitRows(pull, 10);

        tab.findViewById(R.id.recommend_loc).performClick();
        Intent map = Browse.nextStarted();
        assertEquals("com.ixretor.phoneapp.view.MerchantMapActivity", map.getComponent().getClassName());
        // The map receives the rows listed at that moment: 10 after the refresh, not the 25 seen
        // before it.
        assertEquals(10, ((ArrayList<?>) map.getSerializableExtra("data")).size());
        tab.findViewById(R.id.search).performClick();
        assertEquals("com.ixretor.phoneapp.view.SearChActivity", Browse.nextStarted().getComponent().getClassName());
        Browse.tapRow(list, 2);
        Intent detail = Browse.nextStarted();
        assertEquals("com.ixretor.phoneapp.view.MerchantDetailActivity", detail.getComponent().getClassName());
        // The detail screen is keyed by the tapped row's id, read back from the adapter at the
        // same position 2.
        assertEquals(((MerchantBean) list.getAdapter().getItem(2)).getId(), detail.getStringExtra("id"));
    }

    @Test
    public void filtersApplyLeavesOpenParentsAndReloadPageOneAndAnEmptyResultRetriesOnTap() throws Exception {
        openTab();
        Browse.waitRows(pull, 10);
        TextView category = (TextView) ((ViewGroup) tab.findViewById(R.id.layout_chanping)).getChildAt(0);
        TextView area = (TextView) ((ViewGroup) tab.findViewById(R.id.layout_jindustata)).getChildAt(0);
        TextView sort = (TextView) ((ViewGroup) tab.findViewById(R.id.layout_pingji)).getChildAt(0);

        // A second page is loaded first to show that applying a filter goes back to page one,
        // which the checks below see as 3 or 10 rows instead of 20.
        Browse.pull(pull, false);
        Browse.waitRows(pull, 20);
        ((View) category.getParent()).performClick();
        Browse.pick(R.id.listView_left, "美食");
        // Picking a parent in the left list keeps the popup open and shows its children on the
        // right; only the right-hand pick applies the filter.
        assertEquals(View.VISIBLE, Browse.popupList(R.id.listView_right).getVisibility());
        Browse.pick(R.id.listView_right, "火锅");
        Browse.waitNames(list, NAME, "老街火锅", "川味小馆", "太湖鱼庄");
        // The label joins the choices as parent/child; choosing 全部 under a parent shows the parent
        // alone, as the next block checks.
        assertEquals("美食/火锅", category.getText().toString());

        ((View) category.getParent()).performClick();
        Browse.pick(R.id.listView_left, "美食");
        Browse.pick(R.id.listView_right, "全部");
        // Back at the whole parent, the list again holds a full first page of 10.
        Browse.waitRows(pull, 10);
        assertEquals("美食", category.getText().toString());

        ((View) area.getParent()).performClick();
        Browse.pick(R.id.listView_left, "滨湖区");
        // The area and sort popups use only the left list, and the filters combine: the sort
        // reorders the same three rows that the category and area leave.
        Browse.waitNames(list, NAME, "汉堡快餐", "甜蜜烘焙", "太湖鱼庄");
        ((View) sort.getParent()).performClick();
        Browse.pick(R.id.listView_left, "人均最低");
        Browse.waitNames(list, NAME, "甜蜜烘焙", "汉堡快餐", "太湖鱼庄");
        assertEquals("[美食, 滨湖区, 人均最低]", "[" + category.getText() + ", " + area.getText() + ", " + sort.getText() + "]");

        ((View) category.getParent()).performClick();
        Browse.pick(R.id.listView_left, "生活服务");
        Browse.pick(R.id.listView_right, "洗衣家政");
        View empty = tab.findViewById(R.id.img_nodata);
        // A filter that matches no merchant hides the pull list and shows the empty image in its
        // place.
        AppTestSupport.waitFor("empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pull.getVisibility());
        // Tapping the empty view runs the same query again behind a loading dialog; once that
        // dialog closes, the result is still empty, so the image stays.
        empty.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        AppTestSupport.waitFor("retry answered", () -> !loading.isShowing());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void locationLabelStoresAndShowsThePositionTheAppGives() {
        openTab();
        TextView label = tab.findViewById(R.id.txt_left_loc);
        // Before any location fix, the label shows the not-yet-located text.
        assertEquals("尚未获取到您当前的位置", label.getText().toString());
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setLatitude(31.58);
        fix.setLongitude(120.29);
        fix.setAddress("无锡市梁溪区中山路");
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        // The fix is passed to the application's listener the way the location client would
        // deliver it, with error code 0, which AMap uses for success.
        app.locationListener.onLocationChanged(fix);
        // The label refreshes on click and reads the address the application now holds.
        label.performClick();
        assertEquals("无锡市梁溪区中山路", label.getText().toString());
        PrefsStore prefs = new PrefsStore(app);
        // The fix is also stored in the preferences, with mapX holding the longitude and mapY the
        // latitude.
        assertEquals("[120.29, 31.58, 无锡市梁溪区中山路]", "[" + prefs.get("mapX") + ", " + prefs.get("mapY") + ", " + prefs.get("maploc") + "]");
    }
}
