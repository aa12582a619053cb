/*
 * Shows a fixed about screen; onCreate only runs BaseActivity's onCreate and then inflates the
 * activity_aboutus layout.
 */
package com.ixretor.phoneapp.view;

import android.os.Bundle;

import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
    }

}
