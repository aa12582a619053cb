/*
 * First step of changing the bound phone: it checks the current number with an SMS code. The
 * stored user's phone fills in the field. Requesting a code posts that number to the SMS endpoint
 * and, on success, runs a 60-second countdown on the clicked button through a main-thread Handler.
 * The next button posts the phone and code to the check endpoint; if they are accepted, it opens
 * GengGaiSecondActivity and closes this screen. The countdown needs getPhoneCode to have stored
 * the button first.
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
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.SMSBean;
import com.ixretor.phoneapp.bean.UserBean;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.util.DebugLog;
import com.ixretor.phoneapp.util.ObjectStore;

import java.util.HashMap;

public class GengGaiFirstActivity extends BaseActivity {

    private TextView backgroundText;
    private EditText codeEdit;
    private EditText phoneEdit;

    private TextView backButton;
    private TextView titleView;


    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backButton == v) {
                finish();
            }
        }
    };

    /**
     * Assigned only in getPhoneCode. The countdown methods dereference it, so they need that click
     * first.
     */
    private Button codeButton;

    private void startCountdown() {
        codeButton.setEnabled(false);
        codeButton.setBackgroundResource(R.drawable.shape_bg_login_kuang_fei);
        codeButton.setTextColor(this.getResources().getColor(R.color.color_585858));

        // The button shows 59 down to 0, which is 60 one-second ticks. The next tick finds -1 and
        // re-enables the button.
        countdownSeconds = 59;

        updateCountdown();
    }

    private int countdownSeconds = 0;
    /**
     * True while a tick is scheduled, false once the countdown ends.
     */
    private boolean countingDown = false;

    Handler handler = new Handler();
    /**
     * updateCountdown posts this runnable again each second. An exception in a tick is logged
     * instead of reaching the main looper.
     */
    Runnable countdownRunnable = new Runnable() {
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

    private void updateCountdown() {
        // 更新倒计时
        if (countdownSeconds >= 0) {
            codeButton.setText(countdownSeconds + "秒后重新发送");
            countdownSeconds -= 1;

            // Each pass queues one more tick. The chain stops when the count goes below 0 or
            // onDestroy removes the queued tick.
            handler.postDelayed(countdownRunnable, 1000);
            codeButton.setBackgroundResource(R.drawable.shape_bg_login_kuang_fei);
            codeButton.setTextColor(this.getResources().getColor(R.color.color_585858));
            codeButton.setEnabled(false);
            countingDown = true;
        } else {
            codeButton.setText("获取验证码");
            codeButton.setEnabled(true);
            codeButton.setTextColor(this.getResources().getColor(R.color.selectoer_bg));
            codeButton.setBackgroundResource(R.drawable.shape_bg_login_kuang);

            countingDown = false;
            if (handler != null && countdownRunnable != null) {
                handler.removeCallbacks(countdownRunnable);
            }
        }
    }

    private void requestVerifyCode() {
        // 请求验证码
        String phoneString = phoneEdit.getText().toString().trim();

        // Only an exact trimmed length of 11 is checked. The field may still hold the prefilled
        // number or an edited one.
        if (TextUtils.isEmpty(phoneString) || phoneString.length() != 11) {
            showToast("请输入正确的手机号码");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phoneString);
        // The event value is sent with the phone number. BandingActivity sends a different value
        // for its step.
        params.put("event", "2");
        // Success shows a toast and starts the countdown. Failure shows the server message and
        // leaves the button usable.
        httpPost(ApiUrls.smsSendUrl, params, false, new HttpCallback<SMSBean>(this) {
            @Override
            public void onSuccess(SMSBean data, String msg) {
                showToast("短信已经下发");
                startCountdown();
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        }, null, null, true);
    }

    /**
     * Click handler for the code button. It keeps the pressed view so the countdown restyles that
     * button.
     */
    public void getPhoneCode(View view) {
        codeButton = (Button) view;
        requestVerifyCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genghuan_first);

        this.backgroundText = (TextView) this.findViewById(R.id.textviewbg);
        this.codeEdit = (EditText) this.findViewById(R.id.ed_code);
        this.phoneEdit = (EditText) this.findViewById(R.id.ed_phone);
        this.backButton = (TextView) this.findViewById(R.id.back_tv);
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.titleView.setText("验证手机号码");
        this.backButton.setOnClickListener(backClickListener);

        // Prefills the phone field only when a user record is stored. Otherwise the field starts
        // empty.
        ObjectStore mObjectStore = new ObjectStore(this);
        if (mObjectStore.loadObject("userbean") != null) {
            final UserBean userbean = (UserBean) mObjectStore.loadObject("userbean");
            String phone = userbean.getPhone();
            phoneEdit.setText(phone);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any queued tick so updateCountdown does not run after the activity is gone.
        super.onDestroy();
        if (handler != null && countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
        }
    }

    public void onNextButton(View view) {
        final String phonetr = phoneEdit.getText().toString().trim();
        final String codeStr = codeEdit.getText().toString().trim();

        // Repeats the 11-character check because the field may have been edited after the code was
        // requested.
        if (TextUtils.isEmpty(phonetr) || phonetr.length() != 11) {
            showToast("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(codeStr)) {
            showToast("请输入验证码");
            return;
        }


        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phonetr);
        params.put("code", codeStr);
        // Opens the second step only after the server accepts the phone and code, and finishes
        // this screen so back does not return to it. Failure shows the server message.
        httpPost(ApiUrls.checkPhoneUrl, params, false, new HttpCallback<SMSBean>(this) {
            @Override
            public void onSuccess(SMSBean data, String msg) {
                startActivity(new Intent(GengGaiFirstActivity.this, GengGaiSecondActivity.class));
                GengGaiFirstActivity.this.finish();
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        }, null, null, true);
    }
}
