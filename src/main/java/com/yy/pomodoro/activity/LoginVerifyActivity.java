package com.yy.pomodoro.activity;

import android.os.Bundle;

import com.yy.pomodoro.R;

/**
 * Screen for confirming a login verification code; onCreate only inflates the layout.
 */
public class LoginVerifyActivity extends BaseFragmentActivity {

    private String[] verifyCodes = {"5339"};
    private String[] sentTimestamps = {String.valueOf(System.currentTimeMillis())};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_confirm);
    }
}
