/*
 * Drives the screen for one focus session: a countdown, a growing plant scene, a seed progress bar
 * and rotating encouragement messages, followed by a success or failure result. onCreate reads the
 * seed count, total duration and plant from the task manager once and registers as its listener.
 * From then on, onProgress redraws from the milliseconds left, and onSuccess, onFailure and
 * onGiveUp switch to the result layout. onResume and onPause start and stop the cloud animation
 * and report foreground or background to the task manager. The give-up button, and back during an
 * ongoing session, share one confirmation dialog shown through the task dialog controller.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.androidlib.util.log.Logger;
import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.TypefaceCache;
import com.yy.pomodoro.appmodel.AppFocusTask;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.TaskManager;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.pomodoro.appmodel.domain.Plant;
import com.yy.pomodoro.widget.CloudAnimationView;
import com.yy.pomodoro.widget.FixedCountSeedProgressBar;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;

import java.util.Locale;

/**
 * 番茄任务界面。
 */
public class TaskActivity extends BaseFragmentActivity implements TaskManager.TaskListener {
    private TextView resultView;
    private TextView timerView;
    private ImageView sceneView;
    private TextView encourageView;
    private FixedCountSeedProgressBar seedProgressBar;
    private View giveUpButton;
    private Button backButton;
    private View shareButton;
    private CloudAnimationView cloudAnimation;
    /**
     * Set to true in onResume and not cleared anywhere in this class; onFailure shows the
     * super-mode warning only once it is true.
     */
    private boolean resumed;
    private View superModelTip;
    private Plant plant;

    /**
     * Twenty-five messages, indexed by how much of the session has elapsed (see onProgress).
     */
    private final int[] encourageMessages = {
            R.string.plant_encourage_message_0, R.string.plant_encourage_message_1,
            R.string.plant_encourage_message_2, R.string.plant_encourage_message_3,
            R.string.plant_encourage_message_4, R.string.plant_encourage_message_5,
            R.string.plant_encourage_message_6, R.string.plant_encourage_message_7,
            R.string.plant_encourage_message_8, R.string.plant_encourage_message_9,
            R.string.plant_encourage_message_10, R.string.plant_encourage_message_11,
            R.string.plant_encourage_message_12, R.string.plant_encourage_message_13,
            R.string.plant_encourage_message_14, R.string.plant_encourage_message_15,
            R.string.plant_encourage_message_16, R.string.plant_encourage_message_17,
            R.string.plant_encourage_message_18, R.string.plant_encourage_message_19,
            R.string.plant_encourage_message_20, R.string.plant_encourage_message_21,
            R.string.plant_encourage_message_22, R.string.plant_encourage_message_23,
            R.string.plant_encourage_message_24};

