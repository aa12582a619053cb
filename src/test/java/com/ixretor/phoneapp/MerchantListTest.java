/*
 * Exercises PMerchantListActivity in its two modes. Opened with a categoryId and title, it shows
 * that title and a filter button, pages on a pull, and narrows its rows to a child category chosen
 * from a popup, a choice that survives a refresh. Opened with a landmarkId, it uses a fixed title
 * and no filter, and shows the empty view when the landmark has no merchants. The Browse helpers
 * handle waiting for rows, pulling and picking.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretor.phoneapp.view.PMerchantListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PMerchantListActivity as the home tab opens it: by a category (title, 筛选 of its children) or by a landmark. */
@RunWith(RobolectricTestRunner.class)
public class MerchantListTest {

    /**
     * The text view in each row that holds the merchant name.
     */
    private static final int NAME = R.id.good_home_shangquan;

    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
        Browse.cacheJichu();
    }

    private static Activity open(Intent intent) {
        // setClass points the caller's intent, extras included, at this activity.
        return Robolectric.buildActivity(PMerchantListActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), PMerchantListActivity.class)).setup().get();
    }

    @Test
    public void categoryListPagesAndFiltersByTheCategoryChildren() throws Exception {
        Activity screen = open(new Intent().putExtra("categoryId", "1").putExtra("title", "美食"));
        PullToRefreshListView pull = screen.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        assertEquals("美食", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.title_right).getVisibility());
        // The first page has 10 rows. Pulling with false loads the next page, giving 11 rows with
        // the new one at index 10.
        Browse.waitRows(pull, 10);
        Browse.pull(pull, false);
        Browse.waitRows(pull, 11);
        assertEquals("烧烤大排档", Browse.rowTexts(list, NAME).get(10));

        screen.findViewById(R.id.layout_right).performClick();
        // The filter popup lists the category's four children.
        assertEquals(4, Browse.popupList(R.id.listView_left).getAdapter().getCount());
        Browse.pick(R.id.listView_left, "咖啡甜品");
        Browse.waitNames(list, NAME, "星光咖啡", "甜蜜烘焙", "茶语甜品");
        // A refresh after filtering keeps the chosen child category and returns the same three
        // shops.
        Browse.pull(pull, true);
        Browse.idle();
        Browse.waitNames(list, NAME, "星光咖啡", "甜蜜烘焙", "茶语甜品");
    }

    @Test
    public void landmarkListHasNoFilterAndALandmarkWithoutMerchantsShowsTheEmptyView() throws Exception {
        Activity screen = open(new Intent().putExtra("landmarkId", "3"));
        PullToRefreshListView pull = screen.findViewById(R.id.pull_refresh_list);
        assertEquals("商家列表", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // A landmark list hides the filter button.
        assertEquals(View.GONE, screen.findViewById(R.id.title_right).getVisibility());
        Browse.waitNames(pull.getRefreshableView(), NAME, "生鲜超市", "星空影城", "美甲小站", "汉堡快餐", "甜蜜烘焙",
                "太湖鱼庄", "运动鞋城", "麦霸KTV");

        // Landmark 99 has no merchants, so the empty view appears and the list is hidden.
        Activity none = open(new Intent().putExtra("landmarkId", "99"));
        View empty = none.findViewById(R.id.img_nodata);
        AppTestSupport.waitFor("empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.pull_refresh_list).getVisibility());
    }
}
