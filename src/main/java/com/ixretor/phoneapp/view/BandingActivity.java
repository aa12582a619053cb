/*
 * Lets a signed-in user move their account to a new phone number. The stored user record fills in
 * the old number. Requesting a code checks the new number, posts it to the SMS endpoint and, on
 * success, starts a 60-second countdown on the button, driven by a main-thread Handler. Submitting
 * sends the new number and the code, plus the stored token and id when a user record exists, and
 * closes the screen on success. The code button is only known after its first click, so the
 * countdown depends on getPhoneCode having run first.
 */
package com.ixretor.phoneapp.view;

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

/**
 * 更改绑定手机
 */

public class BandingActivity extends BaseActivity {

    private TextView backgroundText;
    private EditText codeEdit;
    private EditText newPhoneEdit;
    private EditText oldPhoneEdit;

    private TextView backButton;
    private TextView titleView;

    /**
     * Taken from the stored user in onCreate. It stays null when no user record exists, and then
     * the duplicate check in gengHuanNum never matches.
     */
    private String phoneNumber;


    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backButton == v) {
                finish();
            }
        }
    };

    /**
     * Set from the clicked view in getPhoneCode. startCountdown and updateCountdown dereference
     * it, so they rely on that click having happened first.
     */
    private Button codeButton;

    private void startCountdown() {
        codeButton.setEnabled(false);
        codeButton.setBackgroundResource(R.drawable.shape_bg_login_kuang_fei);
        codeButton.setTextColor(this.getResources().getColor(R.color.color_585858));

        // The button shows 59 down to 0, which is 60 one-second ticks. The next tick finds -1 and
        // restores the button.
        countdownSeconds = 59;

        updateCountdown();
    }

    private int countdownSeconds = 0;
    /**
     * True while a countdown tick is scheduled, false once the countdown ends.
     */
    private boolean countingDown = false;

    Handler handler = new Handler();
    /**
     * updateCountdown posts this runnable again each second. An exception in a tick is logged here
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

            // Each pass queues exactly one more tick, so the chain ends only when the else branch
            // runs or onDestroy removes the queued tick. The disabled styling is applied again on
            // every tick.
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
        String phoneString = newPhoneEdit.getText().toString().trim();


        String oldPhoneString = oldPhoneEdit.getText().toString().trim();

        // Only the trimmed length is checked: exactly 11 characters. The content is not checked
        // for digits.
        if (TextUtils.isEmpty(phoneString) || phoneString.length() != 11) {
            showToast("请输入正确的手机号码");
            return;
        }
        // Compares against the old-number field as currently shown, which the user may have
        // edited.
        if (phoneString.equals(oldPhoneString)) {
            showToast("请输入正确的新手机号!");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phoneString);
        // The event value is sent with the phone number. GengGaiFirstActivity sends a different
        // value for its step.
        params.put("event", "4");
        // Success shows a toast and starts the countdown. Failure only shows the server message
        // and leaves the button clickable.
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

    public void gengHuanNum(View view) {
        final String phonetr = newPhoneEdit.getText().toString().trim();
        final String codeStr = codeEdit.getText().toString().trim();

        // Unlike requestVerifyCode, this duplicate check compares against phoneNumber from the
        // stored user, not against the old-number field.
        if (TextUtils.isEmpty(phonetr) || phonetr.length() != 11 || phonetr.equals(phoneNumber)) {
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


        // The token and id are added only when a user record is stored. Without one, the request
        // carries only the phone and the code.
        ObjectStore mObjectStore = new ObjectStore(this);
        if (mObjectStore.loadObject("userbean") != null) {
            final UserBean userbean = (UserBean) mObjectStore.loadObject("userbean");
            String appToken = userbean.getAppToken();
            String id = userbean.getId();
            params.put("appToken", appToken);
            params.put("id", id);
        }
        httpPost(ApiUrls.modifyPhoneUrl, params, false, new HttpCallback<SMSBean>(this) {
            @Override
            public void onSuccess(SMSBean data, String msg) {
                showToast("修改手机成功");
                BandingActivity.this.finish();
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        }, null, null, true);
    }

    /**
     * Click handler for the code button. It keeps the clicked view as codeButton before
     * requesting, so the countdown styles the button that was pressed.
     */
    public void getPhoneCode(View view) {
        codeButton = (Button) view;
        requestVerifyCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banding_quckly);

        this.backgroundText = (TextView) this.findViewById(R.id.textviewbg);
        this.codeEdit = (EditText) this.findViewById(R.id.ed_code);
        this.newPhoneEdit = (EditText) this.findViewById(R.id.ed_new_phone);
        this.oldPhoneEdit = (EditText) this.findViewById(R.id.ed_old_phone);
        this.backButton = (TextView) this.findViewById(R.id.back_tv);
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.titleView.setText("更换手机");
        this.backButton.setOnClickListener(backClickListener);

        // Fills the old-number field and phoneNumber from the stored user. Both stay empty when no
        // record exists.
        ObjectStore mObjectStore = new ObjectStore(this);
        if (mObjectStore.loadObject("userbean") != null) {
            final UserBean userbean = (UserBean) mObjectStore.loadObject("userbean");
            String phone = userbean.getPhone();
            oldPhoneEdit.setText(phone);
            phoneNumber = phone;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null && countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
        }
    }
}
