/*
 * Shows a merchant help screen whose title bar has a back button and an explain button. It offers
 * three merchant actions, and adding a merchant starts AddNewMerChant.
 */
package com.ixretor.phoneapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.base.BaseActivity;

public class HelpMerChantActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    private TextView titleText;
    private TextView explainButton;
    private void initViews() {
        backButton = (TextView) findViewById(R.id.back_tv);
        titleText = (TextView) findViewById(R.id.title);
        explainButton = (TextView) findViewById(R.id.title_right);
        titleText.setText("帮助商户");
        explainButton.setText("说明");
        explainButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * 查找附近商户
     */
    public void findCloseMerChant(View v) {

    }

    /**
     * 申请入驻
     */
    public void applyEnter(View v) {

    }

    /**
     * 添加商户
     */
    public void addNewChant(View view) {
        // AddNewMerChant is started on top of this screen, so going back from it returns here.
        Intent intent = new Intent(this, AddNewMerChant.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is matched by id, and it closes the screen.
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_mer_chant);
        initViews();
    }
}
