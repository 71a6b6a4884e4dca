/*
 * Settings screen where each row opens another screen and the login row's text follows the
 * session. onCreate wires the click handlers, and onResume rewrites the login row from the current
 * session on every return. A nickname query result, when it is non-empty, then replaces that text
 * with the nickname.
 */
package com.yy.pomodoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.widget.SettingItemView;
import com.yy.pomodoro.widget.TitleBar;
import com.yy.pomodoro.wxapi.WXEntryActivity;

/**
 * 设置页面。
 */
public class SettingsActivity extends BaseFragmentActivity implements AppCallbacks.NickQueryCallback {
    /**
     * Kept as a field because onResume and the nickname callback both change its value after
     * creation.
     */
    private SettingItemView loginItem;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // 登录
        loginItem = (SettingItemView) findViewById(R.id.si_login);
        loginItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Login state is read when the row is clicked, so the same row opens the user
                // detail page when logged in and the login entry screen when not.
                if (AppModel.INSTANCE.getUserSession().isLoggedIn()) {
                    Intent userDetailIntent = new Intent(SettingsActivity.this,
                            UserDetailActivity.class);
                    SettingsActivity.this.startActivity(userDetailIntent);
                } else {
                    Intent loginIntent = new Intent(SettingsActivity.this, WXEntryActivity.class);
                    SettingsActivity.this.startActivity(loginIntent);
                }
            }
        });

        // 超级模式
        findViewById(R.id.si_super_strong_model).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, SuperModeSettingActivity.class);
                SettingsActivity.this.startActivity(intent);
            }
        });

        // 使用帮助
        findViewById(R.id.si_use_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, GuideActivity.class);
                intent.putExtra("guide_user", true);
                SettingsActivity.this.startActivity(intent);
            }
        });

        // 意见反馈
        findViewById(R.id.si_feed_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, FeedBackActivity.class);
                SettingsActivity.this.startActivity(intent);
            }
        });

        // 关于我们
        findViewById(R.id.si_about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                SettingsActivity.this.startActivity(intent);
            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        // The title bar's left arrow closes this screen.
        titleBar.setLeftButton(0, R.drawable.ic_left_arrow, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return, for example after coming back from the login screen, so the row
        // switches between the account's toString() and the login prompt.
        if (AppModel.INSTANCE.getUserSession().isLoggedIn()) {
            loginItem.setValue(AppModel.INSTANCE.getUserSession().getAccount().toString());
        } else {
            loginItem.setValue(getString(R.string.setting_login));
        }
    }

    @Override
    protected void onPause() {
        // onPause, onStop and onDestroy only pass through to the superclass.
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 获取昵称回调
    @Override
    public void onQueryNickResult(boolean result, String nick) {
        // 显示用户昵称
        if (result && nick != null && nick.length() > 0) {
            // Only a successful, non-empty nickname replaces the text; a failure or an empty
            // string leaves the text that onResume set.
            loginItem.setValue(nick);
        }
    }
}
