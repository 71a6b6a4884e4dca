/*
 * Screen for a running multiplayer planting session: a timer, a growing-seed progress bar, a plant
 * scene image, the room id and a player count in the title bar. onCreateView wires the views,
 * chooses host or non-host button actions, and registers this fragment as the MultiPlayerManager
 * listener. From then on the manager drives the screen through onProgress, onSuccess,
 * onFailure/onGiveUp, onUpdate, onPlayerGivenUp and the leave callbacks. onResume and onPause
 * switch the manager's notices and foreground check, and onDestroy unregisters the listener. Each
 * ending path clears the title bar's left button and switches the button animator to its second
 * child.
 */
package com.yy.pomodoro.activity.multiplayer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.MultiPlayerManager;
import com.yy.pomodoro.appmodel.PlantingTask;
import com.yy.pomodoro.appmodel.callback.TeamCallbacks;
import com.yy.pomodoro.appmodel.domain.Plant;
import com.yy.pomodoro.appmodel.jsonresult.Player;
import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.TypefaceCache;
import com.yy.pomodoro.widget.CloudAnimationView;
import com.yy.pomodoro.widget.GrowingSeedProgressBar;
import com.yy.pomodoro.widget.TitleBar;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskFragment extends BaseFragment implements TeamCallbacks.LeaveCallback, TeamCallbacks.PlayerCallback,
        PlantingTask.PlantingListener {

    /** 种子进度条视图 */
    private GrowingSeedProgressBar seedProgressBar;

    /** 计时结果提示视图，不包含最开始当中显示的计时器 */
    private TextView resultView;

    /** 子结果提示视图 */
    private TextView subResultView;

    /** 头部标题条 */
    TitleBar titleBar;

    /** 时钟视图 */
    private TextView timerView;

    /** 结果提示视图的容器 */
    private View resultLayout;

    /** 场景视图，显示植物各阶段和失败时的图片 */
    private ImageView sceneView;

    /** 云动画视图 */
    private CloudAnimationView cloudView;

    /** 正在种植的植物 */
    private Plant plant;

    /** 提示信息视图，不包括房间号提示 */
    TextView noticeView;

    /** 提示信息缓存动画 */
    private AnimationSet noticeAnimation;

    /** 按钮进入退出显示的动画器 */
    private ViewAnimator buttonAnimator;

    /** 房间号提示信息视图 */
    TextView roomMessageView;

    /**
     * Shared click action for the title bar's right area, opening the player list screen.
     */
    private View.OnClickListener playerListClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            startActivity(new Intent(getActivity(), PlayerListActivity.class));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        MultiPlayerManager multiPlayerManager = AppModel.INSTANCE.getMultiPlayerManager();
        View view = inflater.inflate(R.layout.fragment_multi_player_task, container, false);
        titleBar = (TitleBar) view.findViewById(R.id.tb_title);
        // A back control is offered only while the session is ongoing; otherwise the left side is
        // left as laid out.
        if (AppModel.INSTANCE.getMultiPlayerManager().isOngoing()) {
            titleBar.setLeftText(R.string.back, getResources().getColor(R.color.white), new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        // The count starts at 1 and is replaced with the real player count when onUpdate runs.
        TitleBar.RightArea rightArea = titleBar.getRightArea();
        rightArea.setText(getString(R.string.multi_player_planting_players_format, 1));
        rightArea.setTextColor(getResources().getColor(R.color.white));
        rightArea.setDrawables(0, R.drawable.ic_title_right_arrow);
        rightArea.setOnClickListener(playerListClickListener);
        rightArea.show();

        noticeView = (TextView) view.findViewById(R.id.tv_notice);
        noticeView.setVisibility(View.GONE);
        cloudView = (CloudAnimationView) view.findViewById(R.id.view_cloud_animation);
        sceneView = (ImageView) view.findViewById(R.id.iv_scene);

        roomMessageView = (TextView) view.findViewById(R.id.tv_room_message);

        // The room id sits between a prefix and a suffix, each padded with one space. The span
        // runs from head.length() to head.length() + roomId.length(), covering exactly the id. For
        // example, with a 5-character head and id "1234", characters 5 to 9 are colored.
        String head = getString(R.string.room_message_prefix) + " ";
        String tail = " " + getString(R.string.room_message_suffix);
        String roomId = AppModel.INSTANCE.getMultiPlayerManager().getRoomId();
        SpannableString message = new SpannableString(head + roomId + tail);
        // 房间号着色
        message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.room_id)), head.length(), head.length()
                + roomId.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        roomMessageView.setText(message);

        seedProgressBar = (GrowingSeedProgressBar) view.findViewById(R.id.view_seed_progress_bar);

        timerView = (TextView) view.findViewById(R.id.tv_timer);
        timerView.setTypeface(TypefaceCache.getTypeface(getActivity(), "fonts/Helvetica-LT-25-Ultra-Light.ttf"));

        resultLayout = view.findViewById(R.id.ll_result);
        resultView = (TextView) view.findViewById(R.id.tv_result);
        subResultView = (TextView) view.findViewById(R.id.tv_sub_result);

        buttonAnimator = (ViewAnimator) view.findViewById(R.id.va_buttons);
        final Button giveUpButton = (Button) buttonAnimator.findViewById(R.id.btn_give_up);
        final Button quitButton = (Button) buttonAnimator.findViewById(R.id.btn_quit);
        // The host's give-up button ends the whole session after confirmation, and quit only
        // resets the task. A non-host gives up alone through confirmGiveUp, and quit first calls
        // onForeground before resetting.
        if (multiPlayerManager.isHost()) {
            giveUpButton.setText(R.string.end_up_multi_player_planting);
            giveUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
                    params.setTitle(getString(R.string.end_up_multi_player_planting));
                    params.setMessage(getString(R.string.confirm_end_up_multi_player_planting));
                    params.setPositiveResId(R.string.confirm);
                    params.setNegativeResId(R.string.cancel);
                    params.setCallback(new ButtonCallbacks.ButtonListener() {
                        @Override
                        public final void onPositiveButtonClicked(int resId) {
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            // Without a network the confirmation only shows a toast and nothing is
                            // sent. Otherwise a non-cancelable progress dialog is shown, which
                            // stays until onLeaveSuccess or onLeaveFailure dismisses it for the
                            // host.
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                AppModel.INSTANCE.getMultiPlayerManager().onBackground();
                                AppModel.INSTANCE.getTaskDialogController().showNonCancelableProgress(getActivity(),
                                        R.string.endingMultiPlayerPlanting);
                            } else {
                                ToastUtils.showToastById(getActivity(), R.string.no_network_tip);
                            }
                        }

                        @Override
                        public final void onNegativeButtonClicked(int resId) {
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                        }
                    });

                    AppModel.INSTANCE.getTaskDialogController().showDialog(getActivity(), params.create());
                }
            });
            quitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppModel.INSTANCE.getMultiPlayerManager().resetTask();

                    getActivity().finish();
                }
            });
        } else {
            giveUpButton.setText(R.string.give_up);
            giveUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    confirmGiveUp();
                }
            });
            quitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppModel.INSTANCE.getMultiPlayerManager().onForeground();
                    AppModel.INSTANCE.getMultiPlayerManager().resetTask();

                    getActivity().finish();
                }
            });
        }

        // The plant chosen for the room drives the seed bar, the scene images, the failure image
        // and the name in the result text. Stage 1 is shown first, and the onProgress call just
        // below may then replace it.
        plant = Plant.fromType(AppModel.INSTANCE.getMultiPlayerManager().getPlantType());
        seedProgressBar.setPlant(plant);
        sceneView.setImageResource(plant.getStageImage(1));

        // Registration makes this fragment receive the manager's progress and outcome callbacks;
        // onDestroy removes it.
        AppModel.INSTANCE.getMultiPlayerManager().setListener(this);

        // 初始显示进度
        onProgress(AppModel.INSTANCE.getMultiPlayerManager().getElapsedMillis());
        // The tips dialog is shown only when consumeHostFlag returns true. It is deferred to a
        // global layout callback because roomMessageView.getTop() is only meaningful after layout,
        // and that value sets the dialog's slide distance.
        if (multiPlayerManager.consumeHostFlag()) {
            roomMessageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressWarnings("deprecation")
                public final void onGlobalLayout() {
                    RoomIdTipsDialog.Builder builder = new RoomIdTipsDialog.Builder();
                    builder.setSlideDistance(roomMessageView.getTop());
                    builder.setRoomId(AppModel.INSTANCE.getMultiPlayerManager().getRoomId());
                    AppModel.INSTANCE.getTaskDialogController().showDialog(getActivity(), builder.build());
                    // 只显示一次
                    roomMessageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with setListener in onCreateView so the manager stops calling into a destroyed
        // fragment.
        AppModel.INSTANCE.getMultiPlayerManager().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cloud animation runs only while the screen is visible; onPause stops it.
        cloudView.start();
        LogUtil.debug(this, "onTaskActivityResume: %s", this);

        // This mirrors onPause. While the screen is visible, notices are off and the foreground
        // check is stopped. Leaving the screen turns notices back on and calls startForegroundCheck.
        AppModel.INSTANCE.getMultiPlayerManager().setShowNotice(false);
        AppModel.INSTANCE.getMultiPlayerManager().stopForegroundCheck();
        // The room is refreshed each time the screen comes back, so the player list and status
        // reflect changes made while it was hidden.
        AppModel.INSTANCE.getMultiPlayerManager().refreshRoom();
    }

    @Override
    public void onPause() {
        super.onPause();
        cloudView.stop();
        LogUtil.debug(this, "onTaskActivityPause: %s", this);

        AppModel.INSTANCE.getMultiPlayerManager().setShowNotice(true);
        AppModel.INSTANCE.getMultiPlayerManager().startForegroundCheck();
    }

    /**
     * 显示放弃对话框。
     */
    public final void confirmGiveUp() {
        // Used by non-hosts only; the host's give-up button builds its own dialog that ends the
        // session for everyone.
        ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
        params.setTitle(getString(R.string.confirm_give_up_title));
        params.setMessage(getString(R.string.confirm_give_up_message));
        params.setPositiveResId(R.string.confirm_give_up_positive);
        params.setNegativeResId(R.string.cancel);
        params.setCallback(new ButtonCallbacks.ButtonListener() {
            @Override
            public final void onPositiveButtonClicked(int resId) {
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                // The task is given up only when it is still ongoing. The buttons and title
                // bar switch in either case.
                if (AppModel.INSTANCE.getMultiPlayerManager().isOngoing()) {
                    AppModel.INSTANCE.getMultiPlayerManager().giveUp();
                }
                buttonAnimator.setDisplayedChild(1);
                resetTitleBar();
            }

            @Override
            public final void onNegativeButtonClicked(int resId) {
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
            }
        });

        AppModel.INSTANCE.getTaskDialogController().showDialog(getActivity(), params.create());
    }

    /**
     * Splits the millisecond value into whole minutes and zero-padded seconds, a 25-minute seed
     * progress count and a scene stage. onCreateView passes elapsed milliseconds here. For
     * 1,505,000 ms, second = 1505 % 60 = 5 and minute = 25083 / 1000 = 25, giving "25:05".
     */
    @Override
    public void onProgress(long remaining) {
        if (timerView != null) {
            int second = (int) ((remaining / 1000) % 60);
            // Minutes are not wrapped at 60, so 61 minutes shows as "61:…" rather than hours.
            int minute = (int) ((remaining / 60) / 1000);
            StringBuilder builder = new StringBuilder();
            builder.append(minute).append(':');
            if (second < 10) {
                builder.append('0');
            }
            timerView.setText(builder.append(second).toString());
        }

        if (seedProgressBar != null) {
            // 每25分钟一个番茄钟
            int progress = (int) ((remaining / 60) / (25 * (long) 1000));
            seedProgressBar.setProgress(progress);
        }

        if (sceneView != null) {
            // The stage advances every 5 minutes and cycles through 0 to 4 every 25 minutes. For
            // 600,000 ms: 10000 / 5 = 2000, / 1000 = 2, % 5 = 2.
            int stage = (int) (((remaining / 60) / 5 / 1000) % 5);
            int resId = plant.getStageImage(stage);
            // A stage with no image (resource 0) keeps the previous scene rather than clearing it.
            if (resId != 0) {
                sceneView.setImageResource(resId);
            }
        }
    }

    @Override
    public void onSuccess() {
        // Dismisses any open dialog, such as a pending host end-up progress, before showing the
        // result.
        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
        resetTitleBar();
        roomMessageView.setVisibility(View.INVISIBLE);
        timerView.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        resultView.setText(R.string.multi_player_planting_ended);

        // The sub-result is filled before the buttons switch, with isSuccess true so the seed bar
        // keeps its final state as a success.
        updateSubResult(true);
        buttonAnimator.setDisplayedChild(1);
    }

    /**
     * 更新子结果文本
     * @param isSuccess 是否成功
     */
    private void updateSubResult(boolean isSuccess) {
        // The sub-result uses whole elapsed minutes, 1,505,000 ms giving 25, plus the done count
        // and the plant's name.
        int done = AppModel.INSTANCE.getMultiPlayerManager().getDoneCount();
        long time = AppModel.INSTANCE.getMultiPlayerManager().getElapsedMillis();
        int minute = (int) (time / 1000 / 60);
        seedProgressBar.setProgressKeepLast(isSuccess, done);
        SpannableString subResult = new SpannableString(getString(R.string.sub_result_format, minute, done,
                getString(plant.getNameResId())));
        // Every run of digits in the formatted text is highlighted, not only the minute and done
        // values. Digits from the format string or the plant name would be colored too.
        Matcher matcher = Pattern.compile("\\d+").matcher(subResult);
        int highlight = getResources().getColor(R.color.sub_result_text);
        while (matcher.find()) {
            subResult.setSpan(new ForegroundColorSpan(highlight), matcher.start(), matcher.end(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        subResultView.setText(subResult);
    }

    /**
     * 安全重置标题条.
     */
    private void resetTitleBar() {
        // Called from every ending path: success, failure, confirmed give-up and a host's
        // successful leave.
        titleBar.setLeftButton(0, 0, null);
    }

    @Override
    public void onFailure() {
        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
        resetTitleBar();
        roomMessageView.setVisibility(View.INVISIBLE);
        timerView.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        resultView.setText(R.string.multi_player_planting_given_up);
        // The failure image replaces whatever stage the scene showed.
        sceneView.setImageResource(plant.getFailureImage());
        // 非房主切换到退出按钮
        if (!AppModel.INSTANCE.getMultiPlayerManager().isHost()) {
            buttonAnimator.setDisplayedChild(1);
        }

        updateSubResult(false);
    }

    @Override
    public void onGiveUp() {
        // Giving up is displayed exactly like a failure.
        onFailure();
    }

    /** 更新玩家数 */
    @Override
    public void onUpdate() {
        List<Player> players = AppModel.INSTANCE.getMultiPlayerManager().getPlayers();
        // This uses a different format string from the initial text set in onCreateView.
        titleBar.getRightArea().setText(getString(R.string.multi_player_list_title_format, players.size()));
    }

    @Override
    public void onPlayerGivenUp(boolean isSelf, String nick, String roomId) {
        // Notices are shown only for other players in this room; the player's own give-up is
        // handled by onGiveUp and onFailure.
        if (!AppModel.INSTANCE.getMultiPlayerManager().isCurrentRoom(roomId) || isSelf) {
            return;
        }
        // 显示其他玩家放弃的提示
        String notice;
        // The suffix depends on whether the session is still ongoing. Only the nickname prefix,
        // from 0 to nick.length(), is highlighted.
        if (AppModel.INSTANCE.getMultiPlayerManager().isOngoing()) {
            notice = (nick + getString(R.string.ongoing_give_up_notice_suffix));
        } else {
            notice = (nick + getString(R.string.give_up_notice_suffix));
        }
        SpannableString message = new SpannableString(notice);
        int highlight = getResources().getColor(R.color.notice_nickname);
        message.setSpan(new ForegroundColorSpan(highlight), 0, (nick).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        noticeView.setText(message);
        noticeView.setVisibility(View.VISIBLE);
        // The title bar is hidden while the notice occupies its place and is restored when the
        // animation ends.
        titleBar.setVisibility(View.INVISIBLE);

        // The animation set is built once and reused. Starting it again while it runs restarts it,
        // so quick successive notices replace each other.
        if (noticeAnimation == null) {
            // With false, each child keeps its own interpolator. The notice fades in over 200 ms,
            // stays visible, then fades out from 2000 ms to 2500 ms.
            noticeAnimation = new AnimationSet(false);
            Animation appear = new AlphaAnimation(0, 1);
            appear.setDuration(200);
            appear.setFillAfter(true);
            noticeAnimation.addAnimation(appear);
            Animation disappear = new AlphaAnimation(1, 0);
            disappear.setStartOffset(2000);
            disappear.setDuration(500);
            disappear.setFillAfter(true);
            noticeAnimation.addAnimation(disappear);
            noticeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                    // nop
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    titleBar.setVisibility(View.VISIBLE);
                    noticeView.setVisibility(View.GONE);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                    // nop
                }
            });
        }
        noticeView.startAnimation(noticeAnimation);
    }

    @Override
    public void onLeaveSuccess() {
        // Only the host reacts, because only the host's give-up flow starts a leave with a
        // progress dialog.
        if (AppModel.INSTANCE.getMultiPlayerManager().isHost()) {
            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
            ToastUtils.showToastById(getActivity(), R.string.end_up_multi_player_planting_success);
            buttonAnimator.setDisplayedChild(1);
            resetTitleBar();
        }
    }

    @Override
    public void onLeaveFailure(String reason) {
        // For the host, the end-up progress is dismissed and a server-busy toast is shown. The
        // buttons and title bar stay as they were, so the host can try again.
        if (AppModel.INSTANCE.getMultiPlayerManager().isHost()) {
            AppModel.INSTANCE.getTaskDialogController().dismissProgress();
            ToastUtils.showToastById(getActivity(), R.string.server_busy);
        }
    }
}
