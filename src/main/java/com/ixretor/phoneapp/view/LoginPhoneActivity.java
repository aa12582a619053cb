/*
 * SMS-code login: getPhoneCode keeps the tapped button and requests a code for an 11-character
 * phone, and on success a countdown keeps that button disabled until it may be pressed again.
 * loginWXT posts phone and code to the same login URL as password login and saves the returned
 * UserBean under userbean before closing. The countdown runs on a main-thread Handler that posts
 * countdownTask every second, and onDestroy removes any pending post.
 */
package com.ixretor.phoneapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.SMSBean;
import com.ixretor.phoneapp.bean.UserBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.util.DebugLog;
import com.ixretor.phoneapp.util.ObjectStore;

import java.util.HashMap;

/**
 *  手机快捷登录
 */

public class LoginPhoneActivity extends BaseActivity {
    private TextView bgView;
    private TextView backView;
    private TextView titleView;

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button codeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_quckly_phone);
        bgView = (TextView) findViewById(R.id.textviewbg);
        backView = (TextView) findViewById(R.id.back_tv);
        codeEdit = (EditText) findViewById(R.id.ed_code);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("快速登录");
        backView.setOnClickListener(backListener);
    }

    private void saveUserAndFinish(UserBean userBean) {
        ObjectStore objectStore = new ObjectStore(this);
        objectStore.saveObject(userBean, "userbean");
        finish();
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backView == v) {
                finish();
            }
        }
    };

    /**
     * Needs codeButton set by getPhoneCode, which is the only path that reaches here. Removing a
     * pending task first stops two chains of one-second posts from running at once.
     */
    private void startCountdown() {
        codeButton.setEnabled(false);
        codeButton.setBackgroundResource(R.drawable.shape_bg_login_kuang_fei);
        codeButton.setTextColor(getResources().getColor(R.color.color_585858));
        countdown = 59;
        handler.removeCallbacks(countdownTask);
        updateCountdown();
    }

    private int countdown = 0;
    private boolean counting = false;

    /**
     * Shows the current value, then decrements and reposts itself after one second. Starting at 59
     * it shows 59, 58, ... 0 over 59 seconds; the next tick finds -1 and restores the enabled
     * button with its original text and colours.
     */
    private void updateCountdown() {
        if (countdown >= 0) {
            codeButton.setText(countdown + "秒后重新发送");
            countdown--;
            handler.postDelayed(countdownTask, 1000);
            codeButton.setBackgroundResource(R.drawable.shape_bg_login_kuang_fei);
            codeButton.setTextColor(getResources().getColor(R.color.color_585858));
            codeButton.setEnabled(false);
            counting = true;
        } else {
            codeButton.setText("获取验证码");
            codeButton.setEnabled(true);
            codeButton.setTextColor(getResources().getColor(R.color.selectoer_bg));
            codeButton.setBackgroundResource(R.drawable.shape_bg_login_kuang);
            counting = false;
            if (handler != null && countdownTask != null) {
                handler.removeCallbacks(countdownTask);
            }
        }
    }

    Handler handler = new Handler();
    /**
     * Exceptions from an update are logged instead of escaping the Handler callback.
     */
    Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            try {
                updateCountdown();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logError("exception...");
            }
        }
    };

    private void requestSmsCode() {
        String phone = phoneEdit.getText().toString().trim();
        // Only the length is checked: any 11 characters pass, while an empty, shorter or longer
        // entry gets the toast and no request is sent.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showToast("请输入正确的手机号码");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("event", "1");
        httpPost(ApiUrls.smsSendUrl, params, false, new HttpCallback<SMSBean>(this) {
            @Override
            public void onSuccess(SMSBean result, String strMsg) {
                showToast("短信已经下发");
                startCountdown();
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(errorMsg);
            }

        }, null, null, true);
    }


    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showToast("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        httpPost(ApiUrls.userLoginUrl, params, false, new HttpCallback<UserBean>(this) {
            @Override
            public void onSuccess(UserBean result, String strMsg) {
                saveUserAndFinish(result);
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(errorMsg);
            }

        }, null, null, true);
    }

    /**
     * The clicked view is cast to Button and kept for the countdown, so this handler must be wired
     * only to a Button.
     */
    public void getPhoneCode(View view) {
        codeButton = (Button) view;
        requestSmsCode();
    }

    public void loginWXT(View view) {
        login();
    }


    /**
     * Finishing after starting the password screen keeps the two login screens from stacking up.
     */
    public void onPassLogin(View view) {
            Intent intent = new Intent(LoginPhoneActivity.this,LoginPassActivity.class);
            startActivity(intent);
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so updateCountdown does not run against a destroyed screen's
        // button.
        if (handler != null && countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }
    }
}
