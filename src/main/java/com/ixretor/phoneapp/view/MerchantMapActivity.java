/*
 * Shows the merchants from the "data" extra as draggable markers on an AMap 2D map and locates the
 * user. onCreate passes savedInstanceState to mapView before initMap gets the map. initMap then
 * registers this activity for map, marker and info-window events and adds one marker per merchant,
 * in the same order as merchants, so a click on an info window maps back to a merchant id.
 * onMapLoaded centers on the last position saved in PrefsStore. The location listener saves each
 * new fix there, moves the camera and adds a position marker. The activity forwards its lifecycle
 * calls to mapView.
 */
package com.ixretor.phoneapp.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MerchantMapActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnMarkerDragListener {

    private MapView mapView;

    private TextView backView;

    private TextView titleView;

    private AMap aMap;

    private ArrayList<MerchantBean> merchants;

    /**
     * markers.get(i) belongs to merchants.get(i); onInfoWindowClick relies on this pairing by
     * index.
     */
    private ArrayList<Marker> markers = new ArrayList<>();

    private AMapLocationClient locationClient;

    public AMapLocationClientOption locationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantmap);
        merchants = (ArrayList<MerchantBean>) getIntent().getSerializableExtra("data");
        backView = findViewById(R.id.back_tv);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        titleView = findViewById(R.id.title);
        titleView.setText("商家地图");
        backView.setOnClickListener(backClickListener);
        // initMap must run before startLocation, because the location listener uses aMap to move
        // the camera and add a marker.
        initMap();
        startLocation();
    }

    /**
     * Starts high-accuracy location every 2000 ms. The listener stops it after the first
     * successful fix, so failed attempts keep repeating until the screen is destroyed.
     */
    private void startLocation() {
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(locationListener);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(2000);
        locationClient.setLocationOption(locationOption);
        mapView.getMap().getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，非必需设置。
        locationClient.startLocation();// 启动定位
    }

    private void initMap() {
        // aMap is assigned only here, so a second call registers no listeners or markers again.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Tapping empty map hides the info window of every marker on screen, which
                    // closes any open one.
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
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
        addMarkers();
    }

    private void addMarkers() {
        // The coordinates are parsed from strings, with mapY as latitude and mapX as longitude.
        // For example, mapX "116.4" and mapY "39.9" place the marker at latitude 39.9 and
        // longitude 116.4.
        for (int i = 0; i < merchants.size(); i++) {
            DebugLog.logError(Float.valueOf(merchants.get(i).getMapX()) + "    " + Float.valueOf(merchants.get(i).getMapY()));
            MarkerOptions markerOption = new MarkerOptions().anchor(0.5f, 0.5f)
                    .position(new LatLng(Float.valueOf(merchants.get(i).getMapY()), Float.valueOf(merchants.get(i).getMapX()))).title(merchants.get(i).getName())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).snippet(merchants.get(i).getRegisterAddress()).draggable(true);
            Marker mark = aMap.addMarker(markerOption);
            markers.add(mark);
        }
    }

    /**
     * Writes the marker's title at 15 sp and its snippet at 20 sp into the given view, and uses
     * empty text when either is null.
     */
    public void renderInfoWindow(Marker marker, View view) {
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetUi.setTextSize(20);
            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A new layout is inflated on each call and filled by renderInfoWindow, as in
        // getInfoWindow.
        View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        renderInfoWindow(marker, infoContent);
        return infoContent;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        renderInfoWindow(marker, infoWindow);
        return infoWindow;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases the location client along with the map when the screen is destroyed.
        locationClient.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backView == v) {
                finish();
            }
        }
    };

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The position marker from the location listener is not in markers, so a click on its info
        // window opens nothing.
        if (markers.contains(marker)) {
            int i = markers.indexOf(marker);
            startActivity(new Intent(MerchantMapActivity.this, MerchantDetailActivity.class).putExtra("id", merchants.get(i).getId()));
        }
    }

    @Override
    public void onMapLoaded() {
        PrefsStore ps = new PrefsStore(MerchantMapActivity.this);
        // Only latX is checked; the listener always writes latX and lngY together.
        if (ps.get("latX") != null) {
            LatLng latLng = new LatLng(Double.valueOf((String) ps.get("latX")), Double.valueOf((String) ps.get("lngY")));
            LatLngBounds bounds = new LatLngBounds.Builder().include(latLng).build();
            // Bounds built around a single point, followed by a zoom to level 18, center the
            // camera closely on that position.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 5));
            aMap.animateCamera(CameraUpdateFactory.zoomTo(18));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click to the map's default marker handling.
        return false;
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // While a marker is dragged, the screen title shows its live latitude and longitude.
        String curDes = marker.getTitle() + "拖动时当前位置:(lat,lng)\n(" + marker.getPosition().latitude + "," + marker.getPosition().longitude + ")";
        titleView.setText(curDes);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        titleView.setText(marker.getTitle() + "停止拖动");
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        titleView.setText(marker.getTitle() + "开始拖动");
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Fixes that are null or carry an error code are only logged and leave the map
                // unchanged.
                if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //可在其中解析amapLocation获取相应内容。
                    // 定位类型
                    String locatype = amapLocation.getLocationType() + "";
                    // 纬度
                    String lat = amapLocation.getLatitude() + "";
                    // 经度
                    String lon = amapLocation.getLongitude() + "";
                    // 精度信息
                    String acc = amapLocation.getAccuracy() + "";
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
                    String date = df.format(new Date(amapLocation.getTime()));
                    PrefsStore ps = new PrefsStore(MerchantMapActivity.this);
                    // The coordinates are stored as strings so that onMapLoaded can parse them
                    // back with Double.valueOf the next time the map opens.
                    ps.put("latX", amapLocation.getLatitude() + "");
                    ps.put("lngY", amapLocation.getLongitude() + "");
                    LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    LatLngBounds bounds = new LatLngBounds.Builder().include(latLng).build();
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                    aMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                    // The position marker has no title or snippet and is not added to markers.
                    aMap.addMarker(new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.marker_gps_no_sharing2d))).draggable(true));
                    locationClient.stopLocation();
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };
    /**
     * 在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，保存地图当前的状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
