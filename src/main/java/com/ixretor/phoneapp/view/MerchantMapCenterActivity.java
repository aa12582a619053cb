/*
 * Shows the merchants passed in the intent extra "data" as draggable azure markers on an AMap 2D
 * map, with a custom info window giving each merchant's name and registered address. onCreate
 * forwards the lifecycle to the MapView, then initMap gets the map once, registers this activity
 * as the drag, load, info-window-click and info-window adapter listener, and adds one marker per
 * merchant. When loading ends, onMapLoaded moves the camera onto the merchants' points and zooms
 * in, while drag callbacks write the marker's state into the title bar.
 */
package com.ixretor.phoneapp.view;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.util.DebugLog;

import java.util.ArrayList;

//商家位置
public class MerchantMapCenterActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerDragListener {

    /**
     * Obtained once from mapView in initMap and null until then.
     */
    private com.amap.api.maps2d.AMap aMap;
    private com.amap.api.maps2d.MapView mapView;
    private TextView backButton;
    private TextView titleView;
    private ArrayList<MerchantBean> merchants;
    /**
     * Holds each marker created by addMarkers, in the same order as merchants.
     */
    private ArrayList<Marker> markers = new ArrayList<>();

    /**
     * Fills an inflated info window from the marker. The title, which addMarkers sets to the
     * merchant name, goes into R.id.title at size 15, and the snippet, set to the registered
     * address, goes into R.id.snippet at size 20. A null value gives that view empty text. Both
     * adapter callbacks call this, so both layouts need those two ids.
     */
    public void renderInfoWindow(Marker marker, View v) {
        String title = marker.getTitle();
        TextView titleUi = ((TextView) v.findViewById(R.id.title));
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);
        } else {
            titleUi.setText("");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) v.findViewById(R.id.snippet));
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetUi.setTextSize(20);
            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }
    }

    //实现自定义的infowindow
    @Override
    public View getInfoContents(Marker marker) {
        // The layout is inflated afresh with no parent on every call, so each showing gets its own
        // views.
        View infoContent = getLayoutInflater().inflate(
                R.layout.custom_info_contents, null);

        renderInfoWindow(marker, infoContent);
        return infoContent;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(
                R.layout.custom_info_window, null);

        renderInfoWindow(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapLoaded() {
        // Each pass builds bounds around one merchant point and moves the camera there with 10
        // pixels of padding, so with several merchants the camera ends on the last one; with none,
        // only the zoom below runs. getMapY gives the latitude and getMapX the longitude, as in
        // addMarkers.
        for (int i = 0; i < merchants.size(); i++) {
            LatLng start = new LatLng(
                    Float.valueOf(merchants.get(i).getMapY()), Float.valueOf(merchants.get(i).getMapX()));

            // 设置地图中心点
            LatLngBounds bounds = new LatLngBounds.Builder().include(start)
                    .build();
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
        }
        // 设置地图级别
        aMap.animateCamera(CameraUpdateFactory.zoomTo(18));
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // During a drag the title bar shows the marker's title followed by its live latitude and
        // longitude, replacing the "商家位置" heading set in onCreate; the start and end callbacks
        // also overwrite it.
        String curDragText = marker.getTitle() + "拖动时当前位置:(lat,lng)\n"
                + "(" + marker.getPosition().latitude + ","
                + marker.getPosition().longitude + ")";
        titleView.setText(curDragText);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        titleView.setText(marker.getTitle() + "停止拖动");
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        titleView.setText(marker.getTitle() + "开始拖动");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantmap);

        // Unchecked cast of the serialized extra; addMarkers and onMapLoaded both iterate it, so
        // the extra has to be present.
        merchants = (ArrayList<MerchantBean>) getIntent().getSerializableExtra("data");

        backButton = (TextView) findViewById(R.id.back_tv);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView receives the activity lifecycle: onCreate is forwarded here before initMap
        // calls getMap, and onResume, onPause, onSaveInstanceState and onDestroy below forward the
        // rest.
        mapView.onCreate(savedInstanceState);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("商家位置");

        // backClickListener is a field initializer, so it already exists here even though it is
        // declared at the end of the class.
        backButton.setOnClickListener(backClickListener);

        initMap();
    }


    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The null check runs setup once per instance, so listeners and markers are not added
        // twice.
        if (aMap == null) {
            aMap = mapView.getMap();


            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                    // A map tap calls hideInfoWindow on each marker AMap reports as on screen;
                    // that list is fetched again for every index.
                    for (int i = 0; i < aMap.getMapScreenMarkers().size(); i++) {
                        aMap.getMapScreenMarkers().get(i).hideInfoWindow();
                    }
                }
            });

            setMapListeners();
        }
    }

    private void setMapListeners() {
        aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        // 设置点击infowindow事件监听器
        aMap.setOnInfoWindowClickListener(this);

        // 设置自定义InfoWindow样式
        aMap.setInfoWindowAdapter(this);

        // 添加可拖拽的marker
        addMarkers();

    }

    /**
     * 为每个商家添加一个Marker
     */
    private void addMarkers() {

        for (int i = 0; i < merchants.size(); i++) {
            DebugLog.logError(Float.valueOf(merchants.get(i).getMapX()) + "    " + Float.valueOf(merchants.get(i).getMapY()));

            // Anchor 0.5,0.5 centers the icon on the point.
            MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f)
                    .position(new LatLng(Float.valueOf(merchants.get(i).getMapY()), Float.valueOf(merchants.get(i).getMapX())))
                    .title(merchants.get(i).getName())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                    .snippet(merchants.get(i).getRegisterAddress()).draggable(true);
            // Each merchant's name and registered address become the marker's title and snippet,
            // which renderInfoWindow later reads.
            Marker marker = aMap.addMarker(markerOptions);
            markers.add(marker);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backButton == v) {
                // Finishes only when the click came from backButton.
                finish();
            }
        }
    };
}
