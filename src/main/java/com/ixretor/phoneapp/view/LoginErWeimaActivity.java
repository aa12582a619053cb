package com.ixretor.phoneapp.view;

import com.ixretor.phoneapp.base.BaseActivity;

/**
 *  二维码
 */

public class LoginErWeimaActivity extends BaseActivity {
}
