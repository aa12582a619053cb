/*
 * Launches the splash activity with a start-page ad already stored in ObjectStore, then checks its
 * countdown, the reporting of ad views and the caching of the jichu config. cacheAd stores a
 * LoadingBean under the key picture, where the splash reads its ad. Views the server has not
 * accepted are kept under adlist as AdJiFeiBean entries, each with its visit time. Backend.adViews
 * counts the views reported for a type and an id, and type 7 is the start page.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretor.phoneapp.bean.AdJiFeiBean;
import com.ixretor.phoneapp.bean.JBean;
import com.ixretor.phoneapp.bean.JiChuBean;
import com.ixretor.phoneapp.bean.LoadingBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The splash: the base config cached, the cached start-page ad shown, counted down and reported (type 7). */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private ObjectStore store;

    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
        store = new ObjectStore(RuntimeEnvironment.getApplication());
    }

    private void cacheAd(String id, int timer) {
        LoadingBean ad = new LoadingBean();
        ad.setId(id);
        ad.setTimer(timer);
        // The picture's url is built on the base url, so the splash downloads it into img_bg.
        ad.setFilePath(ApiUrls.baseUrl + "pic/start1.png");
        store.saveObject(ad, "picture");
    }

    @Test
    public void splashCachesConfigShowsTheAdForItsTimerAndReportsItsViewWithTheKeptOne() throws Exception {
        cacheAd("1", 5000);
        ArrayList<AdJiFeiBean> kept = new ArrayList<>();
        kept.add(new AdJiFeiBean("1", "2026-01-02 08:00:00"));
        store.saveObject(kept, "adlist");
        // The count is read before launch, so the check below counts only the reports made by this
        // run.
        int before = Backend.adViews("7", "1");

        Activity splash = AppTestSupport.launch().get();
        TextView skip = splash.findViewById(R.id.txt_daojieshi);
        ImageView ad = splash.findViewById(R.id.img_bg);
        // The timer is in milliseconds: 5000 shows as 5 seconds.
        assertEquals("跳过(5秒)", skip.getText().toString());
        // Ad 1 gains two counted views, one for the entry kept in adlist and one for this showing,
        // after which adlist is cleared.
        AppTestSupport.waitFor("the view report, the config and the picture", () -> Backend.adViews("7", "1") == before + 2
                && store.loadObject("jichu") != null && ad.getDrawable() != null);
        assertNull(store.loadObject("adlist"));
        List<JBean> categories = ((JiChuBean) store.loadObject("jichu")).getCategory();
        assertEquals("全部", categories.get(0).getName());
        assertEquals("美食", categories.get(1).getName());
        // The config's category lists start with 全部, both at the top level and inside each parent.
        assertEquals("全部", categories.get(1).getChildren().get(0).getName());

        // After five seconds the label reads 1秒 and nothing has started; MainActivity starts
        // within the following second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("跳过(1秒)", skip.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRefusedReportIsKeptWithItsTime() throws Exception {
        // an ad the server has withdrawn since it was cached: the report is refused and kept
        cacheAd("withdrawn", 3000);
        AppTestSupport.launch();
        // The refused report is kept under adlist instead of being dropped, like the kept entry
        // that the first test sees reported on launch.
        AppTestSupport.waitFor("the refused report kept", () -> store.loadObject("adlist") != null);
        @SuppressWarnings("unchecked")
        List<AdJiFeiBean> kept = (List<AdJiFeiBean>) store.loadObject("adlist");
        assertEquals(1, kept.size());
        assertEquals("withdrawn", kept.get(0).getId());
        // The kept visit time uses the yyyy-MM-dd HH:mm:ss layout, the same as the entry cached by
        // the first test.
        assertTrue(kept.get(0).getVisitDate(), kept.get(0).getVisitDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
