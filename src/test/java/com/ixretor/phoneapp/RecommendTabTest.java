/*
 * Walks the recommend tab, the third tab of MainActivity, through its two lists: recommended goods
 * first, then merchants after the merchant toggle, and back to goods. It checks paging on the
 * goods list, the map button being hidden while goods are listed, a category filter on merchants,
 * and the map screen receiving the filtered merchants.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.bean.RecommendsGoodEntity;
import com.ixretor.phoneapp.view.MainActivity;
import com.ixretor.phoneapp.view.fragment.RecommendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The recommend tab: recommended goods and merchants (recomment/list type 1 and 2), paging, filters, the map. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTabTest {

    @Test
    public void togglesGoodsAndMerchantsWithPagingFiltersAndTheMap() throws Exception {
        AppTestSupport.grantPermissions();
        Browse.cacheJichu();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(2).performClick();
        View tab = Browse.fragment(main, RecommendFragment.class).getView();
        PullToRefreshListView pull = tab.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        View map = tab.findViewById(R.id.recommend_loc);

        Browse.waitRows(pull, 10);
        // The map button is kept INVISIBLE while goods are listed.
        assertEquals(View.INVISIBLE, map.getVisibility());
        assertEquals(RecommendsGoodEntity.class, list.getAdapter().getItem(0).getClass());
        // Child 2 of the pull view is the footer, a TextView that shows the loading text during a
        // pull-up.
        View footer = pull.getChildAt(2);
        Browse.pull(pull, false);
        assertEquals("正在加载...", ((TextView) footer).getText().toString());
        // The second page comes back empty, so the footer hides, the 10 rows stay, and the list
        // stays shown instead of giving way to an empty view.
        AppTestSupport.waitFor("the empty page after the last full one", () -> footer.getVisibility() == View.GONE);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, pull.getVisibility());
        // Once the end has been reached, another pull-up leaves the footer hidden.
        Browse.pull(pull, false);
        assertEquals(View.GONE, footer.getVisibility());

        tab.findViewById(R.id.tui_txt_merchant).performClick();
        // Switching to merchants loads from page one, and this data has 8 recommended merchants.
        Browse.waitRows(pull, 8);
        assertEquals(MerchantBean.class, list.getAdapter().getItem(0).getClass());
        ((View) tab.findViewById(R.id.layout_chanping)).performClick();
        Browse.pick(R.id.listView_left, "美食");
        Browse.pick(R.id.listView_right, "全部");
        Browse.waitNames(list, R.id.good_home_shangquan, "老街火锅", "小笼包子铺", "星光咖啡");
        map.performClick();
        Intent shown = Browse.nextStarted();
        assertEquals("com.ixretor.phoneapp.view.MerchantMapActivity", shown.getComponent().getClassName());
        // The map receives exactly the 3 merchants that the filter left.
        assertEquals(3, ((ArrayList<?>) shown.getSerializableExtra("data")).size());

        tab.findViewById(R.id.tui_txt_goods).performClick();
        AppTestSupport.waitFor("goods again", () -> list.getAdapter().getItem(0) instanceof RecommendsGoodEntity);
        assertEquals(View.INVISIBLE, map.getVisibility());
    }
}
