/*
 * Collects a contact entry and a feedback message and posts both to the suggestion endpoint. The
 * title bar's right-hand view works as the submit button, and one listener handles both back and
 * submit clicks. Success shows a toast and closes the screen. A failed post leaves the form
 * unchanged and shows no message.
 */
package com.ixretor.phoneapp.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.net.HttpCallback;

import java.util.HashMap;

public class FanKuiActivity extends BaseActivity {

    private TextView backButton;
    private TextView submitButton;
    private TextView titleView;
    private EditText contentEdit;
    private EditText contactEdit;


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backButton == v) {
                finish();
            } else if (submitButton == v) {
                submitFeedback();
            }
        }
    };

    private void submitFeedback() {
        String contact = contactEdit.getText().toString().trim();

        String content = contentEdit.getText().toString().trim();
        // Contact is checked before content, so with both fields empty only the contact prompt
        // appears. Input made only of whitespace counts as empty after trimming.
        if (TextUtils.isEmpty(contact)) {
            showToast("请输入联系方式");
            return;
        }

        if (TextUtils.isEmpty(content)) {

            showToast("请输入反馈意见");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("contact", contact);
        params.put("content", content);

        // The response is parsed as a MerchantBean, but onFeedbackSuccess does not use its value.
        httpPost(ApiUrls.suggestionSubmitUrl, params, false, new HttpCallback<MerchantBean>(this) {
            @Override
            public void onSuccess(MerchantBean data, String msg) {
                onFeedbackSuccess(data);
            }

            @Override
            public void onFailure(String msg) {
            }
        }, null, null, true);
    }

    private void onFeedbackSuccess(final MerchantBean data) {
        showToast("反馈成功");
        FanKuiActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);

        this.backButton = (TextView) this.findViewById(R.id.back_tv);
        this.submitButton = (TextView) this.findViewById(R.id.title_right);
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.contentEdit = (EditText) this.findViewById(R.id.edt_context);
        this.contactEdit = (EditText) this.findViewById(R.id.edt_lianxifangshi);

        titleView.setText("意见反馈");
        submitButton.setText("提交");

        this.backButton.setOnClickListener(clickListener);
        this.submitButton.setOnClickListener(clickListener);
        // The right title view is made visible because it serves as the submit button on this
        // screen.
        this.submitButton.setVisibility(View.VISIBLE);
    }
}
