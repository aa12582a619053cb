/*
 * Tests MerchantMapActivity and MerchantMapCenterActivity. AppTestSupport feeds the device a GPS
 * position, and the shifted position the screen stores in PrefsStore as latX and lngY is checked.
 * The screen is drawn so the map loads, after which markers, the camera target and info windows
 * are checked. Tapping an info window opens the merchant detail. A map closed before a position
 * arrives stores nothing, and one opened with a stored position and no new reading centres on the
 * stored one.
 */
package com.ixretor.phoneapp;

import static com.ixretor.phoneapp.MerchantDetailTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.view.MerchantDetailActivity;
import com.ixretor.phoneapp.view.MerchantMapActivity;
import com.ixretor.phoneapp.view.MerchantMapCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/** The merchants map with the device position, and the map centred on one merchant. */
@RunWith(RobolectricTestRunner.class)
public class MerchantMapTest {

    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
    }

    /**
     * Advances the main looper's clock, running tasks that fall due in that span, such as delayed
     * location or map callbacks.
     */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static MerchantBean merchant(String id, String name, String address, String x, String y) {
        MerchantBean m = new MerchantBean();
        m.setId(id);
        m.setName(name);
        m.setRegisterAddress(address);
        m.setMapX(x);
        m.setMapY(y);
        return m;
    }

    /**
     * Merchants travel as a serializable ArrayList under "data".
     */
    static Activity map(ArrayList<MerchantBean> merchants) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantMapActivity.class).putExtra("data", merchants);
        return Robolectric.buildActivity(MerchantMapActivity.class, intent).setup().get();
    }

    /** Draws the screen as the device would; the map reports itself loaded once drawn. */
    static AMap drawn(Activity a) {
        View decor = a.getWindow().getDecorView();
        // The bitmap matches the decor's laid-out size. The two idle seconds let the map's load
        // callbacks run.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idleFor(2);
        return ((MapView) a.findViewById(R.id.map)).getMap();
    }

    static Marker marker(AMap map, String title) {
        // Matching a null title finds an untitled marker; the tests use this to find the device
        // marker.
        for (Marker m : map.getMapScreenMarkers()) {
            if (title == null ? m.getTitle() == null : title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    static void near(double expected, double actual) {
        // Tolerance of 0.0005 degrees on either coordinate.
        assertEquals(expected, actual, 0.0005);
    }

    @Test
    public void mapMarksTheMerchantsAndTheDeviceAndAnInfoWindowTapOpensTheDetail() throws Exception {
        ArrayList<MerchantBean> merchants = new ArrayList<>();
        merchants.add(merchant("101", "老街火锅", "崇安寺步行街1号", "120.3046", "31.5792"));
        merchants.add(merchant("106", "星光咖啡", "崇安寺公花园3号", "120.3040", "31.5796"));
        Activity a = map(merchants);
        // a GPS fix that AMap shifts (GCJ-02) to about 31.5792, 120.3046
        AppTestSupport.simulateGpsFix(31.5811, 120.3000);
        PrefsStore prefs = new PrefsStore(a);
        // Each poll advances the clock a second, until the screen stores a latitude.
        AppTestSupport.waitFor("a fix", () -> {
            idleFor(1);
            return prefs.get("latX") != null;
        });
        near(31.5792, Double.parseDouble((String) prefs.get("latX")));
        near(120.3046, Double.parseDouble((String) prefs.get("lngY")));

        AMap map = drawn(a);
        // The device marker carries no title and sits at the same shifted position that was
        // stored.
        LatLng device = marker(map, null).getPosition();
        near(31.5792, device.latitude);
        near(120.3046, device.longitude);
        Marker shop = marker(map, "星光咖啡");
        assertTrue(marker(map, "老街火锅") != null && shop != null);
        shop.showInfoWindow();
        idleFor(1);
        MapView view = a.findViewById(R.id.map);
        assertTrue(AppTestSupport.visibleTexts(view).containsAll(java.util.Arrays.asList("星光咖啡", "崇安寺公花园3号")));

        View window = a.getWindow().getDecorView().getRootView();
        ArrayList<View> found = new ArrayList<>();
        window.findViewsWithText(found, "崇安寺公花园3号", View.FIND_VIEWS_WITH_TEXT);
        int[] at = new int[2], origin = new int[2];
        found.get(0).getLocationInWindow(at);
        view.getLocationInWindow(origin);
        // Touch coordinates are relative to the map view, so the address text's window position is
        // offset by the map's and moved 2 pixels inside.
        float x = at[0] - origin[0] + 2, y = at[1] - origin[1] + 2;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point form a tap on the info window. The tap opens
        // merchant 106's detail.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(1);
        Intent detail = next();
        assertEquals(MerchantDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("106", detail.getStringExtra("id"));
    }

    @Test
    public void aMapClosedBeforeAFixLocatesNoMore() throws Exception {
        ArrayList<MerchantBean> merchants = new ArrayList<>();
        merchants.add(merchant("101", "老街火锅", "崇安寺步行街1号", "120.3046", "31.5792"));
        Robolectric.buildActivity(MerchantMapActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MerchantMapActivity.class).putExtra("data", merchants)).setup().pause().stop().destroy();
        AppTestSupport.simulateGpsFix(31.5811, 120.3000);
        // Eight rounds of clock advance and real sleep give any background location work time to
        // deliver. Nothing may be stored after the screen was destroyed.
        for (int i = 0; i < 8; i++) {
            idleFor(1);
            Thread.sleep(500);
        }
        assertNull(new PrefsStore(RuntimeEnvironment.getApplication()).get("latX"));
    }

    @Test
    public void theDetailAddressOpensAMapCentredOnTheShop() throws Exception {
        Activity detail = MerchantDetailTest.detail("101");
        detail.findViewById(R.id.mercha_txt_address).performClick();
        Activity a = AppTestSupport.followStartedActivity(next());
        assertTrue(a instanceof MerchantMapCenterActivity);
        AMap map = drawn(a);
        near(31.5792, map.getCameraPosition().target.latitude);
        near(120.3046, map.getCameraPosition().target.longitude);
        // The centred map opens at zoom 18 on the shop's coordinates.
        assertEquals(18f, map.getCameraPosition().zoom, 0.01);
        marker(map, "老街火锅").showInfoWindow();
        idleFor(1);
        assertTrue(AppTestSupport.visibleTexts(a.findViewById(R.id.map)).contains("崇安寺步行街1号"));
    }

    @Test
    public void withoutAFixNothingIsStoredAndAStoredPositionCentresTheMapWhenItLoads() throws Exception {
        PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
        // A position stored before the screen opens. With no new reading, it must stay and be used
        // as the map centre.
        prefs.put("latX", "31.5405");
        prefs.put("lngY", "120.2702");
        ArrayList<MerchantBean> merchants = new ArrayList<>();
        merchants.add(merchant("105", "汉堡快餐", "万达广场一楼105号", "120.2702", "31.5405"));
        Activity a = map(merchants);
        idleFor(5);
        assertEquals("31.5405", prefs.get("latX"));
        AMap map = drawn(a);
        near(31.5405, map.getCameraPosition().target.latitude);
        near(120.2702, map.getCameraPosition().target.longitude);
        assertTrue(marker(map, "汉堡快餐") != null);
        // No reading means no untitled device marker, only the shop's.
        assertNull(marker(map, null));
    }
}
