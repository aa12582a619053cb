/*
 * Drives the app's start under Robolectric: the splash screen's skip label counts down on the main
 * looper's simulated clock, then the main screen is started and its tab strip moves its pager. The
 * first test advances the clock in steps so the label and the moment the next activity starts can
 * be checked in between. The second clicks skip twice and then runs the clock far past the
 * countdown to check that just one main screen was asked for.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixretor.phoneapp.view.MainActivity;
import com.ixretor.phoneapp.view.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: launcher → splash countdown → main screen with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
    }

    /**
     * Pops the next activity intent the application started; each call consumes it, so null means
     * nothing new was started since the last call.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashCountsDownToTheMainScreenWhoseTabsSwitchPages() throws Exception {
        Activity splash = AppTestSupport.launch().get();
        assertTrue(splash instanceof StartActivity);
        TextView skip = splash.findViewById(R.id.txt_daojieshi);
        assertEquals("跳过(3秒)", skip.getText().toString());

        // Three seconds take the label from 3 to 1 with no activity started yet; the fourth second
        // starts the main screen and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("跳过(1秒)", skip.getText().toString());
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity screen = AppTestSupport.followStartedActivity(main);
        ViewGroup tabs = screen.findViewById(R.id.tl_2);
        ViewPager pages = screen.findViewById(R.id.vp_2);
        assertEquals(4, tabs.getChildCount());
        assertEquals("[首页, 商家, 推荐, 更多]", AppTestSupport.visibleTexts(tabs).toString());
        // Tabs are clicked out of order, so each check shows the pager follows the clicked tab
        // rather than stepping on; idle runs the queued page change.
        for (int tab : new int[]{2, 1, 3, 0}) {
            tabs.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, pages.getCurrentItem());
            assertTrue(tabs.getChildAt(tab).isSelected());
        }
    }

    @Test
    public void skipGoesAtOnceAndOnlyOnce() throws Exception {
        Activity splash = AppTestSupport.launch().get();
        TextView skip = splash.findViewById(R.id.txt_daojieshi);
        skip.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        skip.performClick();
        // Ten seconds outlasts any countdown still pending, so a second intent here would come
        // from the timer or the second click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(nextStarted());
    }
}
