/*
 * Hosts the e-mail route for resetting a password. An input fragment sends a code to the address.
 * When it reports success through onSendEmailSuccess, the container switches to a confirmation
 * fragment for that address. A link opens the phone route and finishes this screen, so only one
 * route stays open.
 */
package com.yy.pomodoro.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.util.KeyboardUtils;
import com.yy.pomodoro.widget.TitleBar;

/**
 * 邮箱修改密码
 * 
 */
public class EmailModifyPasswordActivity extends BaseFragmentActivity implements
        EmailModifyPasswordFragment.OnSendEmailListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_modify_password);
        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // first creation avoids a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new EmailModifyPasswordFragment()).commit();
        }
        findViewById(R.id.tv_modify_by_phone).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmailModifyPasswordActivity.this,
                        PhoneModifyPasswordActivity.class);
                EmailModifyPasswordActivity.this.startActivity(intent);
                EmailModifyPasswordActivity.this.finish();
            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftButton(R.string.back, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailModifyPasswordActivity.this.finish();
            }
        });
    }
    
    @Override
    public void onSendEmailSuccess(String emailAddr) {
        KeyboardUtils.hideKeyboard(this);
        // 邮件发送成功
        EmailModifySuccessFragment fragment = new EmailModifySuccessFragment();
        Bundle args = new Bundle();
        args.putString("email", emailAddr);
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the swap go through even if the send callback arrives after
        // the activity has saved its state, where commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss();
    }
    
}
