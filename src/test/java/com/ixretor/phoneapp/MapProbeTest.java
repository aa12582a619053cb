package com.ixretor.phoneapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.view.MerchantMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapProbeTest {
    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getName() + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "") + " click=" + v.hasOnClickListeners());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void probe() throws Exception {
        AppTestSupport.grantPermissions();
        ArrayList<MerchantBean> ms = new ArrayList<>();
        MerchantBean m = new MerchantBean(); m.setId("101"); m.setName("老街火锅"); m.setRegisterAddress("崇安寺步行街1号"); m.setMapX("120.3046"); m.setMapY("31.5792"); ms.add(m);
        m = new MerchantBean(); m.setId("102"); m.setName("川味小馆"); m.setRegisterAddress("南长街22号"); m.setMapX("120.3101"); m.setMapY("31.5604"); ms.add(m);
        Activity a = Robolectric.buildActivity(MerchantMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), MerchantMapActivity.class).putExtra("data", ms)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
        System.out.println("PROBE markers " + map.getMapScreenMarkers().size());
        for (Marker k : map.getMapScreenMarkers()) System.out.println("PROBE marker " + k.getTitle() + " " + k.getSnippet() + " " + k.getPosition());
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.5811); l.setLongitude(120.3000); l.setAccuracy(5); l.setTime(System.currentTimeMillis()); l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(100); }
        View decor = a.getWindow().getDecorView();
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bm));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("PROBE camera " + map.getCameraPosition());
        for (Marker k : map.getMapScreenMarkers()) System.out.println("PROBE marker " + k.getTitle() + " " + k.getSnippet() + " " + k.getPosition());
        Marker k = null; for (Marker x : map.getMapScreenMarkers()) if ("老街火锅".equals(x.getTitle())) k = x;
        k.showInfoWindow();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PROBE shown " + k.isInfoWindowShown());
        dump(a.getWindow().getDecorView(), "PROBE ");
        View mv = a.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        mv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 162, 120, 0));
        mv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 162, 120, 0));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("PROBE started " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        System.out.println("PROBE prefs " + a.getSharedPreferences("daxiao", 0).getAll());
        System.out.println("PROBE markers " + map.getMapScreenMarkers().size());
    }
}
