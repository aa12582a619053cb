/*
 * Lets the user set a new password by reading two entry fields and checking them in a fixed order:
 * both filled, both 6–16 characters, the first containing a lowercase letter, an uppercase letter
 * and a digit, then both equal. A password that passes is posted to the modify-password endpoint,
 * with the token and id of the user object stored under "userbean" when one exists. On success the
 * user returned by the server replaces that stored object and the screen closes. On failure the
 * server's message is shown as a toast.
 */
package com.ixretor.phoneapp.view;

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
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GengGaiSecondActivity extends BaseActivity {
    private TextView textView, back_tv;
    private TextView title;
    private EditText passwordEdit, confirmEdit;

    /**
     * Only the back view is handled, and it closes the screen; any other view given this listener
     * does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (back_tv == v) {
                finish();
            }
        }
    };

    /**
     * The first failed check shows its toast and returns, so "abc" is rejected on length before
     * complexity is tested. Both fields are trimmed, so surrounding spaces neither count toward
     * the 6–16 range nor reach the server.
     */
    public void onSetPass(View v) {
        //先加校验
        String password = passwordEdit.getText().toString().trim();
        String confirmPassword = confirmEdit.getText().toString().trim();
        if(TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)){
            showToast("请设置密码或输入确认密码");
            return;
        }else if(password.length() < 6 || password.length() > 16 || confirmPassword.length() < 6 || confirmPassword.length() > 16){
            showToast("密码位数不对，请输入6-16位");
            return;
        }else {
            //密码长度可以
            if(!isComplexPassword(password)){//不合法
                showToast("不符合密码复杂度:（大写字母，小写字母，数字）每样至少一位");
                return;
            }else {
                // 复杂度符合要求
                if(!password.equals(confirmPassword)){
                    showToast("两次输入的密码不一致");
                    return;
                }else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("password", password);
                    ObjectStore objectStore = new ObjectStore(this);
                    // With no stored user the request carries only "password".
                    if(objectStore.loadObject("userbean") != null){
                        UserBean userBean = (UserBean) objectStore.loadObject("userbean");
                        params.put("appToken",userBean.getAppToken());
                        params.put("id",userBean.getId());
                    }
                    httpPost(ApiUrls.modifyPasswordUrl, params, false, new HttpCallback<UserBean>(this) {
                        @Override
                        public void onSuccess(UserBean data, String msg) {
                           // saveUserBean also calls finish, so a successful request always closes
                           // this screen.
                           saveUserBean(data);
                            showToast("设置密码成功");
                        }

                        @Override
                        public void onFailure(String msg) {
                            showToast(msg);
                        }
                    }, null, null, true);
                }
            }
        }
    }

    /**
     * Overwrites the stored "userbean" with the server's response, then closes the activity.
     */
    private void saveUserBean(UserBean userBean) {
        ObjectStore objectStore = new ObjectStore(GengGaiSecondActivity.this);
        objectStore.saveObject(userBean, "userbean");
        finish();
    }

    /**
     * find() matches anywhere in the string, and reset() rewinds the matcher before each new
     * pattern so every search starts at index 0. All three searches must succeed: "abcDEF1" gives
     * true, while "abcdef12" gives false because it has no uppercase letter. Only ASCII letters
     * and digits count, and one matching character of each kind is enough.
     */
    public boolean isComplexPassword(String passStr) {
        boolean complex = false;
        Logger.t("ccer").d("执行到了这3");
        Pattern
                lowerCasePat = Pattern.compile("[a-z]+"),
                upperCasePat = Pattern.compile("[A-Z]+"),
                digitPat = Pattern.compile("[0-9]+");
        Matcher matcher = lowerCasePat.matcher(passStr);
        if (matcher.find()) {
            matcher.reset().usePattern(upperCasePat);
            if (matcher.find()) {
                matcher.reset().usePattern(digitPat);
                if (matcher.find()) {
                    complex = true;
                }
            }
        }
        return complex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genghuan_second);
        textView = (TextView) findViewById(R.id.textviewbg);
        // ed_pold is read as the password and ed_pnew as its confirmation in onSetPass.
        passwordEdit = (EditText) findViewById(R.id.ed_pold);
        confirmEdit = (EditText) findViewById(R.id.ed_pnew);

        back_tv = (TextView) findViewById(R.id.back_tv);
        title = (TextView) findViewById(R.id.title);

        title.setText("设置密码");
        back_tv.setOnClickListener(clickListener);
    }
}
