/*
 * Password login: login checks that both fields are non-empty, sends the account as phone when it
 * matches a mobile-number pattern and as userName otherwise, and on success saves the returned
 * UserBean under userbean and closes. Layout buttons call loginWXT and onPhoneLogin, the latter
 * swapping to the SMS login screen.
 */
package com.ixretor.phoneapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.UserBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.util.ObjectStore;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 *  账号密码登录
 */

public class LoginPassActivity extends BaseActivity {

    private TextView bgView;
    private TextView backView;
    private TextView titleView;

    private EditText phoneEdit;
    private EditText passwordEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_quckly_pass);
        bgView = (TextView) findViewById(R.id.textviewbg);
        passwordEdit = (EditText) findViewById(R.id.ed_code);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        backView = (TextView) findViewById(R.id.back_tv);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("登录");

        backView.setOnClickListener(backListener);
    }

    /**
     * The userbean key is the one JiuCuoMerchanActivity reads to add userId; finishing returns to
     * the screen that opened login.
     */
    private void saveUserAndFinish(UserBean userBean) {
        ObjectStore objectStore = new ObjectStore(this);
        objectStore.saveObject(userBean, "userbean");
        finish();
    }

    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入账号");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // For example 13812345678 matches 13 followed by a digit and then eight digits, so it is
        // sent as phone; abc123 does not match and is sent as userName.
        Pattern pattern = Pattern.compile("^((13[0-9])|(147)|(17[0,7])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        boolean isPhoneNumber = pattern.matcher(phone).find();
        if (isPhoneNumber) {
            params.put("phone", phone);
        } else {
            params.put("userName", phone);
        }

        params.put("password", password);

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

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compares against backView, so the listener only closes the screen when the click
            // came from that view.
            if (backView == v) {
                finish();
            }
        }
    };

    public void loginWXT(View view) {
        login();
    }



    /**
     * Finishing after starting the phone screen keeps the two login screens from stacking up.
     */
    public void onPhoneLogin(View view) {
        Intent intent = new Intent(LoginPassActivity.this,LoginPhoneActivity.class);
        startActivity(intent);
        finish();
    }
}
