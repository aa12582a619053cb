/*
 * Checks the update offer. Building MainActivity triggers a version check, and an offer is any
 * dialog with a dialog_new_ver view among those Robolectric recorded as shown. dialog_later_tips
 * stores the offered version code under "banben" so later start checks skip it, and
 * dialog_tv_update starts APKTOupdateDownService, whose download ends in an installer intent. The
 * More tab's check gives either another dialog or a toast. checkVersionUpdate and
 * handleVersionResult are also called directly with beans from version to pick exact cases.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ixretor.phoneapp.base.AppApplication;
import com.ixretor.phoneapp.bean.VersionBean;
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.util.APKTOupdateDownService;
import com.ixretor.phoneapp.view.AboutActivity;
import com.ixretor.phoneapp.view.MainActivity;
import com.ixretor.phoneapp.view.fragment.MoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The update check: at start and from More → 检测更新; 以后再说 remembers the version, 立即更新 downloads it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private Application app;

    @Before
    public void grant() throws Exception {
        app = AppTestSupport.grantPermissions();
    }

    /**
     * ShadowDialog keeps every dialog shown during the test, dismissed ones too, so the size of
     * this list counts offers made so far.
     */
    private static List<Dialog> updateDialogs() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.dialog_new_ver) != null) {
                list.add(d);
            }
        }
        return list;
    }

    private static Dialog waitForUpdateDialog(int count) throws InterruptedException {
        // Waits until exactly count offers exist, then returns the newest, which sits last in show
        // order.
        AppTestSupport.waitFor("update dialog " + count, () -> updateDialogs().size() == count);
        Dialog d = updateDialogs().get(count - 1);
        assertTrue(d.isShowing());
        return d;
    }

    /**
     * Builds a bean whose name and apk address come from the code, for example 4 gives "v4" and
     * ".../apk/v4.apk".
     */
    private static VersionBean version(int code) {
        VersionBean v = new VersionBean();
        v.setVersionCode(code);
        v.setVersionName("v" + code);
        v.setUrl("http://127.0.0.1:1/apk/v" + code + ".apk");
        return v;
    }

    @Test
    public void startOffersTheNewerVersionAndLaterStopsAskingForIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = waitForUpdateDialog(1);
        List<String> texts = AppTestSupport.visibleTexts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("最新版本 : 1.1"));
        assertTrue(texts.toString(), texts.contains("1. 新增商家入驻\n2. 优化搜索体验"));
        dialog.findViewById(R.id.dialog_later_tips).performClick();
        assertFalse(dialog.isShowing());
        // The offered version, named 1.1, has code 2, which is what the later click remembers.
        assertEquals(2, new PrefsStore(app).get("banben"));

        // With shengji removed, the wait below ends only once the second start's check has written
        // it again; one dialog in total then shows the remembered code 2 is not offered again.
        app.getSharedPreferences("daxiao", 0).edit().remove("shengji").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.waitFor("the version answer", () -> new PrefsStore(app).get("shengji") != null);
        // Runs anything the answer posted to the main thread before the dialogs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updateDialogs().size());
    }

    @Test
    public void afterTheSplashIsGoneTheOfferShowsOnTheMainScreen() throws Exception {
        ActivityController<? extends Activity> splash = AppTestSupport.launch();
        splash.get().findViewById(R.id.txt_daojieshi).performClick();
        Activity main = AppTestSupport.followStartedActivity();
        // The splash is fully destroyed first, so the offer has to land on the live main screen.
        splash.pause().stop().destroy();
        ((AppApplication) app).checkVersionUpdate(version(5));
        Context shownOn = updateDialogs().get(updateDialogs().size() - 1).getContext();
        // A dialog's context can wrap its activity in ContextWrappers such as a themed context;
        // getBaseContext is followed until the activity is reached.
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertSame(main, shownOn);
    }

    @Test
    public void updateNowDownloadsTheVersionAndOpensTheInstaller() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = waitForUpdateDialog(1);
        dialog.findViewById(R.id.dialog_tv_update).performClick();
        assertFalse(dialog.isShowing());
        // Started services are drained until the downloader turns up, skipping others started with
        // the screen.
        Intent service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(APKTOupdateDownService.class.getName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertEquals(app.getString(R.string.AppName), service.getStringExtra("app_name"));
        String address = service.getStringExtra("address");
        assertTrue(address, address.endsWith("/apk/phoneapp-1.1.apk"));

        // Running the service by hand does the download; the installer intent comes later, so it
        // is polled.
        Robolectric.buildService(APKTOupdateDownService.class, service).create().startCommand(0, 1);
        Intent[] installer = new Intent[1];
        AppTestSupport.waitFor("the installer", () -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The installer's data path names the downloaded file, which is read back to match what
        // the server sent.
        String apk = new String(Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()), "UTF-8");
        assertEquals("stand-in update package phoneapp-1.1.apk\n", apk);
    }

    @Test
    public void moreCheckOffersTheNewerVersionAndSaysWhenThereIsNone() throws Exception {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForUpdateDialog(1).findViewById(R.id.dialog_later_tips).performClick();
        ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View badge = main.findViewById(R.id.view_flag);

        main.findViewById(R.id.mine_jiance).performClick();
        Dialog dialog = waitForUpdateDialog(2);
        assertTrue(AppTestSupport.visibleTexts(dialog.getWindow().getDecorView()).contains("最新版本 : 1.1"));
        // The badge stays visible while a newer version is known.
        assertEquals(View.VISIBLE, badge.getVisibility());
        dialog.findViewById(R.id.dialog_later_tips).performClick();

        // the backend only has a newer version: the answer's own compare is handed this app's version
        MoreFragment more = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) {
                more = (MoreFragment) f;
            }
        }
        // Code 1 is not newer than the installed app, so the no-update branch runs: a toast, a
        // hidden badge and no third dialog.
        more.handleVersionResult(version(1));
        assertEquals("您的版本已经是最新版本了", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(2, updateDialogs().size());
    }

    @Test
    public void startCheckOffersOnlyANewerVersionNotTheOneRemembered() throws Exception {
        Activity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AppApplication application = (AppApplication) screen.getApplication();
        // With nothing remembered, code 1 is still not offered; after 3 is remembered, 3 is
        // skipped and only 4 gives a dialog.
        application.checkVersionUpdate(version(1));
        assertEquals(0, updateDialogs().size());

        new PrefsStore(app).put("banben", 3);
        application.checkVersionUpdate(version(3));
        assertEquals(0, updateDialogs().size());
        application.checkVersionUpdate(version(4));
        assertEquals(1, updateDialogs().size());
        assertTrue(AppTestSupport.visibleTexts(updateDialogs().get(0).getWindow().getDecorView()).contains("最新版本 : v4"));
    }
}
