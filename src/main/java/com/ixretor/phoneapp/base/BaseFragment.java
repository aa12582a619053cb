/*
 * Base fragment that forwards HTTP calls and toasts to its host activity and prepares a PrefsStore
 * when attached.
 */
package com.ixretor.phoneapp.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.net.HttpCallback;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment {
	
	protected PrefsStore prefs;
	
	public void showToast(String msg){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The host must be a BaseActivity, or this cast throws; the request is then tagged with the
	 * host's name.
	 */
	public void httpGet(String url, HashMap<String, String> params,
			boolean showProgressDialog, HttpCallback<?> callback, String title, String contentLoading, boolean showLoadingDialog){
		((BaseActivity) getActivity()).httpGet(url, params, showProgressDialog, callback, title, contentLoading, showLoadingDialog);
	}

	public void httpPost(String url, HashMap<String, String> params,
			boolean showProgressDialog, HttpCallback<?> callback, String title, String contentLoading, boolean showLoadingDialog){
		((BaseActivity) getActivity()).httpPost(url, params, showProgressDialog, callback, title, contentLoading, showLoadingDialog);
	}

	@Override
	public void onAttach(Activity activity) {
		// Prefs is created on attach, so it is null before the fragment is attached.
		prefs = new PrefsStore(getActivity());
		super.onAttach(activity);
	}
}
