/*
 * Hosts the home screen: a sliding panel with a side menu fragment and one swappable content
 * fragment, both kept in the fragment manager under the tags "menu" and "content". onCreate picks
 * the first content from the saved home page setting, or from the "homeIndex" extra of an intent
 * whose "from" extra is "mipush"; later switches go through commitFragment, which also highlights
 * the menu entry. Menu actions that need the panel shut first set a pending flag or class and call
 * closePane, and the panel-closed listener acts on them in a fixed order: login, then banner, then
 * level screen and page. Pages or screens that must wait for login are kept in nextFragmentClass
 * or pendingActivityClass and are opened in onResume.
 */
package com.yy.pomodoro.activity.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.activity.LevelActivity;
import com.yy.pomodoro.activity.TaskFragment;
import com.yy.pomodoro.activity.calendar.CalendarFragment;
import com.yy.pomodoro.activity.habit.MyHabitFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.AppFocusTask.TaskState;
import com.yy.pomodoro.appmodel.callback.ActQueryCallbacks;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.appmodel.jsonresult.BannerActData;
import com.yy.pomodoro.receiver.ScreenStateReceiver;
import com.yy.pomodoro.widget.ConfirmWithTitleDialog;
import com.yy.pomodoro.widget.SlidingPanelLayout;
import com.yy.pomodoro.wxapi.WXEntryActivity;

public class MainActivity extends BaseFragmentActivity implements SlidingMenuListener, ActQueryCallbacks.BannerActCallback, LoginCallbacks.LoginListener, AppCallbacks.PlantUnlockCallback {

    /**
     * Set by handleLoginRequired; on panel close it takes priority over every other pending
     * action, opens WXEntryActivity and clears itself and levelPending.
     */
    private boolean loginPending = false;
    /**
     * Set by openLevel when the user is logged in; LevelActivity starts on panel close unless a
     * login or banner action is pending.
     */
    private boolean levelPending = false;
    /**
     * Set by setBannerIndex; on panel close it opens the banner at bannerIndex, or login if logged
     * out, then clears all three pending flags.
     */
    private boolean bannerPending = false;

    /**
     * True while the panel is open; onPanelClosed reads it to decide whether the menu banner
     * advances.
     */
    private boolean menuOpened = false;

    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private SlidingMenuFragment sideMenu;
    private SlidingContentFragment contentFragment;

    /**
     * One twentieth of the display height, e.g. 1920 px tall gives 96.
     */
    private int panelOffset = 0;
    private SlidingPanelLayout slidingPanel;
    private Class pendingFragmentClass; // target fragment, committed once the menu panel closes
    /**
     * Page to commit on the next onResume, set through setNextFragment; cleared when the panel
     * opens or when any fragment is committed through commitFragment.
     */
    private Class nextFragmentClass;
    private Class pendingActivityClass; // target activity, started on resume once logged in

    /**
     * Position in the banner list chosen through setBannerIndex; onPanelClosed checks it against
     * the list size before reading.
     */
    private int bannerIndex = 0;

    private ScreenStateReceiver screenStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The metrics are read before the layout is set, so heightPixels is ready when panelOffset
        // is computed below.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        setContentView(R.layout.activity_main);

        // Screen on and off broadcasts are received at the highest priority; onStop unregisters
        // this receiver and nulls the field.
        screenStateReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(screenStateReceiver, filter);
        LogUtil.info(this, "register screen state receiver: %s", screenStateReceiver);

        // initialize side menu width
        View fragmentMenu = findViewById(R.id.fl_menu);
        ViewGroup.LayoutParams params = fragmentMenu.getLayoutParams();
        // Menu width is two thirds of the screen width; the multiply runs before the integer
        // divide, so 1080 px gives 2160 / 3 = 720.
        params.width = ScreenUtils.getScreenWidth(this) * 2 / 3;
        fragmentMenu.setLayoutParams(params);
        sideMenu = new SlidingMenuFragment();
        // select content fragment
        int homeIndex = AppModel.INSTANCE.getSettingsProxy().getHomePage();
        Intent intent = getIntent();
        // A push launch overrides the saved home page with its "homeIndex" extra, defaulting to 0
        // (the calendar).
        if (intent != null && TextUtils.equals(intent.getStringExtra("from"), "mipush")) {
            homeIndex = intent.getIntExtra("homeIndex", 0);
        }
        // Index 0 is the calendar, 1 the focus page, 2 habits, and any other value the calendar.
        // For 1, TaskFragment is chosen when the task manager's state is anything but INITIAL,
        // otherwise MainFragment.
        switch (homeIndex) {
            case 0:
                contentFragment = new CalendarFragment();
                break;
            case 1:
                boolean hasItem = (TaskState.INITIAL != AppModel.INSTANCE.getTaskManager().getState());
                if (hasItem) {
                    contentFragment = new TaskFragment();
                } else {
                    contentFragment = new MainFragment();
                }
                break;
            case 2:
                // Without login the login screen is opened on top, but the habit page still
                // becomes the content.
                if (!AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
                    IntentNavigator.openWxEntry(this);
                }
                contentFragment = new MyHabitFragment();
                break;
            default:
                contentFragment = new CalendarFragment();
                break;
        }

