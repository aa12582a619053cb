/*
 * Splash screen that shows a cached launch picture with a skip countdown, then opens MainActivity.
 * In onCreate it records a view of the cached picture and posts all unsent view records. It also
 * fetches base data and caches it under "jichu" for the merchant list screen, then starts a
 * once-per-second countdown. goToMain runs at most once, whether reached by the skip text or the
 * countdown, and stops the timer.
 */
package com.ixretor.phoneapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.AdJiFeiBean;
import com.ixretor.phoneapp.bean.JiChuBean;
import com.ixretor.phoneapp.bean.LoadingBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.util.ObjectStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class StartActivity extends BaseActivity {
    private TextView skipText;
    /**
     * countdown is in seconds and delayMillis is the tick length. A cached picture replaces
     * countdown with its timer divided by 1000, so 5000 gives 5.
     */
    private int delayMillis = 1000, countdown = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        skipText = (TextView) findViewById(R.id.txt_daojieshi);
        ImageView ad = (ImageView) findViewById(R.id.img_bg);
        ObjectStore store = new ObjectStore(this);
        if (store.loadObject("picture") != null) {
            LoadingBean bean = (LoadingBean) store.loadObject("picture");
            Glide.with(this).load(bean.getFilePath()).into(ad);
            countdown = bean.getTimer() / 1000;
            if (store.loadObject("adlist") != null) {
                // Records not reported on an earlier launch are loaded first, so the new record is
                // sent together with them. adList is usable here because field initializers run
                // before onCreate.
                adList = (ArrayList<AdJiFeiBean>) store.loadObject("adlist");
            }
            Date now = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Each record pairs the picture id with the current local time, formatted as
            // yyyy-MM-dd HH:mm:ss.
            AdJiFeiBean adView = new AdJiFeiBean(bean.getId(), format.format(now));

            adList.add(adView);
            reportAdViews();
        }
        skipText.setText("跳过(" + countdown + "秒)");
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });
        loadJiChuConfig();
        handler.postDelayed(countdownRunnable, delayMillis);
    }

    private Gson gson = new Gson();
    private ArrayList<AdJiFeiBean> adList = new ArrayList<>();

    private void reportAdViews() {
        HashMap<String, String> requestParams = new HashMap<>();
        PrefsStore store = new PrefsStore(this);
        if (store.get("mapX") != null) {
            requestParams.put("mapX", "" + store.get("mapX"));
        } else {
            requestParams.put("mapX", "");
        }
        if (store.get("mapY") != null) {
            requestParams.put("mapY", "" + store.get("mapY"));
        } else {
            requestParams.put("mapY", "");
        }
        requestParams.put("type", "7");
        // All pending records go out as one JSON array in idsJson. On success they are cleared in
        // memory and in storage. On failure the list is stored under "adlist" to be resent on the
        // next launch.
        requestParams.put("idsJson", gson.toJson(adList));
        httpPost(ApiUrls.costAddUrl, requestParams, false, new HttpCallback<String>(this) {
            @Override
            public void onSuccess(String data, String msg) {
                ObjectStore store = new ObjectStore(StartActivity.this);
//                存入本地
                adList.clear();
                store.saveObject(null, "adlist");
            }

            @Override
            public void onFailure(String msg) {
                ObjectStore store = new ObjectStore(StartActivity.this);
                store.saveObject(adList, "adlist");
            }
        }, null, null, false);
    }

    private void loadJiChuConfig() {
        HashMap<String, String> requestParams = new HashMap<>();
        httpGet(ApiUrls.merchantParamsUrl, requestParams, false, new HttpCallback<JiChuBean>(this) {
            @Override
            public void onSuccess(JiChuBean jiChuBean, String msg) {
                if (jiChuBean != null) {
                    ObjectStore store = new ObjectStore(StartActivity.this);
//                存入本地
                    store.saveObject(jiChuBean, "jichu");
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        }, null, null, false);
    }

    private Handler handler = new Handler();

    /**
     * The first goToMain call clears this flag, so a skip tap and the countdown cannot both open
     * MainActivity.
     */
    boolean canNavigate = true;

    // 只跳转一次主页
    private void goToMain() {
        if (canNavigate) {
            canNavigate = false;
            handler.removeCallbacks(countdownRunnable);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Each tick shows the current count, then decrements it and reschedules. With countdown 3, the
     * text reads 3 at launch and is still 3 after one second. It then reads 2 and 1, and the
     * fourth tick finds 0 and goes to MainActivity.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdown == 0) {
                goToMain();
            } else {
                skipText.setText("跳过(" + countdown + "秒)");
            }
            countdown--;
            handler.postDelayed(countdownRunnable, delayMillis);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops the self-rescheduling runnable once the screen is gone.
        if (handler != null && countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
        }
    }
}
