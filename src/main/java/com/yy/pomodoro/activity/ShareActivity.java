/*
 * Lets the user pick one of four share targets, each a row in the layout with a tick icon, and
 * stores the pick as an integer share type in the app settings. A click on the Sina or QQ zone row
 * is refused with a warning while a task is running and that app's package is not whitelisted;
 * otherwise it binds an account through the share manager. The weixin row checks that the app is
 * installed and then stores type 5 directly, without binding. refreshSelectedIcon reads the stored
 * type back and shows the matching tick, both at creation and after each successful pick. SDK
 * results arrive through onActivityResult and onResponse and are passed on to ShareSdk.
 */
package com.yy.pomodoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.TaskManager;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.pomodoro.appmodel.callback.BindCallbacks;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.TitleBar;

public class ShareActivity extends BaseFragmentActivity
        implements IWeiboHandler.Response {

    /**
     * Clickable rows, one per share target; found in onCreate and used there only to attach the
     * click listeners.
     */
    private View sinaRow;
    private View qqZoneRow;
    private View qqWeiboRow;
    private View weixinRow;

    /**
     * Tick icons that refreshSelectedIcon shows or hides, so they must be found before its first
     * call at the end of onCreate.
     */
    private ImageView sinaSelectIcon;
    private ImageView qqZoneSelectIcon;
    private ImageView qqWeiboSelectIcon;
    private ImageView weixinSelectIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        sinaRow = this.findViewById(R.id.rl_sina_weibo);
        qqZoneRow = this.findViewById(R.id.rl_qq_zone);
        qqWeiboRow = this.findViewById(R.id.rl_qq_weibo);
        weixinRow = this.findViewById(R.id.rl_weixin);

        sinaSelectIcon = (ImageView) this.findViewById(R.id.iv_sina_select);
        qqZoneSelectIcon = (ImageView) this.findViewById(R.id.iv_qq_zone_select);
        qqWeiboSelectIcon = (ImageView) this.findViewById(R.id.iv_qq_weibo_select);
        weixinSelectIcon = (ImageView) this.findViewById(R.id.iv_weixin_select);

        sinaRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a task is running, an app that TaskManager does not whitelist is refused:
                // the user gets a warning dialog instead of a bind. Both of its buttons only
                // dismiss it, so nothing is stored either way.
                if (AppModel.INSTANCE.getTaskManager().isRunning() && !TaskManager.isWhiteListed("com.sina.weibo")) {
                    ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
                    params.setPositiveResId(R.string.share_later);
                    params.setMessageResId(R.string.share_waring);
                    params.setCallback(new ButtonCallbacks.ButtonListener() {
                        @Override
                        public void onPositiveButtonClicked(int dialogId) {
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                        }

                        @Override
                        public void onNegativeButtonClicked(int dialogId) {
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                        }
                    });
                    AppModel.INSTANCE.getTaskDialogController().showDialog(ShareActivity.this, params.create());
                } else {
                    // Type 7 is saved only inside onBindSuccess, so a failed bind keeps the
                    // previous choice and its tick.
                    AppModel.INSTANCE.getShareManager().bindAccount(7, ShareActivity.this, new BindCallbacks.BindListener() {
                        @Override
                        public void onBindSuccess() {
                            AppModel.INSTANCE.getSettingsProxy().setShareType(7);
                            LogUtil.info("super share type", "bind type: " + 7);
                            // Redraws after saving, so the tick follows the value read back from
                            // settings.
                            refreshSelectedIcon();
                            ToastUtils.showToast(ShareActivity.this, getString(R.string.bind_success));
                        }

                        @Override
                        public void onBindFail() {
                            ToastUtils.showToast(ShareActivity.this, getString(R.string.bind_fail));
                        }
                    });
                }
            }
        });

        qqZoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the Sina row, keyed on this row's own app package.
                if (AppModel.INSTANCE.getTaskManager().isRunning() && !TaskManager.isWhiteListed("com.tencent.mobileqq")) {
                    ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
                    params.setPositiveResId(R.string.share_later);
                    params.setMessageResId(R.string.share_waring);
                    params.setCallback(new ButtonCallbacks.ButtonListener() {
                        @Override
                        public void onPositiveButtonClicked(int dialogId) {
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                        }

                        @Override
                        public void onNegativeButtonClicked(int dialogId) {
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                        }
                    });
                    AppModel.INSTANCE.getTaskDialogController().showDialog(ShareActivity.this, params.create());
                } else {
                    AppModel.INSTANCE.getShareManager().bindAccount(6, ShareActivity.this, new BindCallbacks.BindListener() {
                        @Override
                        public void onBindSuccess() {
                            AppModel.INSTANCE.getSettingsProxy().setShareType(6);
                            LogUtil.info("super share type", "bind type: " + 6);
                            refreshSelectedIcon();
                            ToastUtils.showToast(ShareActivity.this, getString(R.string.bind_success));
                        }

                        @Override
                        public void onBindFail() {
                            ToastUtils.showToast(ShareActivity.this, getString(R.string.bind_fail));
                        }
                    });
                }
            }
        });

        qqWeiboRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the Sina and QQ zone rows, this row has no running-task check and always
                // goes straight to binding with type 3.
                AppModel.INSTANCE.getShareManager().bindAccount(3, ShareActivity.this, new BindCallbacks.BindListener() {
                    @Override
                    public void onBindSuccess() {
                        AppModel.INSTANCE.getSettingsProxy().setShareType(3);
                        LogUtil.info("super share type", "bind type: " + 3);
                        refreshSelectedIcon();
                        ToastUtils.showToast(ShareActivity.this, getString(R.string.bind_success));
                    }

                    @Override
                    public void onBindFail() {
                        ToastUtils.showToast(ShareActivity.this, getString(R.string.bind_fail));
                    }
                });
            }
        });

        weixinRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppModel.INSTANCE.getShareManager();
                // Checked before the running-task guard, so a missing app gives a toast and stops
                // even while a task runs.
                if(!ShareManager.isWeixinInstalled()) {
                    ToastUtils.showToastById(getApplicationContext(), R.string.not_install_weixin);
                    return;
                }
                if (AppModel.INSTANCE.getTaskManager().isRunning() && !TaskManager.isWhiteListed("com.tencent.mm")) {
                    ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
                    params.setPositiveResId(R.string.share_later);
                    params.setMessageResId(R.string.share_waring);
                    params.setCallback(new ButtonCallbacks.ButtonListener() {
                        @Override
                        public void onPositiveButtonClicked(int dialogId) {
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                        }

                        @Override
                        public void onNegativeButtonClicked(int dialogId) {
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                        }
                    });
                    AppModel.INSTANCE.getTaskDialogController().showDialog(ShareActivity.this, params.create());
                } else {
                    // No account bind for this target: it stores type 5 at once and shows the same
                    // success toast as a real bind.
                    ToastUtils.showToast(ShareActivity.this, getString(R.string.bind_success));
                    AppModel.INSTANCE.getSettingsProxy().setShareType(5);
                    refreshSelectedIcon();
                }
            }
        });

        TitleBar title = (TitleBar) this.findViewById(R.id.tb_title);
        title.setLeftButton(R.string.back, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ShareActivity.this.finish();
            }
        });

        // First draw of the ticks from the stored type, after every view has been found.
        refreshSelectedIcon();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to ShareSdk with no request-code filter, leaving it to the SDK to
        // pick out the requests it started.
        ShareSdk.INSTANCE.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides all four ticks, then shows only the one whose code equals the stored share type. For
     * example, a stored 6 leaves just the QQ zone tick visible, and any code other than 7, 6, 3 or
     * 5 leaves none. Called from onCreate and after each successful pick.
     */
    final void refreshSelectedIcon(){
        sinaSelectIcon.setVisibility(View.GONE);
        qqWeiboSelectIcon.setVisibility(View.GONE);
        qqZoneSelectIcon.setVisibility(View.GONE);
        weixinSelectIcon.setVisibility(View.GONE);

        int selected = AppModel.INSTANCE.getSettingsProxy().getShareType();
        LogUtil.info("super share type", "share type: " + selected);

        switch (selected) {
            case 7:
                sinaSelectIcon.setVisibility(View.VISIBLE);
                break;
            case 6:
                qqZoneSelectIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                qqWeiboSelectIcon.setVisibility(View.VISIBLE);
                break;
            case 5:
                weixinSelectIcon.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (null != baseResp) {
            ShareSdk.INSTANCE.handleWeiboResponse(baseResp);
        }
    }

}
