/*
 * Shows one habit passed in the intent extra "my_persist": its continuous and total counts, a
 * score, the reminder time, a punch button and a list of other users of the habit. From here the
 * user can also edit, share or delete the habit. onCreate makes the habit the manager's current
 * one, wires the title bar and share row, registers with NotificationCenter and asks for the
 * sharers. That reply fills friendAdapter and stores its total in totalScore, which the score line
 * adds in. onResume rebinds the punch view to whatever userHabit holds at that moment. Sharing
 * runs through two similar paths, the menu's share item and shareHabit(), and waitingForShare ties
 * each started share to shareCallback.
 */
package com.yy.pomodoro.activity.habit;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.widget.dialog.ButtonCallbacks.ButtonListener;
import com.yy.androidlib.widget.dialog.ConfirmDialog.ConfirmParams;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.TaskManager;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.pomodoro.appmodel.callback.HabitCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.ShareHabitUser;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.util.LocaleUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.TypefaceCache;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.widget.HabitPunchView;
import com.yy.pomodoro.widget.PopupMenu;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;
import com.yy.pomodoro.widget.TitleBar;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 修炼
 */
public class HabitDetailActivity extends BaseFragmentActivity implements IWeiboHandler.Response,
        HabitCallbacks.HabitShareListener, HabitCallbacks.ShareHabitUserListener {
    /**
     * Request code for the edit screen started from the menu's setting item: 0x1000, which is
     * 4096. RESULT_CODE_EDIT_HABIT is one more, 4097, and onActivityResult adopts the returned
     * habit only when both codes match.
     */
    public static final Integer REQUEST_CODE_EDIT_HABIT = 0x1000;

    public static final Integer RESULT_CODE_EDIT_HABIT = REQUEST_CODE_EDIT_HABIT + 1;

    /**
     * The habit on screen. It is package-visible and onActivityResult reassigns it, so handlers
     * that read this field see the edited copy. The punch listener set in onResume keeps the
     * reference it captured at that time.
     */
    UserHabit userHabit;

    private TextView lockTimeView;
    private ImageView lockIcon;
    private TextView continueView;
    private TextView totalTimesView;
    private TextView scoreView;
    private TextView sharePromptView;
    private PopupMenu moreMenu;

    private int punchCount = 0;
    /**
     * Total from the last successful sharer query, 0 until that reply arrives. updateHabitViews
     * adds it to userHabit.score before dividing by ten.
     */
    private int totalScore = 0;

    private TitleBar titleBar;
    private View lockLayout;

    /**
     * True from the start of a ShareSdk share until its first callback. shareCallback only toasts
     * while it is set and clears it, so a later or repeated callback for the same share shows
     * nothing.
     */
    private boolean waitingForShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_detail);
        // A missing extra gives null and the screen finishes before any view is touched, because
        // everything below dereferences userHabit.
        userHabit = (UserHabit) getIntent().getSerializableExtra("my_persist");

        if (userHabit == null) {
            LogUtil.e(this, "no user template");
            finish();
            return;
        } else {
            // 保存该用户模板作为应用当前的模板
            AppModel.INSTANCE.getHabitManager().setCurrentHabit(userHabit);
        }

        // 设置分享按钮监听
        findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress shown next is closed by onHabitShareSuccess or onHabitShareFailure
                // when sid is 0. When a sid already exists, shareHabit() opens the chooser
                // straight away.
                if (userHabit != null) {
                    AppModel.INSTANCE.getTaskDialogController().showCancelableProgress(HabitDetailActivity.this,
                            R.string.wait_a_while);
                    // 如果分享User iD为空，需要先将该习惯分享到分享池，服务器会返回一个分享User iD
                    if (userHabit.sid == 0) {
                        AppModel.INSTANCE.getHabitManager().shareHabit(userHabit);
                    } else {
                        shareHabit();
                    }
                }
            }
        });

        titleBar = (TitleBar) findViewById(R.id.tb_title);

        titleBar.setLeftButton(R.string.back, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setTitle(userHabit.name + userHabit.alias);

        // 所有者模式下显示“修改”，否则显示“更多菜单”
        if (AppModel.INSTANCE.isInternational()) {
            titleBar.setRightButton(R.string.modify, 0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 打开“修改习惯设置”页面
                    IntentNavigator.openHabitSetting(HabitDetailActivity.this, userHabit);
                }
            });
            // In owner mode the share row and the friend list are hidden. queryShareHabitUsers
            // below still runs and still feeds these hidden views.
            findViewById(R.id.line_persist).setVisibility(View.GONE);
            findViewById(R.id.line_share).setVisibility(View.GONE);
            findViewById(R.id.rl_share).setVisibility(View.GONE);
            findViewById(R.id.lv_friend_persist).setVisibility(View.GONE);
        } else {
            // setupMoreMenu runs again on each tap, so a new PopupMenu with fresh item views
            // replaces the one built in onCreate before show().
            titleBar.setRightButton(0, R.drawable.icon_persist_more, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setupMoreMenu();
                    moreMenu.show();
                }
            });
        }

        lockIcon = (ImageView) findViewById(R.id.iv_lock);
        lockTimeView = (TextView) findViewById(R.id.tv_lock);
        continueView = (TextView) findViewById(R.id.tv_continue);
        totalTimesView = (TextView) findViewById(R.id.tv_total_times);
        scoreView = (TextView) findViewById(R.id.tv_score);
        sharePromptView = (TextView) findViewById(R.id.tv_share_prompt);
        sharePromptView.setText(R.string.share_template_prompt);
        lockLayout = findViewById(R.id.ll_lock);

        // The same asset font is fetched again from TypefaceCache by friendAdapter and by the
        // sharer prompt rather than kept in a field.
        Typeface thinFace = TypefaceCache.getTypeface(this, "fonts/Helvetica LT 35 Thin.ttf");
        continueView.setTypeface(thinFace);
        totalTimesView.setTypeface(thinFace);
        scoreView.setTypeface(thinFace);
        lockTimeView.setTypeface(thinFace);
        sharePromptView.setTypeface(thinFace);

        // 请求该习惯的分享者数据，用于显示在“别人习惯”一列
        // (observing from here: the answer may come before onResume, where the base screen observes)
        NotificationCenter.INSTANCE.addObserver(this);
        AppModel.INSTANCE.getHabitManager().queryShareHabitUsers(userHabit);

        // The adapter starts empty. onQueryShareHabitUserSuccess fills it only when the list is
        // non-empty.
        ListView friendListView = (ListView) findViewById(R.id.lv_friend_persist);

        friendListView.setAdapter(friendAdapter);

        // Builds the menu once so moreMenu is non-null before the first tap, although the tap
        // handler rebuilds it anyway.
        setupMoreMenu();

        // 刷新账号信息
        AppModel.INSTANCE.getLoginManager().fetchUserInfo();

        // 同步习惯模板
        AppModel.INSTANCE.getHabitManager().uploadPendingHabits();

        ShareManager.registerWxApp();
    }

    /**
     * Rows for other users of the habit. A recycled row keeps its ViewHolder in the view tag, so
     * findViewById runs only when a row is first inflated.
     */
    private BaseListAdapter<ShareHabitUser> friendAdapter = new BaseListAdapter<ShareHabitUser>() {
        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            final ViewHolder vh;
            ShareHabitUser user = getItem(index);

            if (view == null) {
                view = LayoutInflater.from(HabitDetailActivity.this)
                        .inflate(R.layout.layout_share_user_item, null);
                vh = new ViewHolder();
                vh.nameView = (TextView) view.findViewById(R.id.tv_friend_name);
                vh.continueTimesView = (TextView) view.findViewById(R.id.tv_continue);
                vh.totalTimesView = (TextView) view.findViewById(R.id.tv_total_times);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            TextView nameView = vh.nameView;
            TextView continueTimesView = vh.continueTimesView;
            TextView totalTimesView = vh.totalTimesView;
            Typeface thinFace = TypefaceCache.getTypeface(HabitDetailActivity.this,
                    "fonts/Helvetica LT 35 Thin.ttf");
            continueTimesView.setTypeface(thinFace);
            totalTimesView.setTypeface(thinFace);

            nameView.setText(user.nick);
            // The continuous count is capped at the total: conti 5 with total 3 shows 3, and conti
            // 2 with total 3 shows 2.
            continueTimesView.setText(String.valueOf(user.conti > user.total ? user.total
                    : user.conti));
            totalTimesView.setText(String.valueOf(user.total));

            return view;
        }

        final class ViewHolder {
            public TextView nameView;
            public TextView continueTimesView;
            public TextView totalTimesView;
        }
    };

    /**
     * 刷新连续次数、总次数、分数与提醒时间的显示
     */
    final void updateHabitViews() {
        if (userHabit != null) {
            int continueCount = userHabit.conti;
            int totalCount = userHabit.total;

            continueView.setText(continueCount + "");
            totalTimesView.setText(totalCount + "");

            // Score shown with one decimal: habit score 35 plus a sharer total of 12 gives 47/10f,
            // shown as 4.7. String.format uses the default locale, so the decimal separator may be
            // a comma.
            scoreView.setText(String.format("%.1f", (userHabit.score + totalScore)/10f));

            // reminded() runs on every refresh, including after each successful punch and each
            // sharer reply.
            userHabit.reminded();
            lockIcon.setImageResource(R.drawable.icon_lock);
            // onActivityResult also sets this view directly when an edited habit comes back.
            lockTimeView.setText(userHabit.time);
        }
    }

    /**
     * Builds a new PopupMenu with three items in order: setting, share and delete. Each item
     * inflates item_more_menu and changes only its label, and the menu is anchored to the title
     * bar.
     */
    private void setupMoreMenu() {
        moreMenu = new PopupMenu(this);
        Drawable bg = getResources().getDrawable(R.drawable.bg_more_menu);
        moreMenu.setBackground(bg);
        moreMenu.addItem(new PopupMenu.SubMenuItem() {
            @Override
            public View createView() {
                View view = LayoutInflater.from(HabitDetailActivity.this).inflate(
                        R.layout.item_more_menu, null);
                TextView menuText = (TextView) view.findViewById(R.id.tv_menu);
                menuText.setText(R.string.setting);
                return view;
            }

            @Override
            public void onSelected() {
                // create is cleared before the habit goes to HabitCreateOrSettingActivity under
                // the key "UserHabit". The result comes back through onActivityResult with
                // REQUEST_CODE_EDIT_HABIT and the same extra key.
                userHabit.create = false;
                Intent intent = new Intent(HabitDetailActivity.this, HabitCreateOrSettingActivity.class);
                intent.putExtra("UserHabit", userHabit);
                startActivityForResult(intent, REQUEST_CODE_EDIT_HABIT);
            }
        });

        moreMenu.addItem(new PopupMenu.SubMenuItem() {
            @Override
            public View createView() {
                View view = LayoutInflater.from(HabitDetailActivity.this).inflate(
                        R.layout.item_more_menu, null);
                TextView menuText = (TextView) view.findViewById(R.id.tv_menu);
                menuText.setText(R.string.share);
                return view;
            }

            @Override
            public void onSelected() {
                ShareTypeSelectDialog.Builder builder = new ShareTypeSelectDialog.Builder();
                builder.setListener(new ShareTypeSelectDialog.Builder.ShareTypeListener() {
                    @Override
                    public void onShareTypeSelected(int selectedIndex) {
                        ShareInfo info = null;
                        int shareType = 0;
                        String packageName = "";

                        // The menu share uses the manager's share text and
                        // ShareManager.shareImageUrl and needs no sid, unlike shareHabit(), which
                        // formats the sid into its text.
                        String shareText = AppModel.INSTANCE.getHabitManager()
                                .getShareText(userHabit);
                        info = new ShareInfo(7, getString(R.string.share_title),
                                shareText, ShareManager.shareImageUrl);
                        info.targetUrl = "http://www.app.example";
                        info.shareKind = 3;

                        // selectedIndex picks the share type and the package later checked against
                        // the whitelist. Indexes 0 and 1 both target "com.tencent.mm" and differ
                        // by displayMode, and 0 also sets shareTitle. Index 2 targets
                        // "com.sina.weibo" and appends the target address to the description.
                        // Index 3 leaves the package empty, index 4 targets
                        // "com.tencent.mobileqq", and any other index uses type 7 with an empty
                        // package.
                        switch (selectedIndex) {
                            case 0:
                                shareType = 5;
                                packageName = "com.tencent.mm";
                                info.displayMode = 1;
                                info.shareTitle = shareText;
                                break;

                            case 1:
                                shareType = 5;
                                packageName = "com.tencent.mm";
                                info.displayMode = 0;
                                break;

                            case 2:
                                shareType = 7;
                                packageName = "com.sina.weibo";
                                info.description += "http://www.app.example";
                                break;

                            case 3:
                                shareType = 3;
                                break;

                            case 4:
                                shareType = 6;
                                packageName = "com.tencent.mobileqq";
                                break;

                            default:
                                shareType = 7;
                                break;

                        }

                        info.type = shareType;

                        // A warning dialog replaces the share when the user is logged in and the
                        // package is not whitelisted. Both of its buttons only dismiss it, so no
                        // share starts and waitingForShare is left as it was. A logged-out user
                        // always goes straight to the share.
                        boolean needPrompt = AppModel.INSTANCE.getLoginManager().isLoggedIn()
                                && !TaskManager.isWhiteListed(packageName);

                        if (needPrompt) {
                            ConfirmParams confirmParams = new ConfirmParams();
                            confirmParams.setPositiveResId(R.string.share_later);
                            confirmParams.setMessageResId(R.string.share_waring);
                            confirmParams.setCallback(new ButtonListener() {

                                @Override
                                public void onPositiveButtonClicked(int position) {
                                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                                }

                                @Override
                                public void onNegativeButtonClicked(int position) {
                                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                                }
                            });
                            AppModel.INSTANCE.getTaskDialogController().showDialog(HabitDetailActivity.this,
                                    confirmParams.create());
                        } else {
                            // Set before share() so that a callback arriving during or after the
                            // call is recognised by shareCallback.
                            waitingForShare = true;
                            ShareSdk.INSTANCE.share(HabitDetailActivity.this, info, shareCallback);
                        }
                    }
                });

                AppModel.INSTANCE.getTaskDialogController().showDialog(HabitDetailActivity.this,
                        builder.build());
            }
        });
        moreMenu.addItem(new PopupMenu.SubMenuItem() {
            @Override
            public View createView() {
                View view = LayoutInflater.from(HabitDetailActivity.this).inflate(
                        R.layout.item_more_menu, null);
                TextView menuText = (TextView) view.findViewById(R.id.tv_menu);
                menuText.setText(R.string.delete);
                return view;
            }

            @Override
            public void onSelected() {
                // Delete asks for confirmation first. Only the positive button marks and deletes
                // the habit; the negative one just closes the dialog.
                ConfirmParams confirmParams = new ConfirmParams();
                confirmParams.setTitle(getString(R.string.del_template_dialog_title));
                confirmParams.setMessage(getString(R.string.del_template_dialog_message));
                confirmParams.setPositiveResId(R.string.confirm).setNegativeResId(R.string.cancel)
                        .setCallback(new ButtonListener() {
                            @Override
                            public void onPositiveButtonClicked(int position) {
                                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                                // The activity finishes first. The flags are then set on the habit
                                // before deleteHabit, so the manager sees del and needUpload
                                // already set.
                                finish();
                                userHabit.del = true;
                                userHabit.needUpload = true;
                                // 标记为删除操作
                                AppModel.INSTANCE.getHabitManager().deleteHabit(userHabit);
                            }

                            @Override
                            public void onNegativeButtonClicked(int position) {
                                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            }
                        });
                confirmParams.create().showIfNotPaused(HabitDetailActivity.this);
            }
        });
        moreMenu.setAnchorView(findViewById(R.id.tb_title));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The reminder layout is visible only when remind is 1; any other value hides it.
        if (userHabit.remind == 1) {
            lockLayout.setVisibility(View.VISIBLE);
        } else {
            lockLayout.setVisibility(View.GONE);
        }

        // Copied into a final local so the anonymous listener can use it. Because onResume rebinds
        // the listener each time, a habit replaced by onActivityResult is used after the next
        // resume.
        final UserHabit habit = userHabit;
        final HabitPunchView habitPunchView = (HabitPunchView) findViewById(R.id.hpv_habit);
        float punchScore = habit.getPunchScore();
        // A punch score below 1 shows an empty label: 0.5 shows nothing, while 2.0 shows "+2.0".
        habitPunchView.showScore(punchScore < 1 ? "" : ("+" + habit.getPunchScore()));
        habitPunchView.setColor(habit.themeColor());
        habitPunchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When punch() returns false the view is left untouched. When it returns true, the
                // progress animation starts and the counts and score are redrawn.
                if (habit.punch()) {
                    habitPunchView.startProgress();
                    updateHabitViews();
                }
            }
        });
        // An already punched habit goes straight to the punched state on each resume.
        if (habit.hasPunched()) {
            habitPunchView.showPunchedState();
        }

        titleBar.setTitle(habit.name + habit.alias);

        updateHabitViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to ShareSdk first, whatever its request code, before the edit result
        // is examined.
        ShareSdk.INSTANCE.handleActivityResult(requestCode, resultCode, data);

        // A result with no Intent data is ignored for the edit check.
        if (data != null) {
            if (REQUEST_CODE_EDIT_HABIT == requestCode) {
                if (RESULT_CODE_EDIT_HABIT == resultCode) {
                    UserHabit habit = (UserHabit) data.getSerializableExtra("UserHabit");
                    if (habit != null) {
                        // The returned habit replaces userHabit, and only the reminder time and
                        // title are set here. The counts, punch view and reminder layout are
                        // refreshed by onResume, which runs after this callback.
                        userHabit = habit;

                        lockTimeView.setText(userHabit.time);

                        titleBar.setTitle(habit.name + habit.alias);
                    }
                }
            }
        }
    }

    /**
     * Receives the outcome of every ShareSdk.share started on this screen, from both the menu and
     * shareHabit().
     */
    private AuthListener shareCallback = new AuthListener() {

        @Override
        public void onFail(int errorCode) {
            if (waitingForShare) {
                waitingForShare = false;
                // Error code 12 shows not_install_weixin, 13 shows weixin_version_too_low, and any
                // other code shows share_fail.
                if (errorCode == 12) {
                    ToastUtils.showToast(getApplicationContext(),
                            getString(R.string.not_install_weixin));
                } else if (errorCode == 13) {
                    ToastUtils.showToast(getApplicationContext(),
                            getString(R.string.weixin_version_too_low));
                } else {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.share_fail));
                }
            }
        }

        @Override
        public boolean isGetCode() {
            return false;
        }

        @Override
        public void onCompleteSuc(TokenInfo tokenInfo, UserInfo userInfo, String message) {
            if (waitingForShare) {
                waitingForShare = false;
                ToastUtils.showToast(getApplicationContext(), getString(R.string.share_success));
            }
        }

        @Override
        public void onCancel() {
            // Cancelling clears the flag without showing any toast.
            waitingForShare = false;
        }

    };

    /**
     * Closes the progress and stores the returned id as sid, so the next tap on the share row
     * skips the request. It then opens the share chooser.
     */
    @Override
    public void onHabitShareSuccess(int shareId) {
        AppModel.INSTANCE.getTaskDialogController().dismissProgress();

        if (userHabit != null) {
            LogUtil.log("share template", String.valueOf(shareId));
            this.userHabit.sid = shareId;
            // 取得分享ID后弹出分享方式选择框
            shareHabit();
        }
    }

    @Override
    public void onHabitShareFailure(int errorCode, String errorMsg) {
        AppModel.INSTANCE.getTaskDialogController().dismissProgress();
        // Only the progress is closed and a toast shown. sid stays 0, so the next tap asks for an
        // id again.
        ToastUtils.showToastById(getApplicationContext(), R.string.get_share_template_sid_error);
    }

    @Override
    public void onQueryShareHabitUserSuccess(List<ShareHabitUser> habitUsers, int totalTimes) {
        // totalTimes is stored as totalScore and drawn at once through updateHabitViews. The
        // prompt below also shows it divided by ten, so 12 appears as "1.2".
        this.totalScore = totalTimes;
        updateHabitViews();
        // A null or empty list restores the plain prompt and leaves the adapter's data as it was.
        if (EmptyCheck.isEmpty(habitUsers)) {
            sharePromptView.setText(R.string.share_template_prompt);
        } else {
            SpannableString span = new SpannableString(getString(R.string.share_template_prompt1, String.format("%.1f", (totalTimes/10f))));
            // Styling covers fixed character offsets: by default from 8 to one before the end, or
            // from 20 to the end when LocaleUtils.isOtherLocale(). For a 30-character prompt that
            // is 8 to 29, or 20 to 30. setSpan throws if the text is shorter than the start
            // offset.
            int start = 8;
            int end = span.length() - 1;

            if (LocaleUtils.isOtherLocale()) {
                start = 20;
                end = span.length();
            }

            Typeface thinFace = TypefaceCache.getTypeface(this, "fonts/Helvetica LT 35 Thin.ttf");

            span.setSpan(thinFace, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    Color.parseColor(getString(R.color.common_text_color)));
            span.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // The size is 18 in density-independent units because the second argument is true.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
            span.setSpan(sizeSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            sharePromptView.setText(span);
            friendAdapter.setData(habitUsers);
        }

    }

    @Override
    public void onQueryShareHabitUserFailure(int errorCode, String errMsg) {
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // The Weibo SDK response is handed to ShareSdk, and a null response is dropped.
        if (baseResp != null) {
            ShareSdk.INSTANCE.handleWeiboResponse(baseResp);
        }
    }

    /**
     * Shares the habit by its sid. Both callers reach it with sid set, either already present or
     * just filled in by onHabitShareSuccess.
     */
    private void shareHabit() {
        if (userHabit != null) {
            ShareTypeSelectDialog.Builder builder = new ShareTypeSelectDialog.Builder();

            // Pads the sid to at least six digits: 42 becomes "000042", while 1234567 prints in
            // full.
            DecimalFormat myFormatter = new DecimalFormat("000000");
            final String sidStr = myFormatter.format(userHabit.sid);

            // This outer desc becomes the chooser dialog's title. The listener builds its own
            // desc, which shadows it, from share_punch_card_id with the habit name, the padded sid
            // and a link.
            String formatStr = getString(R.string.join_multi_persist_title);
            String desc = String.format(formatStr, sidStr);

            builder.setListener(new ShareTypeSelectDialog.Builder.ShareTypeListener() {

                @Override
                public void onShareTypeSelected(int selectedIndex) {
                    ShareInfo info = null;
                    int shareType = 0;
                    String packageName = "";
                    String desc = String.format(getString(R.string.share_punch_card_id),
                            userHabit.name, sidStr, "http://t.cn/RzydlKC");

                    info = new ShareInfo(7, getString(R.string.share_title),
                            desc, "");
                    info.targetUrl = "http://t.cn/RzydlKC";
                    // shareKind is 0 here, while the menu's share sets 3.
                    info.shareKind = 0;

                    // Same index mapping as the menu share, with three differences: index 1 also
                    // sets shareTitle, index 2 adds nothing to the description, and index 4 also
                    // sets info.url to an image.
                    switch (selectedIndex) {
                        case 0:
                            shareType = 5;
                            packageName = "com.tencent.mm";
                            info.displayMode = 1;
                            info.shareTitle = desc;
                            break;

                        case 1:
                            shareType = 5;
                            packageName = "com.tencent.mm";
                            info.displayMode = 0;
                            info.shareTitle = desc;
                            break;

                        case 2:
                            shareType = 7;
                            packageName = "com.sina.weibo";
                            break;

                        case 3:
                            shareType = 3;
                            break;

                        case 4:
                            shareType = 6;
                            packageName = "com.tencent.mobileqq";
                            info.url = "http://image.app.example/fjp/dgqb.png";
                            break;

                        default:
                            shareType = 7;
                            break;
                    }

                    info.type = shareType;

                    // Same rule as the menu share: a logged-in user sharing to a package that is
                    // not whitelisted gets only the warning dialog.
                    boolean needPrompt = AppModel.INSTANCE.getLoginManager().isLoggedIn()
                            && !TaskManager.isWhiteListed(packageName);

                    if (needPrompt) {
                        ConfirmParams confirmParams = new ConfirmParams();
                        confirmParams.setPositiveResId(R.string.share_later);
                        confirmParams.setMessageResId(R.string.share_waring);
                        confirmParams.setCallback(new ButtonListener() {

                            @Override
                            public void onPositiveButtonClicked(int position) {
                                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            }

                            @Override
                            public void onNegativeButtonClicked(int position) {
                                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            }
                        });
                        AppModel.INSTANCE.getTaskDialogController().showDialog(HabitDetailActivity.this,
                                confirmParams.create());
                    } else {
                        waitingForShare = true;
                        ShareSdk.INSTANCE.share(HabitDetailActivity.this, info, shareCallback);
                    }
                }
            });

            ShareTypeSelectDialog dialog = builder.build();
            // The title is set on the built dialog, not on the builder, before the controller
            // shows it.
            dialog.setDialogTitle(desc);
            AppModel.INSTANCE.getTaskDialogController().showDialog(this, dialog);
        }
    }
}
