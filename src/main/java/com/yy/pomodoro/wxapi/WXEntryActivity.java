/*
 * Hosts the login screen and receives Weixin and Weibo SDK callbacks. onCreate places the domestic
 * or international login fragment according to the app model and passes the launching intent to
 * ShareSdk for both SDKs. Switching between the two login screens goes through a version tip
 * dialog until the app model reports the tip confirmed. After that, each switch resets the login
 * manager and replaces the fragment.
 */
package com.yy.pomodoro.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.weixin.WxEventHandler;
import com.yy.androidlib.widget.dialog.ButtonCallbacks.ButtonListener;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.widget.TitleBar;

/**
 * 登录页面，同时接收微信、微博SDK的回调
 */
public class WXEntryActivity extends BaseFragmentActivity implements IWeiboHandler.Response, WxEventHandler {

    private TitleBar titleBar;

    private View fragmentContainer;

    private boolean firstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftButton(R.string.back, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fragmentContainer = findViewById(R.id.fl_container);

        showLoginFragment(AppModel.INSTANCE.isInternational());

        // The same launching intent is offered to both SDK handlers, with this activity receiving
        // their responses.
        ShareSdk.INSTANCE.handleWeixinIntent(getIntent(), this);
        ShareSdk.INSTANCE.handleWeiboIntent(getIntent(), this);
    }

    /**
     * Remembers which screen was requested while the version tip is showing, 0 for domestic and 1
     * for international; the tip's positive button reads it to repeat the request.
     */
    private int loginType = 0;

    public final void showDomesticLogin() {
        if (AppModel.INSTANCE.isVersionTipConfirmed()) {
            // The login manager is reset before the new fragment replaces the old one.
            AppModel.INSTANCE.getLoginManager().reset();
            showLoginFragment(false);
        } else {
            loginType = 0;
            showVersionTip();
        }
    }

    public final void showInternationalLogin() {
        if (AppModel.INSTANCE.isVersionTipConfirmed()) {
            AppModel.INSTANCE.getLoginManager().reset();
            showLoginFragment(true);
        } else {
            loginType = 1;
            showVersionTip();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result is forwarded to ShareSdk after the default handling.
        ShareSdk.INSTANCE.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onReq(com.tencent.mm.sdk.d.a_2 req) {
    }

    @Override
    public void onResp(com.tencent.mm.sdk.d.b resp) {
        // A Weixin response is passed to ShareSdk and then closes this activity, whereas a Weibo
        // response below is only passed on.
        if (resp != null) {
            ShareSdk.INSTANCE.handleWeixinResponse(resp);
            finish();
        }
    }

    @Override
    public void onResponse(BaseResponse resp) {
        if (resp != null) {
            ShareSdk.INSTANCE.handleWeiboResponse(resp);
        }
    }

    private void showLoginFragment(boolean international) {
        BaseFragment fragment = null;
        if (international) {
            fragment = new FocusInternationalLoginFragment();
        } else {
            fragment = new FocusLoginFragment();
        }
        // The new fragment replaces whatever occupies fl_container, and the subtitle below follows
        // the same international flag.
        if (firstLaunch) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment, "").commit();
        } else if (fragment instanceof FocusLoginFragment) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment, "").commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment, "").commit();
        }
        firstLaunch = false;
        if (international) {
            titleBar.setSubtitle(getString(R.string.login_to_focus_international));
        } else {
            titleBar.setSubtitle(getString(R.string.login_to_focus));
        }
    }

    private void showVersionTip() {
        LoginTipDialogFragment.Builder builder = new LoginTipDialogFragment.Builder();
        builder.setKnownButton();
        builder.setMessage(getString(R.string.two_version_tip));
        builder.setListener(new ButtonListener() {
            @Override
            public void onPositiveButtonClicked(int which) {
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                // The tip is confirmed first, and then the request stored in loginType is repeated
                // through the matching public show method.
                AppModel.INSTANCE.confirmVersionTip();
                if (loginType == 0) {
                    showDomesticLogin();
                } else {
                    showInternationalLogin();
                }
            }

            @Override
            public void onNegativeButtonClicked(int which) {
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
            }
        });
        AppModel.INSTANCE.getTaskDialogController().showDialog(this, builder.build());
    }
}
