package com.ixretor.phoneapp;

import static com.ixretor.phoneapp.AppTestSupport.visibleTexts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start of the program: Robolectric, as the device, launches the manifest's launcher activity (with the
 * backend stand-in serving), lets the splash count down to the main screen, taps the four tabs and prints
 * what each screen shows. Run it with the README's start command; the test run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.grantPermissions();
        Activity splash = AppTestSupport.launch().get();
        print("splash", splash.getWindow().getDecorView());
        Activity main = null;
        for (int second = 0; second < 10 && main == null; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            main = AppTestSupport.followStartedActivity();
        }
        if (main == null) {
            throw new AssertionError("the splash never opened the main screen");
        }
        Activity shown = main;
        AppTestSupport.waitFor("the home page", () -> visibleTexts(shown.getWindow().getDecorView()).size() > 4);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tl_2);
        for (int tab = 0; tab < 4; tab++) {
            View tabView = tabs.getChildAt(tab);
            tabView.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // the pager keeps its neighbours alive: print the page that is shown, found by the pager adapter's tag
            Fragment page = ((FragmentActivity) main).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vp_2 + ":" + tab);
            print("main screen, tab " + (tab + 1), page.getView());
        }
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen + ": " + String.join(" | ", visibleTexts(root)));
    }
}
