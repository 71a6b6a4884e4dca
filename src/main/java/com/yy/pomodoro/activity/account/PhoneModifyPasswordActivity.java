/*
 * Runs the SMS route of a password change in one container. ModifyPasswordInputFragment shows
 * first and is replaced by PhoneModifyPwdConfirmFragment when toVerifySmsPage is called. The
 * e-mail link is hidden while the verify page shows and is restored when back leaves it. Tapping
 * the link opens the e-mail route and finishes this screen.
 */
package com.yy.pomodoro.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;

/**
 * 短信修改密码
 * 
 */
public class PhoneModifyPasswordActivity extends BaseFragmentActivity implements VerifySmsPageListener {
    private TextView emailResetLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        findViewById(R.id.root);
        if (savedInstanceState == null) {
            ModifyPasswordInputFragment inputFragment = new ModifyPasswordInputFragment();
            Bundle args = new Bundle();
            args.putBoolean("action_register", false);
            inputFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_container, inputFragment, "input_fragment");
            // The first fragment also goes on the back stack. For that reason onBackPressed
            // finishes on the input page instead of popping, which would leave the container
            // empty.
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
        emailResetLink = (TextView) findViewById(R.id.tv_email_reset_password);
        emailResetLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneModifyPasswordActivity.this,
                        EmailModifyPasswordActivity.class);
                PhoneModifyPasswordActivity.this.startActivity(intent);
                PhoneModifyPasswordActivity.this.finish();
            }
        });
    }

    @Override
    public void toVerifySmsPage(String phoneNumber, String countryCode) {
        PhoneModifyPwdConfirmFragment confirmFragment = new PhoneModifyPwdConfirmFragment();
        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);
        args.putString("country_code", countryCode);
        confirmFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This tag is what onBackPressed looks up to tell which page is showing.
        transaction.replace(R.id.fl_container, confirmFragment, "verify_fragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        // The e-mail link stays hidden while the verify page is shown; onBackPressed shows it
        // again.
        emailResetLink.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment verifyFragment = getSupportFragmentManager().findFragmentByTag("verify_fragment");
        // With the verify page present, the default back pops it to reveal the input fragment, and
        // the link is shown again. If that pop throws, the exception is dropped and the activity
        // finishes.
        if (verifyFragment != null) {
            // 已经到了验证码界面
            try {
                super.onBackPressed();
                emailResetLink.setVisibility(View.VISIBLE);
                return;
            } catch (Exception e) {
            }
        }
        finish();
    }
}