    /**
     * Session length in milliseconds, read once in onCreate. It drives the seed progress, the
     * encouragement index and the minute count in the share text.
     */
    private long totalDuration;
    /**
     * Reports the share outcome as a toast; a cancelled share shows nothing.
     */
    private AuthListener shareListener = new AuthListener() {
        public final void onCompleteSuc(TokenInfo token, UserInfo userInfo, String openId) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.share_success));
        }

        public final void onFail(int errCode) {
            // Codes 12 and 13 each have their own message, and any other code shows the generic
            // share failure.
            if (errCode == 12) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.not_install_weixin));
            } else if (errCode == 13) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.weixin_version_too_low));
            } else {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.share_fail));
            }
        }

        public final void onCancel() {
        }

        public final boolean isGetCode() {
            return false;
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        cloudAnimation = (CloudAnimationView) findViewById(R.id.view_cloud_animation);
        sceneView = (ImageView) findViewById(R.id.iv_scene);
        encourageView = (TextView) findViewById(R.id.tv_encourage_message);

        seedProgressBar = (FixedCountSeedProgressBar) findViewById(R.id.view_seed_progress_bar);

        // 倒计时文字
        timerView = (TextView) findViewById(R.id.tv_timer);
        timerView.setTypeface(TypefaceCache.getTypeface(this, "fonts/Helvetica-LT-25-Ultra-Light.ttf"));
        resultView = (TextView) findViewById(R.id.tv_result);

        // 放弃
        giveUpButton = findViewById(R.id.btn_give_up);
        giveUpButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                showGiveUpConfirm();
            }
        });

        // 返回
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                finish();
            }
        });

        // 分享
        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // 显示分享对话框
                ShareTypeSelectDialog.Builder builder
                        = new ShareTypeSelectDialog.Builder();
                builder.setListener(new ShareTypeSelectDialog.Builder.ShareTypeListener() {
                    public final void onShareTypeSelected(int type) {
                        // Minutes are rounded down to whole seeds: totalDuration is divided by one
                        // seed's length in milliseconds, then multiplied by SEED_MINUTES. Example:
                        // a session two and a half seeds long is reported as two seeds' worth of
                        // minutes.
                        String message = String.format(Locale.getDefault(),
                                getString(R.string.plant_success_share_text),
                                TaskManager.SEED_MINUTES * (totalDuration / (TaskManager.SEED_MINUTES * 60L * 1000)));
                        // Only type 2 gets the extra click-to-enter sentence appended, before the
                        // share info is built.
                        if (type == 2) {
                            message = message + getString(R.string.share_click_to_enter);
                        }
                        ShareInfo config = new ShareInfo(2, getString(R.string.share_title), message,
                                ShareManager.shareImageUrl);
                        config.targetUrl = "http://share.example";
                        config.shareKind = 3;
                        int mediaType;
                        // Types 0 and 1 share media type 5 and differ only in displayMode, and
                        // type 0 also uses the message as the share title. Type 2 and any unknown
                        // type use media type 2, type 3 uses 3, and type 4 uses 6.
                        switch (type) {
                            case 0:
                                config.displayMode = 1;
                                config.shareTitle = message;
                                mediaType = 5;
                                break;
                            case 1:
                                config.displayMode = 0;
                                mediaType = 5;
                                break;
                            case 2:
                                mediaType = 2;
                                break;
                            case 3:
                                mediaType = 3;
                                break;
                            case 4:
                                mediaType = 6;
                                break;
                            default:
                                mediaType = 2;
                                break;
                        }
                        config.type = mediaType;

                        ShareSdk.INSTANCE.share(TaskActivity.this, config, shareListener);
                    }
                });
                // Shown through the shared task dialog controller, which onSuccess and onFailure
                // later tell to dismiss whatever it is showing.
                AppModel.INSTANCE.getTaskDialogController().showDialog(TaskActivity.this, builder.build());
            }
        });

        // 超级提示
        superModelTip = findViewById(R.id.tv_super_model_tip);
        // INVISIBLE rather than GONE keeps the tip's space reserved, so the layout does not shift.
        if (AppModel.INSTANCE.getSettingsProxy().isSuperMode()) {
            superModelTip.setVisibility(View.VISIBLE);
        } else {
            superModelTip.setVisibility(View.INVISIBLE);
        }

        // Session data is read only here; after this, the screen sees changes only through the
        // listener callbacks.
        int seedCount = AppModel.INSTANCE.getTaskManager().getSeedCount();
        totalDuration = AppModel.INSTANCE.getTaskManager().getTotalDuration();
        plant = Plant.fromType(AppModel.INSTANCE.getTaskManager().getPlantType());

        seedProgressBar.setPlant(plant);
        seedProgressBar.setTotalCount(seedCount);
        // Shows stage 1 until the first onProgress call picks an image from the time left.
        sceneView.setImageResource(plant.getStageImage(1));

        // Registered last, after every view and field that onProgress and the result callbacks use
        // has been set. It is removed in onDestroy so the manager stops calling a destroyed
        // screen.
        AppModel.INSTANCE.getTaskManager().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppModel.INSTANCE.getTaskManager().removeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        cloudAnimation.start();
        Logger.info(this, "onTaskActivityResume: %s", this);
        // Tells the task manager the session screen is visible; onPause reports the opposite.
        AppModel.INSTANCE.getTaskManager().onForeground();

        resumed = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();

        cloudAnimation.stop();
        Logger.info(this, "onTaskActivityPause: %s", this);
        AppModel.INSTANCE.getTaskManager().onBackground();
    }

    @Override
    public void finish() {
        super.finish();

        // Passing zero for both animations removes the closing transition on every finish path,
        // including back and the back button.
        overridePendingTransition(0, 0);
    }

    private void showGiveUpConfirm() {
        ConfirmDialog.ConfirmParams builder = new ConfirmDialog.ConfirmParams();
        builder.setTitle(getString(R.string.confirm_give_up_title));
        builder.setMessage(getString(R.string.confirm_give_up_message));
        builder.setPositiveResId(R.string.confirm_give_up_positive);
        builder.setNegativeResId(android.R.string.cancel);
        builder.setCallback(new ButtonCallbacks.ButtonListener() {
            public final void onPositiveButtonClicked(int which) {
                // A running session is handed to the task manager to give up, and the screen stays
                // open here. When nothing is running, the screen simply closes.
                if (AppModel.INSTANCE.getTaskManager().isRunning()) {
                    AppModel.INSTANCE.getTaskManager().giveUp();
                } else {
                    finish();
                }
                // Dismissed in both branches so the dialog does not outlive the choice.
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
            }

            public final void onNegativeButtonClicked(int which) {
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
            }
        });

        AppModel.INSTANCE.getTaskDialogController().showDialog(this, builder.create());
    }

    @Override
    public void onBackPressed() {
        // Only an ongoing session asks for confirmation; in any other state, back closes the
        // screen as usual.
        if (AppModel.INSTANCE.getTaskManager().getState() == AppFocusTask.TaskState.ONGOING) {
            showGiveUpConfirm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onProgress(long leftMilliSecond) {
        // 更新计时
        if (timerView != null) {
            // Example: 125,000 ms left gives minute 2 and second 5, shown as "2:05". Minutes are
            // not folded into hours, so 3,600,000 ms shows "60:00".
            int second = (int) (leftMilliSecond / 1000 % 60);
            int minute = (int) (leftMilliSecond / 60 / 1000);
            StringBuilder timeBuilder = new StringBuilder();
            timeBuilder.append(minute).append(':');
            if (second < 10) {
                timeBuilder.append('0');
            }
            timeBuilder.append(second);
            timerView.setText(timeBuilder.toString());
        }

        if (seedProgressBar != null) {
            // Counts whole seeds elapsed, using the same seed length as the share text; a seed is
            // not counted until its full length has passed.
            int currentSeedProgress = (int) ((totalDuration - leftMilliSecond) / (TaskManager.SEED_MINUTES * 60L * 1000));
            seedProgressBar.setProgress(currentSeedProgress);
        }

        if (sceneView != null) {
            // Picks a stage from 1 to 5 that cycles every 25 minutes of time left. With 24 minutes
            // left, 1,440,000 / 300,000 = 4 and 4 % 5 = 4, giving stage 1; with 3 minutes left the
            // quotient is 0, giving stage 5. A stage whose image is 0 leaves the current image in
            // place.
            int sceneIndex = 5 - (int) (leftMilliSecond / (5 * 60 * 1000) % 5);
            int imageRes = plant.getStageImage(sceneIndex);
            if (imageRes != 0) {
                sceneView.setImageResource(imageRes);
            }
        }

        if (encourageView != null) {
            if (totalDuration > 0) {
                // The totalDuration > 0 check above prevents division by zero, and the product is
                // computed in long arithmetic because totalDuration is long. Example: 1,500,000 ms
                // total with 900,000 left gives 25 × 600,000 / 1,500,000 = 10. At zero time left
                // the index equals the array length, so the range check skips the update and the
                // last message stays.
                int messageIndex = (int) (encourageMessages.length * (totalDuration - leftMilliSecond) / totalDuration);
                if (messageIndex >= 0 && messageIndex < encourageMessages.length) {
                    encourageView.setText(encourageMessages[messageIndex]);
                }
            }
        }
    }

    @Override
    public void onFailure() {
        // Closes any open give-up or share dialog first, so it cannot act on a session that has
        // already ended.
        AppModel.INSTANCE.getTaskDialogController().dismissDialog();

        // Failure layout: only back is offered and sharing stays hidden. INVISIBLE keeps the space
        // of the timer and message, so the result text does not move them.
        giveUpButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.GONE);
        encourageView.setVisibility(View.INVISIBLE);
        timerView.setVisibility(View.INVISIBLE);
        resultView.setVisibility(View.VISIBLE);
        superModelTip.setVisibility(View.INVISIBLE);

        resultView.setText(R.string.failure_message);
        sceneView.setImageResource(plant.getFailureImage());

        // The bar is redrawn from the task manager's count of finished seeds.
        seedProgressBar.setProgressShowingFailures(AppModel.INSTANCE.getTaskManager().getFinishedSeedCount());
        // The warning needs both super mode and a screen that has been resumed at least once.
        if (AppModel.INSTANCE.getSettingsProxy().isSuperMode() && resumed) {
            AppModel.INSTANCE.getTaskDialogController().showWarning(this);
        }
    }

    @Override
    public void onGiveUp() {
        // Giving up shows the same result as a failure.
        onFailure();
    }

    @Override
    public void onSuccess() {
        AppModel.INSTANCE.getTaskDialogController().dismissDialog();

        // Same layout as the failure result, except that the share button is shown.
        giveUpButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        encourageView.setVisibility(View.INVISIBLE);
        timerView.setVisibility(View.INVISIBLE);
        resultView.setVisibility(View.VISIBLE);
        superModelTip.setVisibility(View.INVISIBLE);

        resultView.setText(R.string.success_message);
        sceneView.setImageResource(plant.getSuccessImage());

        seedProgressBar.setProgressShowingFailures(AppModel.INSTANCE.getTaskManager().getFinishedSeedCount());

        // The success notification (NotificationHelper.showPlantSuccess) is posted by TaskManager
        // itself before it tells its listeners, so the screen sends none of its own.
    }
}
