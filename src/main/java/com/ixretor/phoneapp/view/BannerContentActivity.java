/*
 * Shows the web page for a banner. The banner id comes from the launching intent's "id" extra, and
 * a GET to the banner content endpoint returns the entry. Its URL is then loaded into a WebView
 * with JavaScript and a page bridge enabled. Request failures are ignored, which leaves the
 * WebView empty.
 */
package com.ixretor.phoneapp.view;

import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.BannersEntity;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.js.ShopJsBridge;

import java.util.HashMap;

public class BannerContentActivity extends BaseActivity {
    private WebView webView;
    private TextView backButton;
    private TextView titleView;

    private String bannerId;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backButton == v) {
                finish();
            }
        }
    };

    /**
     * Cancels any page load whose certificate check fails instead of going ahead with it.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时不加载页面
            handler.cancel();
        }
    };

    /**
     * Runs only after the banner request succeeds. It sets UTF-8 as the default encoding and
     * exposes a ShopJsBridge to page scripts under the name dianXina.
     */
    private void showBanner(final BannersEntity banner) {
        Log.d("TAG", "返回的图片" + banner.getUrl());

        webView.loadUrl(banner.getUrl());
        WebSettings mWebSettings = webView.getSettings();// 获取webview的各项属性
        // 通过属性设置对网页加载进行控制
        mWebSettings.setJavaScriptEnabled(true);// 网页交互，设置为TURE；
        mWebSettings.setDefaultTextEncodingName("UTF-8");// 设置网页的编码格式
        // 设定回调接口
        ShopJsBridge jsBridge = new ShopJsBridge(this);
        webView.addJavascriptInterface(jsBridge, "dianXina");
        webView.setWebViewClient(webViewClient);
    }

    private void initViews() {
        this.backButton = (TextView) this.findViewById(R.id.back_tv);
        this.titleView = (TextView) this.findViewById(R.id.title);
        // Null if the intent has no "id" extra. It is put into the request parameters as is.
        bannerId = getIntent().getStringExtra("id");

        this.backButton.setOnClickListener(backClickListener);
        this.titleView.setText("专题内容");

        this.webView = (WebView) this.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled here and again in showBanner.
        webSettings.setJavaScriptEnabled(true);
    }

    private void loadBannerData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", bannerId);

        httpGet(ApiUrls.bannerContentUrl, params, false, new HttpCallback<BannersEntity>(this) {
            @Override
            public void onSuccess(BannersEntity data, String msg) {
                showBanner(data);
            }

            @Override
            public void onFailure(String msg) {
            }
        }, null, null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banber_content);

        initViews();
        loadBannerData();

    }

    @Override
    public void onPause() {
        // Reloads the current page every time the activity pauses, before the superclass call.
        webView.reload();
        super.onPause();
    }
}
