/*
 * Keeps at most one tracked dialog on screen: showDialog dismisses the visible current dialog
 * before showing a new one, and every helper here goes through it. The controller registers with
 * NotificationCenter in init, receives update and snapshot events, and turns them into confirm
 * dialogs on the activity set by attachActivity. When the activity is released the current dialog
 * is dismissed; cancelable ones are forgotten, while non-cancelable ones stay as currentDialog and
 * are shown again on the next attachActivity. Positive clicks are routed by dialog style: -12 for
 * a snapshot, -13 for an update download.
 */
package com.yy.pomodoro.appmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.yy.androidlib.util.text.StringUtil;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.androidlib.widget.dialog.ProgressDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.callback.SnapshotCallbacks;
import com.yy.pomodoro.service.MusicPlayService;
import com.yy.update.UpdateManager;

/**
 * 弹窗管理
 *
 */
@SuppressLint("UseSparseArrays")
public final class TaskDialogController extends AppModule implements ButtonCallbacks.ButtonListener,
    SnapshotCallbacks.UpdateCallback {

  /**
   * The single tracked dialog, recorded before showing so it can be shown again later on another
   * activity.
   */
  private BaseDialog currentDialog;
  /**
   * Set by attachActivity and cleared by releaseActivity; the update dialogs and refreshProgress
   * use it.
   */
  private BaseFragmentActivity activity;
  /**
   * Holds the super-mode warning, so onPunishMusicStopped dismisses it only while it is still the
   * current dialog.
   */
  private BaseDialog warningDialog;

  @Override
  public final void init(Application context, Handler handler) {
    super.init(context, handler);

    // Registration lets NotificationCenter deliver the update callbacks implemented below.
    NotificationCenter.INSTANCE.addObserver(this);
  }

  public final void showProgressDialog(final FragmentActivity activity, String hint, boolean cancelable) {
    buildProgressDialog(activity, hint, cancelable);
  }

  private void buildProgressDialog(final FragmentActivity activity,String hint, boolean cancelable) {
    ProgressDialog.ProgressParams params = new ProgressDialog.ProgressParams();
    params.setTitle(hint);
    params.setCancelable(cancelable);
    params.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    showDialog(activity, params.build());
  }

  public final void showCancelableProgress(FragmentActivity activity, int stringResId) {
    buildProgressDialog(activity, activity.getString(stringResId), true);
  }

  public final void showNonCancelableProgress(FragmentActivity activity, int stringResId) {
    buildProgressDialog(activity, activity.getString(stringResId), false);
  }

  public final void showDialog(FragmentActivity activity, BaseDialog dialog) {
    // Skips null, and skips a dialog that is already current and showing; the same dialog when not
    // showing is shown again, which attachActivity relies on.
    if (dialog != null && (currentDialog != dialog || !dialog.isShowing())) {
      if (currentDialog != null && currentDialog.isShowing()) {
        currentDialog.dismiss();
      }
      LogUtil.debug(this, "show: %s", dialog);
      currentDialog = dialog;
      currentDialog.showIfNotPaused(activity);
    }
  }

  public final void dismissDialog() {
    if (currentDialog != null) {
      LogUtil.debug(this, "dismiss: %s", currentDialog);
      currentDialog.dismiss();
      currentDialog = null;
    }
  }

  public final void dismissProgress() {
    LogUtil.debug(this, "dismiss progress: %s", currentDialog);
    // Only a progress dialog is dismissed; a confirm dialog that replaced it stays.
    if (currentDialog instanceof ProgressDialog) {
      dismissDialog();
    }
  }

  /**
   * Shows the current progress dialog again on the attached activity, if it is no longer showing.
   */
  public final void refreshProgress() {
    if (activity != null && currentDialog instanceof ProgressDialog && !currentDialog.isShowing()) {
      currentDialog.showIfNotPaused(activity);
    }
  }

  public final void attachActivity(BaseFragmentActivity activity) {
    this.activity = activity;
    // Re-shows the remembered dialog, for example a non-cancelable one kept through
    // releaseActivity.
    if (currentDialog != null) {
      showDialog(activity, currentDialog);
    }
  }

  public final void onDismissRequest() {
    releaseActivity();
  }

  public final void onCancelRequest() {
    releaseActivity();
  }

  private void releaseActivity() {
    this.activity = null;
    if (currentDialog != null) {
      if (currentDialog.isShowing()) {
        currentDialog.dismiss();
      }
      // A non-cancelable dialog, such as the super-mode warning, stays current so the next
      // attached activity shows it again.
      if (currentDialog.isCancelable()) {
        currentDialog = null;
      }
    }
  }

  /**
   * Super mode: the plant withered while the user was in another app. Shows the warning and plays
   * the punish music (MusicPlayService) until it ends.
   */
  public final void showWarning(FragmentActivity activity) {
    ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
    params.setMessage(getString(R.string.plant_super_mode_warning)).setPositiveResId(R.string.confirm);
    params.setCancelable(false);
    warningDialog = params.create();
    showDialog(activity, warningDialog);
    // Starting the service plays the punish music; onPunishMusicStopped later removes the warning.
    getContext().startService(new Intent(getContext(), MusicPlayService.class));
  }

  /** The punish music ended: its warning goes away. */
  public final void onPunishMusicStopped() {
    if (currentDialog != null && currentDialog == warningDialog) {
      dismissDialog();
    }
    warningDialog = null;
  }

  @Override
  public final void onPositiveButtonClicked(int dialogStyle) {
    switch (dialogStyle) {
      // A snapshot dialog's download button does nothing further here.
      case -12:
        break;

      case -13:
        // Update dialog: download the APK, reporting progress through AppUpdater's
        // DownloadCallback.
        AppUpdater appUpdater = AppModel.INSTANCE.getAppUpdater();
        UpdateManager.getInstance().downloadApk(appUpdater.new DownloadCallback());

      default:
        break;
    }
  }

  @Override
  public final void onNegativeButtonClicked(int dialogStyle) {
    // Do nothing.
  }

  @Override
  public final void onSnapshot(int buildNumber, String url) {
    ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
    params.setNegativeResId(R.string.cancel);
    String Message = getString(R.string.new_snapshot, buildNumber);
    // Style -12 and this controller as callback route the positive click back to
    // onPositiveButtonClicked.
    params.setMessage(Message).setPositiveResId(R.string.download).
        setCallback(this).setDialogStyle(-12);
    ConfirmDialog dialog = params.create();
    showDialog(activity, dialog);
    return;
  }

  @Override
  public void onUpdateAPkUrl() {
    AppUpdater appUpdater = AppModel.INSTANCE.getAppUpdater();
    String updateUrl = appUpdater.getUpdateUrl();
    String message;
    // An empty update URL falls back to the generic latest-version message; otherwise the URL
    // itself is shown.
    if (StringUtil.isEmpty(updateUrl)) {
      message = getString(R.string.down_last_version);
    } else {
      message = updateUrl;
    }

    ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
    params.setNegativeResId(R.string.cancel);
    params.setMessage(message).setPositiveResId(R.string.download).
        setCallback(this).setDialogStyle(-13);
    ConfirmDialog dialog = params.create();
    showDialog(activity, dialog);
  }

  @Override
  public void onUpdateNoNeed() {

  }

  @Override
  public void onUpdateError() {

  }


}
