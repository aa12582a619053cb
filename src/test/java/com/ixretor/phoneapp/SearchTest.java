/*
 * Exercises the search screen: suggestions fetched while text is typed, submitted keywords saved
 * in the history, and the paged results screen. @Before builds a new SearChActivity for each test
 * and keeps its controller and input field. The search helper types a keyword and presses the
 * submit button, which is the path both tests use. The history is read back through ObjectStore
 * under the key sousuo.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.view.SearChActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search: suggestions while typing, submitting into the history and the paged results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private ActivityController<SearChActivity> controller;
    private EditText input;

    @Before
    public void open() throws Exception {
        AppTestSupport.grantPermissions();
        controller = Robolectric.buildActivity(SearChActivity.class).setup();
        input = controller.get().findViewById(R.id.search_txt);
    }

    private void search(String keyword) {
        input.setText(keyword);
        // One press both starts the results screen and records the keyword in the history.
        controller.get().findViewById(R.id.btn_pingjia).performClick();
    }

    @Test
    public void typingSuggestsAndSubmittingOpensPagedResults() throws Exception {
        SearChActivity screen = controller.get();
        ListView suggestions = screen.findViewById(R.id.lianxiang_list);
        input.setText("火锅");
        // While text is present, the suggestions list replaces the history list.
        AppTestSupport.waitFor("suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.pingjia_list).getVisibility());
        View first = suggestions.getAdapter().getView(0, null, suggestions);
        assertEquals("老街火锅", ((TextView) first.findViewById(R.id.merchantName)).getText().toString());
        first.findViewById(R.id.merchantName).performClick();
        // A tapped suggestion passes its name as mEdtContent, the same extra that a history row
        // sends.
        assertEquals("老街火锅", Browse.nextStarted().getStringExtra("mEdtContent"));

        search("街");
        Activity results = AppTestSupport.followStartedActivity();
        assertEquals("街", ((TextView) results.findViewById(R.id.title)).getText().toString());
        PullToRefreshListView pull = results.findViewById(R.id.pull_refresh_list);
        Browse.waitRows(pull, 10);
        Browse.pull(pull, false);
        // Results come in pages of 10; 街 has 12 matches, so the pull-up adds 2.
        Browse.waitRows(pull, 12);
        // Only the submitted keyword is kept, and the typing done for suggestions stores nothing.
        assertEquals(Arrays.asList("街"), new ObjectStore(screen).loadObject("sousuo"));
    }

    @Test
    public void historyKeepsElevenNewestFirstWithoutDuplicatesAndItsLastRowClearsIt() throws Exception {
        // A keyword of only whitespace is refused with a toast, starts nothing and never appears
        // in the history read below.
        search("  ");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertNull(Browse.nextStarted());
        for (int i = 1; i <= 12; i++) {
            search("k" + i);
        }
        // Submitting k5 again moves it to the front instead of adding a second copy.
        search("k5");
        controller.pause().resume();
        ListView history = controller.get().findViewById(R.id.pingjia_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            rows.add((String) history.getAdapter().getItem(i));
        }
        // After 13 submissions the list keeps eleven keywords, newest first, drops k1 as the
        // oldest and ends with the clear row.
        assertEquals(Arrays.asList("k5", "k12", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2", "清除历史记录"), rows);

        // Row 1 starts a search for its own keyword.
        Browse.tapRow(history, 1);
        assertEquals("k12", Browse.nextStarted().getStringExtra("mEdtContent"));
        // The last row empties the list and removes the stored history, so loadObject returns
        // null.
        Browse.tapRow(history, rows.size() - 1);
        assertEquals(0, history.getAdapter().getCount());
        assertNull(new ObjectStore(controller.get()).loadObject("sousuo"));
    }
}