        if (savedInstanceState != null && getSupportFragmentManager().findFragmentByTag("content") != null) {
            // Recreated: the fragment manager has restored the menu and the content; they are kept.
            sideMenu = (SlidingMenuFragment) getSupportFragmentManager().findFragmentByTag("menu");
            contentFragment = (SlidingContentFragment) getSupportFragmentManager().findFragmentByTag("content");
        } else {
            // On a fresh start both fragments are added under the tags that the recreation branch
            // above and later replace calls look them up by.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_menu, sideMenu, "menu");
            transaction.add(R.id.fl_content, contentFragment, "content");
            transaction.commit();
        }

        panelOffset = displayMetrics.heightPixels / 20;
        slidingPanel = (SlidingPanelLayout) findViewById(R.id.spl_main);
        // Touch dragging is off at start; setPanelSlidable changes it, and the panel is opened and
        // closed in code by toggleMenu and the other callers.
        slidingPanel.setSlidable(false);
        slidingPanel.setPanelSlideListener(new SlidingPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelOpened(View panel) {
                // Opening the menu drops any page picked earlier but not yet committed, so a stale
                // pick is not applied on the next close.
                menuOpened = true;
                pendingFragmentClass = null;
                nextFragmentClass = null;
            }

            @Override
            public void onPanelClosed(View panel) {
                // sideMenu.advanceBanner() runs only when the panel had been marked open.
                // toggleMenu sets menuOpened just before closing for this reason.
                if (sideMenu != null && menuOpened) {
                    sideMenu.advanceBanner();
                }
                menuOpened = false;
                // Only one branch runs per close: login first, which clears login and level; then
                // banner, which clears all three flags; otherwise the level screen and the picked
                // page.
                if (loginPending) {
                    Intent intent = new Intent(MainActivity.this, WXEntryActivity.class);
                    startActivity(intent);
                    loginPending = false;
                    levelPending = false;
                } else if (bannerPending) {
                    // A logged-in user gets the channel page for the chosen banner's url and
                    // title, only when bannerIndex is below the list size: bannerIndex 2 with two
                    // banners opens nothing.
                    if (AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
                        if (AppModel.INSTANCE.getBannerActModel().bannerData != null) {
                            if (AppModel.INSTANCE.getBannerActModel().bannerData.banner != null
                                    && AppModel.INSTANCE.getBannerActModel().bannerData.banner.size() > bannerIndex) {
                                IntentNavigator.openChannelAct(MainActivity.this,
                                        AppModel.INSTANCE.getBannerActModel().bannerData.banner.get(bannerIndex).url,
                                        AppModel.INSTANCE.getBannerActModel().bannerData.banner.get(bannerIndex).title);
                            }
                        }
                    } else {
                        IntentNavigator.openWxEntry(MainActivity.this);
                    }
                    loginPending = false;
                    levelPending = false;
                    bannerPending = false;
                } else {
                    // The level screen and a picked page can both run on the same close:
                    // LevelActivity starts and the content is swapped behind it.
                    if (levelPending) {
                        Intent intent = new Intent(MainActivity.this, LevelActivity.class);
                        startActivity(intent);
                        levelPending = false;
                        loginPending = false;
                    }
                    if (pendingFragmentClass != null) {
                        // Simple names are compared, so a pick of the page already shown commits
                        // nothing.
                        if (!pendingFragmentClass.getSimpleName().equals(contentFragment.getClass().getSimpleName())) {
                            LogUtil.info(this, "commit fragment, panel close,content fragment:%s, target fragment:%s", contentFragment, pendingFragmentClass);
                            commitFragment(pendingFragmentClass);
                        }
                    }
                }
            }
        });

        // The home page tip is shown once; it is marked shown right after being handed to the
        // dialog controller, whether or not the user has seen it yet.
        if (!AppModel.INSTANCE.getSettingsProxy().isHomePageSettingShown()) {
            ConfirmWithTitleDialog.ConfirmWithTitleArgs builder = new ConfirmWithTitleDialog.ConfirmWithTitleArgs();
            builder.setTitle(getString(R.string.home_setting_tip_dialog_title));
            builder.setMessage(getString(R.string.home_setting_tip_dialog_text));
            builder.setPositiveText(getString(R.string.home_setting_tip_dialog_confirm));
            AppModel.INSTANCE.getTaskDialogController().showDialog(this, builder.create());
            AppModel.INSTANCE.getSettingsProxy().markHomePageSettingShown();
        }
    }

    @Override
    public void onMenuClick(final Class fragmentClass) {
        slidingPanel.closePane();

        if (!contentFragment.getClass().toString().equals(fragmentClass.toString())) {
            pendingFragmentClass = fragmentClass;
        }
    }

    /**
     * Swaps to the task page at once, without waiting for the panel to close.
     */
    public final void commitTaskFragment() {
        LogUtil.info(this, "commit fragment,next fragment:%s", TaskFragment.class.getSimpleName());
        commitFragment(TaskFragment.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A failure to unregister, such as the receiver no longer being registered, is logged
        // instead of thrown; the field is nulled in every case.
        try {
            LogUtil.info(this, "unregister screen state receiver: %s", screenStateReceiver);
            if (screenStateReceiver != null) {
                unregisterReceiver(screenStateReceiver);
            }
        } catch (Exception e) {
            LogUtil.error(this, "unregister screen state receiver error:%s", e.toString());
        }
        screenStateReceiver = null;

    }

    /**
     * Highlights the menu entry, builds the page through its no-argument constructor, clears both
     * page fields and replaces the content under the "content" tag. commitAllowingStateLoss lets
     * it run from onNewIntent and onResume paths. A reflection or cast failure is logged and the
     * content is not replaced.
     */
    public final void commitFragment(Class fragmentClass) {
        try {
            sideMenu.highlightMenuItem(fragmentClass);

            contentFragment = (SlidingContentFragment) fragmentClass.newInstance();
            pendingFragmentClass = null;
            nextFragmentClass = null;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_content, contentFragment, "content");
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtil.error(this, "commit fragment error:", e);
        }
    }

    /**
     * Refreshes the menu's punch count on each toggle. menuOpened is set true before closing so
     * onPanelClosed advances the banner; before opening it is set false, and onPanelOpened sets it
     * true again.
     */
    public final void toggleMenu() {
        if (sideMenu != null) {
            sideMenu.refreshPunchCount();
        }

        if (slidingPanel.isOpen()) {
            menuOpened = true;
            slidingPanel.closePane();
        } else {
            menuOpened = false;
            slidingPanel.openPane();
        }
    }

    /**
     * Returns true when the user is not logged in; in that case it marks login pending and closes
     * the panel, so the close listener opens the login screen.
     */
    public final boolean handleLoginRequired() {
        boolean required = !AppModel.INSTANCE.getLoginManager().isLoggedIn();

        if (required) {
            loginPending = true;
            slidingPanel.closePane();
        }
        return required;
    }

    @Override
    public void onNavigatorToggle() {
        toggleMenu();
    }

    /**
     * Opening the banner waits for the panel close; see onPanelClosed.
     */
    public final void setBannerIndex(int bannerIndex) {
        this.bannerIndex = bannerIndex;
        bannerPending = true;
        slidingPanel.closePane();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the menu; with the menu shut it goes to the home page, or finishes if
        // that page is already shown.
        if (slidingPanel.isOpen()) {
            slidingPanel.closePane();
        } else {
            navigateToHomeIndex(AppModel.INSTANCE.getSettingsProxy().getHomePage());
        }
    }

    /**
     * Finishes when the current content already is the home page for the index, otherwise commits
     * that page. Example: index 1 with a running task commits TaskFragment while the calendar is
     * shown, but finishes while TaskFragment is shown. Index 2 and unknown indices reach the
     * isInstance check below, with unknown ones using CalendarFragment.
     */
    private void navigateToHomeIndex(int homeIndex) {

        Class fragmentClass = CalendarFragment.class;
        switch (homeIndex) {
            case 0:
                if (contentFragment instanceof CalendarFragment) {
                    finish();
                    return;
                } else {
                    fragmentClass = CalendarFragment.class;
                }
                break;
            case 1:
                boolean hasItem = (TaskState.INITIAL != AppModel.INSTANCE.getTaskManager().getState());
                if (hasItem) {
                    if (contentFragment instanceof TaskFragment) {
                        finish();
                        return;
                    } else {
                        fragmentClass = TaskFragment.class;
                    }
                } else {
                    if (contentFragment instanceof MainFragment) {
                        finish();
                        return;
                    } else {
                        fragmentClass = MainFragment.class;
                    }
                }
                break;
            case 2:
                fragmentClass = MyHabitFragment.class;
                break;
            default:
                break;
        }

        boolean isInstance = fragmentClass.isInstance(contentFragment);
        if (isInstance) {
            finish();
        } else {
            if (contentFragment != null && !isInstance) {
                commitFragment(fragmentClass);
            } else {
                finish();
            }
            nextFragmentClass = null;
            pendingFragmentClass = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Push intents navigate like Back to their "homeIndex" page. Other intents use
        // "NotificationType": 0 is the task page, 1 habits, 2 the level screen, 3 the calendar at
        // an event; a missing extra gives -1, which does nothing.
        if (intent != null && TextUtils.equals(intent.getStringExtra("from"), "mipush")) {
            int page = intent.getIntExtra("homeIndex", 0);
            navigateToHomeIndex(page);
        } else {
            int type = intent.getIntExtra("NotificationType", -1);
            try {
                if (type == 0) {
                    LogUtil.info(this, "commit fragment, on new intent, next fragment:%s", TaskFragment.class.getSimpleName());
                    commitFragment(TaskFragment.class);
                } else if (type == 1) {
                    LogUtil.info(this, "commit fragment, on new intent, next fragment:%s", MyHabitFragment.class.getSimpleName());
                    commitFragment(MyHabitFragment.class);
                } else if (type == 2) {
                    startActivity(new Intent(MainActivity.this, LevelActivity.class));
                } else if (type == 3) {
                    // The calendar is built by hand here because it needs arguments: the event
                    // time under "Time" and the event itself under "eventInfo".
                    EventInfo eventInfo = (EventInfo) intent.getSerializableExtra("eventInfo");
                    try {
                        sideMenu.highlightMenuItem(CalendarFragment.class);
                        CalendarFragment fragment = new CalendarFragment();
                        Bundle bundle = new Bundle();
                        bundle.putLong("Time", eventInfo.time);
                        bundle.putSerializable("eventInfo", eventInfo);
                        fragment.setArguments(bundle);
                        contentFragment = fragment;
                        pendingFragmentClass = null;
                        nextFragmentClass = null;
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fl_content, contentFragment, "content");
                        transaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        LogUtil.error(this, "commit fragment error:", e);
                    }
                }
            } catch (Exception e) {
                LogUtil.error(this, "new intent error", e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts with the menu closed.
        slidingPanel.closePane();

        // Outside the international build, lottery and banner data are fetched again; inside it,
        // the lottery act is turned off, banners and cached responses are cleared and the menu
        // shows its fallback banner.
        if (!AppModel.INSTANCE.isInternational()) {
            AppModel.INSTANCE.getLotteryActModel().fetchActData();
            AppModel.INSTANCE.getBannerActModel().queryBanner();
        } else {
            if (AppModel.INSTANCE.getLotteryActModel().actData != null) {
                AppModel.INSTANCE.getLotteryActModel().actData.open = false;
                AppModel.INSTANCE.getLotteryActModel().lastResponse = "";
            }
            if (AppModel.INSTANCE.getBannerActModel().bannerData != null
                    && AppModel.INSTANCE.getBannerActModel().bannerData.banner != null) {
                AppModel.INSTANCE.getBannerActModel().bannerData.banner.clear();
                AppModel.INSTANCE.getBannerActModel().lastResponse = "";
                sideMenu.showBannerFallback();
            }
        }

        LogUtil.info(this, "sliding, current fragment:%s,next fragment:%s,state:%s", String.valueOf(contentFragment),
                String.valueOf(nextFragmentClass), AppModel.INSTANCE.getTaskManager().getState());
        // If a focus started while MainFragment was shown, the task page replaces it on return.
        if (contentFragment instanceof MainFragment &&
                AppModel.INSTANCE.getTaskManager().getState() != TaskState.INITIAL) {
            LogUtil.info(this, "commit fragment, main activity onresume, next fragment:%s", TaskFragment.class.getSimpleName());
            commitFragment(TaskFragment.class);
        }
        // A deferred page or screen is applied when logged in, or when the page is MainFragment or
        // MyFarmFragment, which need no login. A page wins over a pending activity and both are
        // cleared; otherwise both stay for a later resume.
        if (AppModel.INSTANCE.getLoginManager().isLoggedIn() || MainFragment.class.equals(nextFragmentClass) ||
                MyFarmFragment.class.equals(nextFragmentClass)) {

            if (nextFragmentClass != null) {
                LogUtil.info(this, "commit fragment,main activity onresume1,next fragment:%s", nextFragmentClass.getSimpleName());
                commitFragment(nextFragmentClass);
            } else if (pendingActivityClass != null) {
                Intent intent = new Intent(MainActivity.this, pendingActivityClass);
                startActivity(intent);
            }
            nextFragmentClass = null;
            pendingActivityClass = null;
        }
    }

    public final void setPanelSlidable(boolean slidable) {
        slidingPanel.setSlidable(slidable);
    }

    /**
     * Logged in: close the menu and start the level screen on close. Logged out:
     * handleLoginRequired has already queued login, and LevelActivity is kept for the resume after
     * it.
     */
    public final void openLevel() {
        if (!handleLoginRequired()) {
            slidingPanel.closePane();
            LogUtil.info("level on click", "on level icon click");
            levelPending = true;
        } else {
            pendingActivityClass = LevelActivity.class;
        }
    }

    public final void setNextFragment(Class fragmentClass) {
        this.nextFragmentClass = fragmentClass;
    }

    public final boolean isTaskInProgress() {
        return AppModel.INSTANCE.getTaskManager().isRunning();
    }

    /**
     * A page asked for from the menu while a focus runs. Without login, login comes first and the page is
     * committed on the resume after it (see onResume); otherwise it is switched to like any menu pick.
     */
    public final void requestSwitchFragment(Class fragmentClass) {
        if (handleLoginRequired()) {
            setNextFragment(fragmentClass);
        } else {
            onMenuClick(fragmentClass);
        }
    }

    @Override
    public void onLoginVerify() {

    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFail(int errCode) {

    }

    @Override
    public void onLogout() {
    }

    @Override
    protected final boolean isPunchNotifyEnabled() {
        // Returns false while MainFragment or TaskFragment is the content, and true for any other
        // page.
        return !(contentFragment instanceof MainFragment) && !(contentFragment instanceof TaskFragment);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key is routed to onBackPressed and consumed; other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void onQueryBannerActAck(BannerActData bannerActData) {
        // Banner results are handed to the menu once it exists.
        if (sideMenu != null) {
            sideMenu.showBanners(bannerActData);
        }
    }

    @Override
    public void onPlantUnlockStates(SparseBooleanArray plantStates) {

    }

    @Override
    public void onQueryUnlockStateFailure(int stateCode, String msg) {
        // A non-cancelable dialog with "reload" as the positive and "cancel" as the negative
        // button; the positive button only dismisses, while the negative one dismisses and calls
        // refreshUnlockStates.
        ConfirmDialog.ConfirmParams builder = new ConfirmDialog.ConfirmParams();
        builder.setCancelable(false);
        builder.setNegativeResId(R.string.cancel);
        builder.setPositiveResId(R.string.reload);
        builder.setMessageResId(R.string.query_plant_unlock_failure);
        builder.setCallback(new ButtonCallbacks.ButtonListener() {
            @Override
            public void onPositiveButtonClicked(int whichButton) {
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
            }

            @Override
            public void onNegativeButtonClicked(int whichButton) {
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                AppModel.INSTANCE.getRecordManager().refreshUnlockStates();
            }
        });
        AppModel.INSTANCE.getTaskDialogController().showDialog(this, builder.create());
    }

    @Override
    protected final boolean isDialogMode() {
        // True only while the calendar is the content and the activity is not paused.
        return contentFragment instanceof CalendarFragment && !isPaused();
    }
}
