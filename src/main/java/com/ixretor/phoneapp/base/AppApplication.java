/*
 * Serves as the app-wide singleton: it tracks live activities, shares one Volley request queue,
 * runs AMap location updates and drives the version-update prompt. BaseActivity registers itself
 * here on create and resume and unregisters on destroy, so currentActivity is the context used for
 * update dialogs and the version request. Location results flow from locationListener into
 * PrefsStore keys "mapX"/"mapY"/"maploc" and private fields, which getLocationParams and
 * BaseActivity's request builders then read. The version check runs requestVersionInfo, then
 * checkVersionUpdate, then showUpdateDialog.
 */
package com.ixretor.phoneapp.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.bean.VersionBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.config.ProcessUtil;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.util.APKTOupdateDownService;
import com.ixretor.phoneapp.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class AppApplication extends Application {

	private static AppApplication instance;
	/**
	 * Activities pushed by BaseActivity.onCreate and removed in removeActivity;
	 * finishAllActivities walks it.
	 */
	private Stack<Activity> activityStack = new Stack<Activity>();
	/**
	 * Set on each BaseActivity create and resume, cleared when that same activity is destroyed; it
	 * may be null between activities.
	 */
	public BaseActivity currentActivity;
	private RequestQueue requestQueue;
	/**
	 * Counts failed fixes over the object's life; nothing here resets it, not even a successful
	 * fix.
	 */
	private int locateFailCount;

	public AMapLocationClient locationClient = null;
	public AMapLocationClientOption locationOption = null;
	/**
	 * Runs for every AMap callback; a null location is ignored entirely, including the observer
	 * notification below.
	 */
	public AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (null != location) {
				if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
					// 获取位置信息
					Double geoLat = location.getLatitude();
					Double geoLng = location.getLongitude();
					location.getAccuracy();
					location.getLocationType();
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = new Date(location.getTime());
					df.format(date);
					location.getAddress();

					location.getCountry();
					location.getProvince();
					location.getCity();
					location.getDistrict();
					location.getStreet();
					location.getStreetNum();
					location.getCityCode();
					location.getAdCode();

					// Persists longitude as mapX and latitude as mapY, the keys BaseActivity
					// appends to every httpGet and httpPost.
					PrefsStore store = new PrefsStore(AppApplication.this);
					store.put("mapX", geoLng + "");
					store.put("mapY", geoLat + "");
					store.put("maploc", location.getAddress());

					// Cached for getLocationParams, which reads these fields rather than waiting
					// for a new fix.
					locationAddress = location.getAddress();
					locationLongitude = location.getLongitude() + "";
					locationLatitude = location.getLatitude() + "";

					Log.e("AmapError", location.getLatitude() + "   "
							+ location.getLongitude() + "location Error, ErrCode:"
							+ location.getErrorCode() + ", errInfo:"
							+ location.getErrorInfo() + location.getLatitude()
							+ location.getAddress());
					// Stops after the first good fix, so continuous updates end until
					// startLocation is called again.
					stopLocation();
				} else {
					Log.e("AmapError", "location Error, ErrCode:"
							+ location.getErrorCode() + ", errInfo:"
							+ location.getErrorInfo());
					// 定位失败时写入默认坐标
					PrefsStore store = new PrefsStore(AppApplication.this);
					// On any failure, fixed fallback coordinates overwrite the stored ones and the
					// stored address is set to null.
					store.put("mapX", "120.29572");
					store.put("mapY", "31.587364");
					store.put("maploc", null);

					// The check precedes the increment: failures 1 to 6 see counts 0 to 5, and the
					// seventh sees 6 and stops updates.
					if(locateFailCount > 5){
						stopLocation();
					}
					locateFailCount++;
				}

				// Observers hear about both successful and failed fixes; they must read the stored
				// values themselves.
				for(int i = 0; i < locationCallbacks.size(); i++){
					locationCallbacks.get(i).onLocationUpdated();
				}
			}
		}
	};

	private ArrayList<LocationObserver> locationCallbacks = new ArrayList<>();

	/**
	 * Empty until the first successful fix, so early callers of getLocationParams get empty
	 * strings.
	 */
	private String locationAddress = "";
	private String locationLongitude = "";
	private String locationLatitude = "";

	public interface LocationObserver{
		void onLocationUpdated();
	}

	/**
	 * Builds the custom update dialog on currentActivity, so a BaseActivity must be current when
	 * this runs.
	 */
	private void showUpdateDialog(String content, String versionName,
				      final int versionCode, final String url) {
		final AlertDialog updateDialog = new AlertDialog.Builder(currentActivity)
				.create();
		LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(
				currentActivity).inflate(R.layout.dialog_update_version, null);
		TextView version_name = ((TextView) dialogLayout
				.findViewById(R.id.dialog_new_ver));
		version_name.setText("最新版本 : " + versionName);

		LinearLayout dialogContent = (LinearLayout) dialogLayout
				.findViewById(R.id.dialog_lin_update_content);
		TextView tv = new TextView(currentActivity);
		tv.setText(content);
		dialogContent.addView(tv);
		((LinearLayout) dialogLayout.findViewById(R.id.dialog_later_tip_update))
				.setVisibility(View.VISIBLE);

		((TextView) dialogLayout.findViewById(R.id.dialog_later_tips))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// "Later" stores this versionCode under "banben", which makes
						// checkVersionUpdate skip the prompt for this version from then on.
						PrefsStore prefsStore = new PrefsStore(
								currentActivity);
						prefsStore.put("banben", versionCode);
						updateDialog.dismiss();
					}
				});
		((TextView) dialogLayout.findViewById(R.id.dialog_tv_update))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						updateDialog.dismiss();
						// "Update" hands the download to APKTOupdateDownService with the app name
						// and the APK url as extras.
						Intent i = new Intent(getApplicationContext(),
								APKTOupdateDownService.class);
						i.putExtra("app_name", getApplicationContext()
								.getResources().getString(R.string.AppName));
						i.putExtra("address", url);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startService(i);

					}
				});

		// 显示对话框
		updateDialog.show();
		// Setting the window content after show() replaces the AlertDialog's own layout with the
		// inflated one.
		updateDialog.getWindow().setContentView(dialogLayout);

	}

	/**
	 * Continuous high-accuracy mode with address lookup and 2000 ms between fixes; it needs
	 * locationClient to exist first.
	 */
	private void configureLocationOption(){
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setNeedAddress(true);
		locationOption.setOnceLocation(false);
		locationOption.setWifiActiveScan(true);
		locationOption.setMockEnable(false);
		locationOption.setInterval(2000);

		//给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
	}

	public void exitApp() {
		finishAllActivities();
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Clearing currentActivity only when it is this activity keeps a newer current one from being
	 * lost.
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	public void setCurrentActivity(BaseActivity currentActivity) {
		this.currentActivity = currentActivity;
	}

	/**
	 * 检查软件更新
	 */
	public void checkVersionUpdate(VersionBean newVersion) {
		// 判断版本号是否需要更新
		if (newVersion.getVersionCode() > getVersionCode()) {
			// Prompts only when the server code exceeds the installed one and differs from the
			// "banben" code the user deferred. Example: installed 5, server 7, "banben" 7 gives no
			// dialog; a server code of 8 shows it again.
			try {
				// 获取已存储的版本号
				Object oldVersion = new PrefsStore(this).get("banben");
				if (oldVersion == null) {
					showUpdateDialog(newVersion.getVersionDesc(),
							newVersion.getVersionName(),
							newVersion.getVersionCode(), newVersion.getUrl());
				} else {
					// A stored value that is not an Integer throws here and is caught below, which
					// only logs.
					if (((Integer) oldVersion).intValue() != newVersion
							.getVersionCode()) {
						showUpdateDialog(newVersion.getVersionDesc(),
								newVersion.getVersionName(),
								newVersion.getVersionCode(), newVersion.getUrl());
					}
				}

			} catch (Exception e) {
                DebugLog.logError("每次检查都是最新的哦  Baouco ");

			}

		} else {
            DebugLog.logError("每次检查都是最新的哦");
		}
	}

	/**
	 * Only calls finish(); entries leave the stack later through removeActivity in
	 * BaseActivity.onDestroy.
	 */
	public void finishAllActivities() {
		for (Activity activity : activityStack) {
			if (activityStack != null) {
				activity.finish();
			}
		}
	}

	/**
	 * Double-checked creation so one queue is shared; BaseActivity tags requests per activity so
	 * they can be cancelled together.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			synchronized (this) {
				if (requestQueue == null) {
					requestQueue = Volley.newRequestQueue(getApplicationContext());
				}
			}
		}

		return requestQueue;
	}

	/**
	 * Starts or restarts location, but fills the map immediately from the cached fields, so it
	 * returns the previous fix, not the one just requested.
	 */
	public Map<String, String> getLocationParams(){
		Map<String, String> params = new HashMap<>();

		startLocation();

		params.put("str_location", locationAddress);
		params.put("str_mapX", locationLongitude);
		params.put("str_mapY", locationLatitude);

		return params;
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		// A client is built and configured only when none exists; otherwise the existing client is
		// restarted.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationClient.setLocationListener(locationListener);
			configureLocationOption();
		}

		locationClient.startLocation();
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if(locationClient != null) {
			locationClient.stopLocation();
		}
	}

	/**
	 * Fetches the latest version for this process name and passes a non-null result to
	 * checkVersionUpdate.
	 */
	public void requestVersionInfo() {

			// 1.获取当前版本信息
			HashMap<String, String> versionCondition = new HashMap<String, String>();
			// 2.提交版本信息
			versionCondition.put("type", "1");
			versionCondition.put("applicationId", ProcessUtil.getCurrentProcessName(this));
			// Goes through currentActivity.httpGet, so the common params are added and a current
			// BaseActivity is required.
			currentActivity.httpGet(ApiUrls.versionLastUrl, versionCondition, false,
					new HttpCallback<VersionBean>(currentActivity) {
						@Override
						public void onSuccess(VersionBean data,
								String info) {
							// 3.解析保存的版本信息
							// 3.1保存新版本号
							// 返回值data是java对象VersionBean
							if (data != null) {
								// Saves the server's version code under "shengji" before the
								// comparison, whether or not a prompt follows.
								new PrefsStore(
										getApplicationContext()).put("shengji",
										data.getVersionCode());
								checkVersionUpdate(data);
							}
						}

						@Override
						public void onFailure(String failInfo) {

						}
					}, null, null, false);
		}

		/* 获取versionCode */
	public int getVersionCode() {
		// Returns -1 if the package lookup fails, so any non-negative server code counts as newer.
		int versionCode = -1;
		try {
			String pkName = this.getApplicationContext().getPackageName();
			versionCode = this.getApplicationContext().getPackageManager()
					.getPackageInfo(pkName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionCode;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so the static reference exists once onCreate has started.
		instance = this;

		//初始化极光推送
		// 初始化 JPush
		com.orhanobut.logger.Logger.t("ccer").d("极光推送初始化");
		// JPush is initialised with debug mode on and registered with two fixed tags.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		Set<String> tags = new HashSet<String>();
		tags.add("wxtyh");
		tags.add("test");
		JPushInterface.setTags(this, tags, null);
		//高德地图定位
		locationClient = new AMapLocationClient(this);
		// This client gets the listener but no option, so startLocation finds it non-null and
		// never applies configureLocationOption.
		locationClient.setLocationListener(locationListener);
		locationClient.startLocation();

	}
}
