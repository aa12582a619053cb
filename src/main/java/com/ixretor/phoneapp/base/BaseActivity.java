/*
 * Gives every screen a common base for HTTP calls and lifecycle bookkeeping with AppApplication.
 * Requests are built here, tagged with the activity's class name and added to the shared Volley
 * queue, so onDestroy can cancel whatever this activity left pending. httpGet and httpPost append
 * common parameters (a device-derived UUID, a timestamp, the version code and the stored
 * mapX/mapY), while getUrl and requestJson send only what the caller gives. Create, resume and
 * destroy keep AppApplication's activity stack and currentActivity current, and pause/resume feed
 * Umeng analytics.
 */
package com.ixretor.phoneapp.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.net.GetRequest;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.net.JsonRequest;
import com.ixretor.phoneapp.net.RequestParams;
import com.ixretor.phoneapp.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class BaseActivity extends AppCompatActivity {

	protected PrefsStore prefs;
	protected String tag = this.getClass().getSimpleName();

	/**
	 * The tag matches the cancelAll call in onDestroy; both use getLocalClassName.
	 */
	private <T> void addToRequestQueue(Request<T> req) {
		req.setTag(this.getLocalClassName());
		((AppApplication) getApplication()).getRequestQueue().add(req);
	}

	/**
	 * Shows a non-cancelable indeterminate progress dialog and hands it to the callback through
	 * setLoadingDialog; the default text is used when content is empty.
	 */
	private void showLoadingDialog(HttpCallback callback, String title, String content){
		Builder mBuilder = new Builder(this);
		String contentStr = "加载中...";
		if (!TextUtils.isEmpty(content))
			contentStr = content;
		mBuilder.widgetColor(Color.parseColor("#47A5FF"));
		mBuilder.title(title);
		mBuilder.content(contentStr);
		mBuilder.progress(true, 0);
		mBuilder.cancelable(false);

		MaterialDialog mMaterialDialog = mBuilder.build();
		callback.setLoadingDialog(mMaterialDialog);
		mMaterialDialog.show();
	}

	/**
	 * 获取设备唯一id
	 */
	private String getDeviceUuid(){
		// Derives a stable id from the device id, SIM serial and ANDROID_ID; "" + null yields
		// "null", so missing values still hash consistently.
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// The high 64 bits are the ANDROID_ID hash; the low bits combine the device-id hash
		// shifted 32 with the serial hash, whose sign extension can set all upper 32 bits when
		// negative.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		Log.d("debug", "uuid=" + uniqueId);
		return uniqueId;
	}

	/**
	 * 获取url(get)
	 * @param url
	 * @param params
	 * @param showProgressDialog
	 * @param callback
	 */
	public String httpGet(String url, HashMap<String, String> params,
			boolean showProgressDialog, HttpCallback<?> callback, String title, String contentLoading, boolean showLoadingDialog) {

		if (showLoadingDialog)
			showLoadingDialog(callback, title, contentLoading);

		// A caller's map is modified in place with the common keys below; only a null map gets a
		// fresh one.
		if (params == null)
			params = new HashMap<>();
		// 公用参数
		params.put("uuid", getDeviceUuid());
        // The same derived id is sent under both "uuid" and "machineId".
        params.put("machineId", getDeviceUuid());
		params.put("t", "" + System.currentTimeMillis());
		params.put("version",getVersionCode() + "");
		PrefsStore store = new PrefsStore(BaseActivity.this);
		// Coordinates come from the keys AppApplication's listener writes; a missing value becomes
		// "", which buildQueryString then drops.
		Object mapX = store.get("mapX");
		if(mapX != null){
			params.put("mapX", "" + store.get("mapX"));
		}else{
			params.put("mapX", "");
		}
		Object mapY = store.get("mapY");
		if(mapY != null){
			params.put("mapY", "" + store.get("mapY"));
		}else{
			params.put("mapY", "");
		}

		// The query string comes from buildQueryString; values are appended as-is.
		String requestUrl = url + "?" + buildQueryString(params);
        DebugLog.logError("CallBack url:" + requestUrl);

        GetRequest request = new GetRequest(requestUrl, callback);
		addToRequestQueue(request);

		return requestUrl;
	}

	/**
	 * Joins entries in HashMap order as key=value; an entry with an empty or null value adds no
	 * pair but still adds its "&". Example: a=1, b="", c=3 in that order gives "a=1&&c=3".
	 */
	protected String buildQueryString(Map<String, String> params) {
		if (params == null) {
			return "";
		}
		
		StringBuilder queryString = new StringBuilder();

		for (Map.Entry<String, String> entry : params.entrySet()) {

			if (queryString.length() > 0) {
				queryString.append("&");
			}
			if(!TextUtils.isEmpty(entry.getValue())){
				queryString.append(entry.getKey()).append("=")
						.append(entry.getValue());
			}
		}
		return queryString.toString();
	}

	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg))
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提交json数据
	 * @param url
	 * @param params
	 * @param showProgressDialog
	 * @param callback
	 */
	public void requestJson(String url, RequestParams params,
			boolean showProgressDialog, HttpCallback<?> callback,
			String title, String contentLoading, boolean showLoadingDialog){

		if (showLoadingDialog)
			showLoadingDialog(callback, title, contentLoading);

		if (params == null)
			params = new RequestParams();

		JsonRequest request = new JsonRequest(url, params, callback);
		// Allows 360000 ms per attempt with one retry, for slow JSON submissions.
		request.setRetryPolicy(new DefaultRetryPolicy(360000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		addToRequestQueue(request);

	}

	/**
	 * Same as httpGet but without the common parameters or coordinates.
	 */
	public String getUrl(String url, HashMap<String, String> params,
			boolean showProgressDialog, HttpCallback<?> callback, String title, String contentLoading, boolean showLoadingDialog) {
		
		if (showLoadingDialog)
			showLoadingDialog(callback, title, contentLoading);
		
		if (params == null){
			params = new HashMap<String, String>();
		}
		
		String requestUrl = url + "?" + buildQueryString(params);
		GetRequest request = new GetRequest(requestUrl, callback);
		addToRequestQueue(request);
		
		return requestUrl;
	}

	/**
	 * Adds the same common parameters as httpGet; the log lines run before mapX/mapY are added, so
	 * they don't show them.
	 */
	public void httpPost(String url, HashMap<String, String> params,
			boolean showProgressDialog, HttpCallback<?> callback, String title, String contentLoading, boolean showLoadingDialog) {
		if (showLoadingDialog)
			showLoadingDialog(callback, title, contentLoading);

		if (params == null)
			params = new HashMap<String, String>();
		
		// 公用参数
		params.put("uuid", getDeviceUuid());
        params.put("machineId", getDeviceUuid());
		params.put("t", "" + System.currentTimeMillis());
		params.put("version",getVersionCode() + "");
		Log.d("TAG", "修改密码：时间戳"+System.currentTimeMillis() + "版本号" + getVersionCode() );
        DebugLog.logError("CallBack url:" + url);
        DebugLog.logError("params url:" + params);


		PrefsStore store = new PrefsStore(BaseActivity.this);
		Object mapX = store.get("mapX");
		if(mapX != null){
			params.put("mapX", "" + store.get("mapX"));
		}else{
			params.put("mapX", "");
		}
		Object mapY = store.get("mapY");
		if(mapY != null){
			params.put("mapY", "" + store.get("mapY"));
		}else{
			params.put("mapY", "");
		}

		// The map goes to a GetRequest constructor that takes params, with an empty header map
		// set.
		GetRequest request = new GetRequest(url, params, callback);
		request.setHeaders(new HashMap<String, String>());
		addToRequestQueue(request);

	}


	/*
	 * 获取versionCode
	 */
	public int getVersionCode() {
		// Falls back to 1 if the lookup fails, unlike AppApplication.getVersionCode's -1.
		int versionCode = 1;
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager
					.getPackageInfo(this.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
            DebugLog.logError(e.getMessage());

		}
		return versionCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The window feature is requested before super.onCreate and before any content is set, and
		// the activity registers itself before subclasses run.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((AppApplication) getApplication()).addActivity(this);
		prefs = new PrefsStore(this);
		super.onCreate(savedInstanceState);
		((AppApplication) getApplication()).setCurrentActivity(this);
	}

	/**
	 * Pending requests tagged for this activity are cancelled before it leaves AppApplication's
	 * stack.
	 */
	@Override
	protected void onDestroy() {
		((AppApplication) getApplication()).getRequestQueue().cancelAll(
				this.getLocalClassName());
		((AppApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Reclaims currentActivity on return, so update dialogs and the version request use the
	 * visible screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((AppApplication) getApplication()).setCurrentActivity(this);
		MobclickAgent.onResume(this);
	}

}
