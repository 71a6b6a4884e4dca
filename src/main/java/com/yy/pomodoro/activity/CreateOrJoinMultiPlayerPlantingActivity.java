/*
 * Lets the user start a new multi-player planting room or join one by typing its id, and moves on
 * to the planting screen once either succeeds. The create button and the digit input's completion
 * listener both check the network, show a cancelable progress dialog and hand the request to the
 * multi-player manager. Results come back through the create and join callback methods, which
 * dismiss the progress and then open MultiPlayerPlantingActivity or report the failure. Rule-tip
 * overlays and an introduction image can cover the screen; the keyboard is hidden while they show
 * and raised again when the tips are hidden.
 */
package com.yy.pomodoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.MultiPlayerManager.MultiPlayerResult;
import com.yy.pomodoro.appmodel.callback.TeamCallbacks;
import com.yy.pomodoro.util.KeyboardUtils;
import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.DigitEditText;
import com.yy.pomodoro.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建或加入多人种植页面
 */
public class CreateOrJoinMultiPlayerPlantingActivity extends BaseFragmentActivity implements
        TeamCallbacks.CreateCallback, TeamCallbacks.JoinCallback {

    /**
     * Holds the room id to join, and is the view the soft keyboard is shown for and hidden from.
     */
    DigitEditText joinIdInput;

    /**
     * Rule-tip overlays, filled only on the first showRules call; while empty, areRulesShown
     * reports false.
     */
    private List<View> ruleTipViews = new ArrayList<View>();
    /**
     * Introduction image, looked up and given its drawable only on the first showRules call; null
     * until then.
     */
    private ImageView introImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_or_join_multi_player_planting);

        // Tapping anywhere on the root layout dismisses the keyboard.
        findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked before the progress dialog is shown, so going offline only toasts and
                // leaves no progress on screen.
                if (!NetworkUtils.isNetworkAvailable(CreateOrJoinMultiPlayerPlantingActivity.this)) {
                    ToastUtils.showToastById(CreateOrJoinMultiPlayerPlantingActivity.this, R.string.no_network_tip);
                    return;
                }

                // The progress is shown before the request starts; onCreateSuccess and
                // onCreatedFailure dismiss it.
                AppModel.INSTANCE.getTaskDialogController().showCancelableProgress(CreateOrJoinMultiPlayerPlantingActivity.this, R.string.creating_multi_player_planting);
                AppModel.INSTANCE.getMultiPlayerManager().createRoom();
            }
        });

        joinIdInput = (DigitEditText) findViewById(R.id.det_join_id);
        // Fires with the full typed id. This path passes false to joinRoom, while the old-room
        // dialog in onJoinFailure passes true.
        joinIdInput.setInputListener(new DigitEditText.InputCompleteListener() {
            @Override
            public void inputComplete(final String inputId) {
                if (!NetworkUtils.isNetworkAvailable(CreateOrJoinMultiPlayerPlantingActivity.this)) {
                    ToastUtils.showToastById(CreateOrJoinMultiPlayerPlantingActivity.this, R.string.no_network_tip);
                    return;
                }
                AppModel.INSTANCE.getTaskDialogController().showCancelableProgress(CreateOrJoinMultiPlayerPlantingActivity.this, R.string.joining_multi_player_planting);
                AppModel.INSTANCE.getMultiPlayerManager().joinRoom(inputId, false);
            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftText(R.string.back, getResources().getColor(R.color.digit_input_icon), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightText(R.string.rule, getResources().getColor(R.color.create_static_text), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRules();
            }
        });

        // When the manager asks for tips they are shown on entry; otherwise hideRules runs, which
        // also raises the keyboard for the id input.
        if (AppModel.INSTANCE.getMultiPlayerManager().shouldShowRuleTips()) {
            showRules();
        } else if (introImage != null) {
            introImage.setVisibility(View.GONE);
            hideRules();
        } else {
            hideRules();
        }
    }

    /**
     * Collects the five tip views on the first call and gives them one shared listener, so tapping
     * any tip hides all of them. Each call then hides the keyboard and shows the tips and the
     * introduction image.
     */
    private void showRules() {
        if (ruleTipViews.isEmpty()) {
            ruleTipViews.add(findViewById(R.id.iv_join_rule_tips));
            ruleTipViews.add(findViewById(R.id.iv_create_rule_tips));
            ruleTipViews.add(findViewById(R.id.view_rule_tips_top));
            ruleTipViews.add(findViewById(R.id.view_rule_tips_mid));
            ruleTipViews.add(findViewById(R.id.view_rule_tips_bottom));

            View.OnClickListener hideRulesListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRules();
                }
            };

            for (View ruleTipView : ruleTipViews)
                ruleTipView.setOnClickListener(hideRulesListener);
        }

        // The keyboard is dropped so it does not sit over the overlays.
        hideKeyboard();

        for (View ruleTipView : ruleTipViews)
            ruleTipView.setVisibility(View.VISIBLE);

        // Set up once. Clicking the image hides only the image; the tips stay visible until one is
        // tapped or back is pressed.
        if (introImage == null) {
            introImage = (ImageView) findViewById(R.id.iv_introduction);
            introImage.setImageResource(R.drawable.multi_player_introduction);
            introImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    introImage.setVisibility(View.GONE);
                }
            });
        }

        introImage.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        // The explicit hide acts on the keyboard now; the window soft-input state also records the
        // hidden choice for this window.
        KeyboardUtils.hideSoftInput(this, joinIdInput);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * INVISIBLE keeps the tips' layout space. The introduction image is not touched here. With an
     * empty list this call only raises the keyboard.
     */
    private void hideRules() {
        for (View ruleTipView : ruleTipViews) {
            ruleTipView.setVisibility(View.INVISIBLE);
        }
        showKeyboard();
    }

    /**
     * Mirrors hideKeyboard: shows the keyboard for the id input and sets the window soft-input
     * state to visible.
     */
    final void showKeyboard() {
        KeyboardUtils.showSoftInput(this, joinIdInput);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void onPause() {
        // The keyboard is dropped before the activity leaves the foreground.
        hideKeyboard();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The keyboard comes back on resume only when the tips are not covering the screen.
        if (!areRulesShown()) {
            showKeyboard();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time. With both the image and the tips visible, the first
        // press hides the image, the second hides the tips and the third leaves the screen.
        if (introImage != null && introImage.getVisibility() == View.VISIBLE) {
            introImage.setVisibility(View.GONE);
        } else if (areRulesShown()) {
            hideRules();
        } else {
            super.onBackPressed();
        }
    }

    private boolean areRulesShown() {
        // All tips are toggled together, so the first view stands for the whole set.
        return !ruleTipViews.isEmpty() && ruleTipViews.get(0).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onCreateSuccess(String roomId) {
        // Dismisses the progress started by the create button.
        AppModel.INSTANCE.getTaskDialogController().dismissProgress();
        openMultiPlayerPlanting();
    }

    @Override
    public void onCreatedFailure(MultiPlayerResult multiPlayerResult, String roomId) {
        AppModel.INSTANCE.getTaskDialogController().dismissProgress();
        // A room held on another phone gets a fixed message, another phone in another room gets a
        // message with the padded room id, and any other result reports a busy server.
        switch (multiPlayerResult) {
            case OTHER_PHONE_SAME_ROOM:
                ToastUtils.showToastById(this, R.string.create_failure_other_phone_same_room);
                break;
            case OTHER_PHONE_OTHER_ROOM:
                ToastUtils.showToast(this, getString(R.string.create_failure_other_phone_other_room_format,
                        AppModel.INSTANCE.getMultiPlayerManager().padRoomId(roomId)));
                break;
            default:
                ToastUtils.showToastById(this, R.string.server_busy);
        }
    }

    @Override
    public void onJoinSuccess(boolean joinFromAutoJoin, int attempts) {
        // Dismisses the progress started by the input listener.
        AppModel.INSTANCE.getTaskDialogController().dismissProgress();

        if (!joinFromAutoJoin) {
            // Only joins not flagged as auto-joins get a toast. For example, attempts 2 shows the
            // normal success text, and attempts 3 or more shows the third-time text.
            ToastUtils.showToastById(this, attempts < 3 ? R.string.join_multi_player_planting_success : R.string.join_multi_player_planting_success_third_time);
        }

        openMultiPlayerPlanting();
    }

    @Override
    public void onJoinFailure(MultiPlayerResult multiPlayerResult, String newRoomId, final String oldRoomId) {
        // Unlike the create failures, these toasts use the application context from AppModel.
        AppModel.INSTANCE.getTaskDialogController().dismissProgress();

        if (multiPlayerResult.equals(MultiPlayerResult.OTHER_PHONE_OTHER_ROOM)) {
            ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.other_phone_other_room_format, AppModel.INSTANCE.getMultiPlayerManager().padRoomId(newRoomId)));
        } else if (multiPlayerResult.equals(MultiPlayerResult.OTHER_PHONE_SAME_ROOM)) {
            ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.other_phone_same_room);
        } else if (multiPlayerResult.equals(MultiPlayerResult.SAME_PHONE_OTHER_ROOM)) {
            // Both ids are padded for the message, which offers the old room against the one just
            // typed.
            final String formattedNewRoomId = AppModel.INSTANCE.getMultiPlayerManager().padRoomId(newRoomId);
            final String formattedOldRoomId = AppModel.INSTANCE.getMultiPlayerManager().padRoomId(oldRoomId);
            ConfirmDialog.ConfirmParams cps = new ConfirmDialog.ConfirmParams();
            cps.setPositiveResId(R.string.confirm);
            cps.setNegativeResId(R.string.cancel);
            cps.setMessage(getString(R.string.join_old_or_new_multi_tip, formattedNewRoomId, formattedOldRoomId));
            cps.setCallback(new ButtonCallbacks.ButtonListener() {

                        @Override
                        public void onPositiveButtonClicked(int which) {
                            // Confirming joins oldRoomId with the flag set to true.
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            AppModel.INSTANCE.getMultiPlayerManager().joinRoom(oldRoomId, true);
                        }

                        @Override
                        public void onNegativeButtonClicked(int which) {
                            // Cancelling clears the input and refocuses it with the keyboard up,
                            // so another id can be typed.
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            joinIdInput.setText("");
                            joinIdInput.requestFocus();
                            showKeyboard();
                        }
                    });
            AppModel.INSTANCE.getTaskDialogController().showDialog(this, cps.create());
        } else if (multiPlayerResult.equals(MultiPlayerResult.ROOM_NOT_EXIST)) {
            ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.room_not_exist);
        } else if (multiPlayerResult.equals(MultiPlayerResult.OVER_THREE_TIMES)) {
            ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.over_three_times);
        } else {
            ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.server_busy);
        }
    }

    private void openMultiPlayerPlanting() {
        MultiPlayerPlantingActivity.launch(this);
        // Finishing removes this screen, so back from the planting screen does not return here.
        finish();
    }

    public static void launch(Context context) {
        // When a session is already ongoing, this screen is skipped and the planting screen opens
        // directly.
        if (AppModel.INSTANCE.getMultiPlayerManager().isOngoing()) {
            MultiPlayerPlantingActivity.launch(context);
        } else {
            context.startActivity(new Intent(context, CreateOrJoinMultiPlayerPlantingActivity.class));
        }
    }
}
