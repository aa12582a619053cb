/*
 * Shows a web page in a JavaScript-enabled WebView, taking its address and title from the
 * launching Intent's "url" and "title" extras. After each page finishes loading, it passes the
 * app's version code and version name to the page by calling its jsversion and jsversionName
 * functions. Links whose scheme is neither http nor https are handed to the system as ACTION_VIEW
 * intents instead of being loaded, and SSL errors cancel the load. Downloads whose URL ends in
 * ".apk" are given to APKTOupdateDownService together with the app name.
 */
package com.ixretor.phoneapp.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.util.APKTOupdateDownService;
import com.ixretor.phoneapp.util.DebugLog;

public class XieyiActivity extends BaseActivity {

    private TextView backButton;
    private TextView titleView;
    private WebView webView;

    /**
     * Reads the installed package's versionCode and turns it into a decimal string; if the package
     * lookup throws, the error is logged and the default "1" is returned.
     */
    public String getApkVersion() {
        String apkVersion = "1";
        try {
            apkVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode + "";
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        return apkVersion;
    }

    /**
     * Reads the installed package's versionName; if the lookup throws, the error is logged and an
     * empty string is returned.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        return versionName;
    }

    /**
     * Closes the screen only when the click came from backButton, the only view it is attached to
     * here.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backButton == v) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);
        backButton = (TextView) findViewById(R.id.back_tv);
        webView = (WebView) findViewById(R.id.webView);

//        WebView设置
        webView.getSettings().setJavaScriptEnabled(true);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getIntent().getStringExtra("title"));
        backButton.setOnClickListener(backClickListener);
        // The page address comes from the "url" extra and is also written to the error log before
        // loading.
        String url = getIntent().getStringExtra("url");
        DebugLog.logError(url);
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including pages reached by links, so each page
                // receives two javascript: calls; e.g. versionCode 12 and versionName "2.1" give
                // jsversion('12') and then jsversionName('2.1').
                view.loadUrl("javascript:jsversion('" + getApkVersion() + "');");
                view.loadUrl("javascript:jsversionName('" + getVersionName() + "');");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request, so the page is not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                // Returning false lets the WebView load http: and https: URLs itself. Any other
                // URL, e.g. "tel:123", is opened as an ACTION_VIEW intent and true is returned. If
                // no app can handle it, the exception is only logged, and the URL still counts as
                // handled.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        DebugLog.logError(e.getMessage());
                    }
                    ret = true;
                }
                return ret;
            }
        });
        webView.setDownloadListener(new ApkDownloadListener());
    }

    /**
     * Acts only on URLs whose text ends in ".apk"; other downloads are ignored, and so is
     * "a.apk?x=1" because of its query string.
     */
    private class ApkDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            if (url.endsWith(".apk")) {
                showToast("无锡通商铺版正在下载...");
                Intent intent = new Intent(XieyiActivity.this, APKTOupdateDownService.class);
                // The service receives the app name as "app_name" and the download URL as
                // "address".
                intent.putExtra("app_name", getResources().getString(R.string.AppName));
                intent.putExtra("address", url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(intent);
            }
        }
    }
}
