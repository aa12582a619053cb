/*
 * Follows the start-page ad end to end. Building the main screen must start StartPageService with
 * a LoadingBean extra that points at the local test server. The service is then run by hand, and
 * its result is read back from ObjectStore under the "picture" key. That stored bean sets the
 * splash countdown and image, and the backend's view count for the ad is polled until it rises. A
 * second test seeds an older stored bean and checks that a failed download leaves it as it was.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretor.phoneapp.bean.LoadingBean;
import com.ixretor.phoneapp.service.StartPageService;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;

/** The start-page ad: the main screen asks for it, StartPageService downloads it, the next start shows it. */
@RunWith(RobolectricTestRunner.class)
public class StartPageAdTest {

    private Application app;

    @Before
    public void grant() throws Exception {
        app = AppTestSupport.grantPermissions();
    }

    /** The StartPageService intent the app asked the system to start, or null. */
    private Intent startedStartPageService() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(StartPageService.class.getName())) {
                return i;
            }
        }
        return null;
    }

    private LoadingBean stored() {
        return (LoadingBean) new ObjectStore(app).loadObject("picture");
    }

    @Test
    public void mainScreenFetchesTheStartPageAndTheNextStartShowsIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] service = new Intent[1];
        // The service may be started from a background request, so it is polled; the one-slot
        // array lets the lambda hand the found intent out.
        AppTestSupport.waitFor("StartPageService started", () -> (service[0] = startedStartPageService()) != null);
        LoadingBean asked = (LoadingBean) service[0].getSerializableExtra("loadingBean");
        assertTrue(asked.getFilePath(), asked.getFilePath().startsWith("http://127.0.0.1:"));

        Robolectric.buildService(StartPageService.class, service[0]).create().startCommand(0, 1);
        AppTestSupport.waitFor("start page stored", () -> stored() != null);
        LoadingBean bean = stored();
        File picture = new File(bean.getFilePath());
        byte[] png = Files.readAllBytes(picture.toPath());
        // Bytes 1 to 3 of a PNG file's signature are the ASCII letters of "PNG", so this shows a
        // real picture was written to the stored path.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        assertEquals(asked.getId(), bean.getId());
        assertEquals(asked.getTimer(), bean.getTimer());

        // The count is read before launching, so the check below wants exactly one more view for
        // this ad id.
        int views = Backend.adViews("7", bean.getId());
        Activity splash = AppTestSupport.launch().get();
        TextView skip = splash.findViewById(R.id.txt_daojieshi);
        // The timer is in milliseconds, so for example 3000 shows as 3 seconds in the label.
        assertEquals("跳过(" + bean.getTimer() / 1000 + "秒)", skip.getText().toString());
        ImageView ad = splash.findViewById(R.id.img_bg);
        AppTestSupport.waitFor("the local picture shown", () -> ad.getDrawable() != null);
        AppTestSupport.waitFor("the view reported", () -> Backend.adViews("7", bean.getId()) == views + 1);
    }

    @Test
    public void aFailedDownloadKeepsTheStartPageStoredBefore() throws Exception {
        LoadingBean before = new LoadingBean();
        before.setId("old");
        before.setFilePath("/kept.png");
        before.setTimer(4000);
        new ObjectStore(app).saveObject(before, "picture");

        LoadingBean missing = new LoadingBean();
        missing.setId("9");
        missing.setFilePath(com.ixretor.phoneapp.config.ApiUrls.baseUrl + "pic/none.jpg");
        StartPageService service = Robolectric.buildService(StartPageService.class,
                new Intent(app, StartPageService.class).putExtra("loadingBean", missing)).create().startCommand(0, 1).get();
        // Waiting until the service stops itself makes sure the download attempt is over before
        // the stored bean is read.
        AppTestSupport.waitFor("the service stops", () -> shadowOf(service).isStoppedBySelf());
        assertEquals("old", stored().getId());
        assertEquals("/kept.png", stored().getFilePath());
        // Besides keeping the old bean, the failed download must leave no file named for the new
        // id.
        assertFalse(new File(app.getFilesDir(), "startpage_9").exists());
    }
}
