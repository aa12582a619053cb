package com.ixretor.phoneapp.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.ixretor.phoneapp.bean.ResponseBean;
import com.ixretor.phoneapp.util.DebugLog;
import com.ixretor.phoneapp.util.ObjectStore;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives a {code, msg, data} answer. On success data is parsed into T, the type argument of the
 * subclass (a String T takes the plain value), and passed to onSuccess with msg; any other code
 * goes to onFailure(msg), and the out-of-date token code also drops the stored user. Network and
 * parse errors go to onError, which by default hands on to onFailure.
 */
public abstract class HttpCallback<T> implements Response.Listener<String>, Response.ErrorListener {

    private static final Gson gson = new Gson();

    private Context context;

    private MaterialDialog loadingDialog;

    public HttpCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T data, String msg);

    /**
     * Shows msg as a toast while the context can still show one.
     */
    public void onFailure(String msg) {
        if (context == null || TextUtils.isEmpty(msg)
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void onError(String msg) {
        onFailure(msg);
    }

    /**
     * The dialog is dismissed when the answer or the error arrives.
     */
    public void setLoadingDialog(MaterialDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onResponse(String response) {
        dismissLoadingDialog();
        ResponseBean bean;
        T data = null;
        try {
            bean = gson.fromJson(response, ResponseBean.class);
            if (bean == null) {
                throw new IllegalStateException("empty answer");
            }
            if (bean.isSuccess()) {
                data = parseData(bean.getData());
            }
        } catch (RuntimeException e) {
            DebugLog.logError("HttpCallback cannot parse " + response + ": " + e);
            onError("数据解析失败");
            return;
        }
        if (bean.isSuccess()) {
            onSuccess(data, bean.getMsg());
        } else {
            if (bean.isOutToken() && context != null) {
                new ObjectStore(context).saveObject(null, "userbean");
            }
            onFailure(bean.getMsg());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissLoadingDialog();
        DebugLog.logError("HttpCallback network error: " + error);
        String msg = "网络连接失败";
        if (error.networkResponse != null) {
            msg = "服务器错误(" + error.networkResponse.statusCode + ")";
        }
        onError(msg);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    private T parseData(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        Type type = Object.class;
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        if (type == String.class) {
            return (T) (data.isJsonPrimitive() ? data.getAsString() : data.toString());
        }
        return gson.fromJson(data, type);
    }
}
