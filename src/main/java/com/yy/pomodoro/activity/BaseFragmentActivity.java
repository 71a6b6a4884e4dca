/*
 * Base activity that every screen here extends, tying its lifecycle to the shared AppModel, page
 * statistics, the notification center and the task dialog controller. The paused flag is false
 * only between onResumeFragments and onPause and is read by dialogs and state saving. Event
 * reminders and system prompts are shown either as in-app messages (dialog mode) or as
 * notifications or a separate prompt activity, as chosen by a subclass. Sharing goes from
 * showShareDialog to onShareTypeSelect, which may block the share while a task is running, and
 * results come back to shareCallback, where the sharing flag keeps each share to a single toast.
 */
package com.yy.pomodoro.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.stats.sdk.StatsSdk;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.util.ReminderUtil;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.activity.global.SystemPromptActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.ShareTypeUtil;
import com.yy.pomodoro.appmodel.callback.EventRemindListener;
import com.yy.pomodoro.appmodel.callback.PunchCardCallbacks;
import com.yy.pomodoro.appmodel.callback.ShareTypeListener;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;

import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity implements IWeiboHandler.Response,
        BaseDialog.PauseAware, EventRemindListener, PunchCardCallbacks.PunchCardListener, ShareTypeListener
{
    /**
     * Starts true and becomes false only in onResumeFragments, so code that asks before fragments
     * have resumed sees the activity as paused.
     */
    private boolean paused = true;

    /**
     * Set just before a share starts; success and failure toasts appear only while it is set, and
     * each callback clears it, so one share gives at most one toast.
     */
    private boolean sharing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window draws no background of its own, so every layout has to paint its own.
        getWindow().setBackgroundDrawable(null);
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Subclasses opt in by overriding needsAppInit; the isInitialized check means init runs
        // once however many screens request it.
        if (needsAppInit())
        {
            if (!AppModel.INSTANCE.isInitialized()) AppModel.INSTANCE.init(getApplication());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        AppModel.INSTANCE.getLoginManager().getUserId();
        String pageName = getClass().getSimpleName();
        // The page name is the subclass's simple name, so each screen is counted separately;
        // onPause reports the matching pause.
        StatsSdk.getInstance().onPageResume(pageName);
        paused = false;
        // The dialog controller is attached only after paused is cleared, so a dialog it shows
        // right away sees a resumed activity.
        AppModel.INSTANCE.getTaskDialogController().attachActivity(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with removeObserver in onPause, so notifications reach only the activity in the
        // foreground.
        NotificationCenter.INSTANCE.addObserver(this);
        MiStatInterface.recordPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onPause()
    {
        String pageName = getClass().getSimpleName();
        // Pause runs in this order: report statistics, ask the dialog controller to dismiss, mark
        // paused, unregister, then the superclass.
        StatsSdk.getInstance().onPagePause(pageName, StatsSdk.ReportOption.REPORT_ON_FUTURE_RESUME);
        AppModel.INSTANCE.getTaskDialogController().onDismissRequest();
        paused = true;

        NotificationCenter.INSTANCE.removeObserver(this);
        MiStatInterface.recordPageEnd();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // When state is saved while the activity still counts as resumed, the controller's dialog
        // is dismissed before the superclass saves fragment state.
        if (!isPaused())
        {
            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isPaused()
    {
        return paused;
    }

    @Override
    public void finish()
    {
        super.finish();
        // The reminder helper is told about every finish, whichever screen finishes.
        ReminderUtil.onActivityFinished(this);
    }

    /**
     * 判断APP是否需要初始化
     */
    protected boolean needsAppInit()
    {
        // Defaults to false; a subclass returns true to have AppModel initialized in onCreate.
        return false;
    }

    @Override
    public void onPunchCard(int errorCode, String msg)
    {
        // The error code and message are ignored; the success prompt is shown whenever the switch
        // allows it.
        if (isPunchNotifyEnabled())
        {
            IntentNavigator.showSystemPrompt(getString(R.string.plant_success_notify));
        }
    }

    /**
     * 打卡成功通知开关, 子类若需要关闭,可覆写当前方法返回false
     */
    protected boolean isPunchNotifyEnabled()
    {
        return true;
    }

    @Override
    public void onEventRemind(List<EventInfo> events)
    {
        // In dialog mode all events become one message. For a birthday event A followed by another
        // event B, it reads A's name, the birthday text, A's time, a blank line, then B's name, a
        // newline, B's time and a blank line.
        if (isDialogMode())
        {
            // An empty list still calls showMessage, with an empty string.
            String msg = "";
            for (EventInfo e : events)
            {
                if (e.type == EventInfo.BIRTH_TYPE)
                {
                    msg += e.name + getString(R.string.calendar_birth);
                }
                else
                {
                    msg += e.name + "\n";
                }
                msg += e.notificationTime();
                msg += "\n\n";
            }
            showMessage(msg);
        }
        else
        {
            // Outside dialog mode each event becomes its own notification.
            for (EventInfo e : events)
            {
                                ReminderUtil.notifyEvent(e);
            }
        }
    }

    @Override
    public void onDisplaySystemDialog(int msgId, String msg)
    {
        if (isDialogMode())
        {
            // A message id of 0 means the text in msg is shown instead of a string resource.
            if (msgId != 0)
            {
                showMessage(getString(msgId));
            }
            else
            {
                showMessage(msg);
            }
        }
        else
        {
            // Outside dialog mode the prompt opens in its own activity started from the
            // application context, which needs FLAG_ACTIVITY_NEW_TASK; both the id and the text go
            // along as extras.
            Context context = AppModel.INSTANCE.getContext();
            Intent promptIntent = new Intent(context, SystemPromptActivity.class);
            promptIntent.putExtra("msgId", msgId);
            promptIntent.putExtra("msg", msg);
            promptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(promptIntent);
        }
    }

    private void showMessage(String msg)
    {
        // The reminder helper gets this activity before each message or event is shown.
        ReminderUtil.prepareReminder(this);
        ReminderUtil.showMessage(msg);
    }

    public final void showEventNotice(EventInfo event)
    {
        ReminderUtil.prepareReminder(this);
        ReminderUtil.showEvent(event);
    }

    /**
     * 是否是需要以Dialog模式显示按统一提醒界面显示
     */
    protected boolean isDialogMode()
    {
        return false;
    }

    public final void showShareDialog(ShareInfo weixinZoneInfo, ShareInfo weixinFriendInfo,
            ShareInfo sinaWeiboInfo, ShareInfo qqWeiboInfo, ShareInfo qqZoneInfo)
    {
        // A null type leaves no share type preselected in the dialog.
        showShareDialog(null, weixinZoneInfo, weixinFriendInfo, sinaWeiboInfo, qqWeiboInfo,
                qqZoneInfo);
    }

    public final void showShareDialog(ShareTypeSelectDialog.ShareType type, ShareInfo weixinZoneInfo,
            ShareInfo weixinFriendInfo, ShareInfo sinaWeiboInfo, ShareInfo qqWeiboInfo,
            ShareInfo qqZoneInfo)
    {

        ShareTypeSelectDialog.Builder builder = new ShareTypeSelectDialog.Builder();
        builder.setWeixinZoneInfo(weixinZoneInfo);
        builder.setWeixinFriendInfo(weixinFriendInfo);
        builder.setSinaWeiboInfo(sinaWeiboInfo);
        builder.setQqWeiboInfo(qqWeiboInfo);
        builder.setQqZoneInfo(qqZoneInfo);
        ShareTypeSelectDialog shareDialog = builder.build();
        shareDialog.setDialogTitle(null);
        if (type != null)
        {
            shareDialog.setSelectedType(type);
        }
        // Showing it through the task dialog controller lets onPause and onSaveInstanceState
        // dismiss it.
        AppModel.INSTANCE.getTaskDialogController().showDialog(this, shareDialog);
    }

    @Override
    public void onShareTypeSelect(ShareInfo shareContent, String type)
    {
        // While a task runs or a multi-player session is ongoing, only types that ShareTypeUtil
        // always allows are shared; any other type gets a confirm dialog whose buttons both just
        // dismiss it, so nothing is shared.
        if ((AppModel.INSTANCE.getTaskManager().isRunning() || AppModel.INSTANCE.getMultiPlayerManager().isOngoing())
                && !ShareTypeUtil.isAlwaysAllowed(type))
        {
            ConfirmDialog.ConfirmParams builder = new ConfirmDialog.ConfirmParams();
            builder.setTitle(getString(R.string.share_later));
            builder.setMessageResId(R.string.share_waring);
            builder.setCallback(new ButtonCallbacks.ButtonListener()
            {
                @Override
                public void onPositiveButtonClicked(int dialogId)
                {
                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                }

                @Override
                public void onNegativeButtonClicked(int dialogId)
                {
                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                }
            });
            ConfirmDialog confirmDialog = builder.create();
            AppModel.INSTANCE.getTaskDialogController().showDialog(this, confirmDialog);

        }
        else
        {
            // The flag must be set before the call so a callback that arrives during share still
            // produces its toast.
            sharing = true;
            ShareSdk.INSTANCE.share(this, shareContent, shareCallback);
        }
    }

    /**
     * 分享结果回调
     */
    private AuthListener shareCallback = new AuthListener()
                            {

                                @Override
                                public void onCompleteSuc(TokenInfo tokenInfo,
                                        UserInfo userInfo, String content)
                                {
                                    // Toasts are posted with runOnUiThread, so this callback may
                                    // be invoked from any thread.
                                    if (sharing)
                                    {
                                        sharing = false;
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                ToastUtils.showToast(
                                                        AppModel.INSTANCE.getContext(),
                                                        getString(R.string.share_success));
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFail(final int errCode)
                                {
                                    LogUtil.e("schedule share", errCode + "");
                                    if (sharing)
                                    {
                                        sharing = false;
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {

                                                // Codes 12 and 13 each get their own message
                                                // resource; every other code is logged and gets the
                                                // generic failure toast.
                                                if (errCode == 12)
                                                {
                                                    ToastUtils.showToast(
                                                            AppModel.INSTANCE.getContext(),
                                                            getString(R.string.not_install_weixin));
                                                }
                                                else if (errCode == 13)
                                                {
                                                    ToastUtils
                                                            .showToast(AppModel.INSTANCE
                                                                    .getContext(),
                                                                    getString(R.string.weixin_version_too_low));
                                                }
                                                else
                                                {
                                                    LogUtil.e("", "share fail");
                                                    ToastUtils
                                                            .showToast(AppModel.INSTANCE
                                                                    .getContext(),
                                                                    getString(R.string.share_fail));
                                                }
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onCancel()
                                {
                                    // Cancelling clears the flag without any toast.
                                    sharing = false;
                                }

                                @Override
                                public boolean isGetCode()
                                {
                                    // Returning false means the share flow is not asked to return
                                    // a code.
                                    return false;
                                }
                            };

    @Override
    public void onResponse(BaseResponse baseResp)
    {
        // Only non-null Weibo responses are passed to the share SDK.
        if (baseResp != null)
        {
            ShareSdk.INSTANCE.handleWeiboResponse(baseResp);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to the share SDK, whatever the request code.
        ShareSdk.INSTANCE.handleActivityResult(requestCode, resultCode, data);
    }
}
