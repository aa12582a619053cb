/*
 * Exercises the web page screen XieyiActivity and the About screen. Each of the More tab's four
 * rows starts XieyiActivity, and the test follows every intent, reads the title and the URL the
 * WebView last loaded, fetches that URL over HTTP, and presses back. A second test calls the
 * page's WebViewClient and DownloadListener directly to check which links hand off to other apps,
 * which stay in the page, and which downloads start APKTOupdateDownService.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixretor.phoneapp.util.APKTOupdateDownService;
import com.ixretor.phoneapp.view.AboutActivity;
import com.ixretor.phoneapp.view.MainActivity;
import com.ixretor.phoneapp.view.XieyiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** The web pages of the More tab (XieyiActivity) and the static About page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private Application app;

    @Before
    public void grant() throws Exception {
        app = AppTestSupport.grantPermissions();
    }

    @Test
    public void moreRowsOpenTheirPagesWithTitles() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The three arrays are parallel: index i pairs a row with its expected title and page
        // file.
        int[] rows = {R.id.mine_aboutus, R.id.mine_jiameng, R.id.mine_xieyi, R.id.mine_ruzhu};
        String[] titles = {"关于我们", "如何加盟", "服务协议", "我要入驻"};
        String[] pages = {"aboutus.html", "join.html", "agreement.html", "settled.html"};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(XieyiActivity.class.getName(), next.getComponent().getClassName());
            Activity page = AppTestSupport.followStartedActivity(next);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.title)).getText().toString());
            String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(url, url.endsWith("/" + pages[i]));
            // A real connection checks the loaded address is served as HTML by the test server,
            // not just well formed.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(url, 200, c.getResponseCode());
            assertTrue(c.getContentType().startsWith("text/html"));
            c.disconnect();
            page.findViewById(R.id.back_tv).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void pageLinksOpenOtherAppsAndApkDownloadsStartTheDownloader() throws Exception {
        Activity page = Robolectric.buildActivity(XieyiActivity.class,
                new Intent(app, XieyiActivity.class).putExtra("title", "如何加盟").putExtra("url", "http://127.0.0.1:1/join.html")).setup().get();
        WebView web = page.findViewById(R.id.webView);

        // true means the client handled the tel: link itself, here by starting a VIEW intent with
        // the same URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:051012345678"));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:051012345678", call.getDataString());
        // false leaves ordinary web links to load inside the WebView, so no activity is started.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://127.0.0.1:1/next.html"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Empties the started-service queue so the checks below see only services the downloads
        // start.
        while (shadowOf(app).getNextStartedService() != null) {
            // the location service the application started
        }
        // A zip download starts nothing; only the apk download below starts the downloader, with
        // its address and the app name, and shows a toast.
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:1/file.zip", "", "", "application/zip", 10);
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:1/shop.apk", "", "", "application/vnd.android.package-archive", 10);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(APKTOupdateDownService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/shop.apk", download.getStringExtra("address"));
        assertEquals(app.getString(R.string.AppName), download.getStringExtra("app_name"));
        assertEquals("无锡通商铺版正在下载...", ShadowToast.getTextOfLatestToast());

        // a link of an app that is not installed: the page stays, nothing opens
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aboutShowsItsStaticPage() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The About screen's visible texts are exactly its title and the app name, in that order.
        assertEquals("[关于我们, " + app.getString(R.string.app_name) + "]",
                AppTestSupport.visibleTexts(about.getWindow().getDecorView()).toString());
    }
}
