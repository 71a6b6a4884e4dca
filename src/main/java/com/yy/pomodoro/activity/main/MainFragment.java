/*
 * Drives the main planting screen: a ViewPager of six plant scenes, a minutes timer kept in step
 * with a seed counter, a plant button that creates a task, a title-bar entry to multi-player
 * planting, social login buttons and two activity entry icons. Page changes and unlock updates
 * both go through updatePlant and updateNavButtons, which read the adapter's unlock state to
 * switch the buttons, the tips text and the seed view. The timer text is shared state:
 * showTaskMinutes writes it as the minutes followed by ":00", and getTimerMinutes parses it back
 * whenever a dialog opens or a task is created. Unlock states, pineapple status and lottery act
 * data arrive through the implemented callbacks while the fragment is registered with
 * NotificationCenter between onResume and onPause, and the two unlock callbacks re-set the adapter
 * so the pages are rebuilt.
 */
package com.yy.pomodoro.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.statistics.api.StatisticsReporter;
import com.yy.pomodoro.App;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.TypefaceCache;
import com.yy.pomodoro.activity.CreateOrJoinMultiPlayerPlantingActivity;
import com.yy.pomodoro.activity.MultiPlayerPlantingActivity;
import com.yy.pomodoro.activity.act.EarthActActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.pomodoro.appmodel.callback.ActQueryCallbacks;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.appmodel.domain.Plant;
import com.yy.pomodoro.appmodel.jsonresult.ActData;
import com.yy.pomodoro.widget.AddSeedView;
import com.yy.pomodoro.widget.CloudAnimationView;
import com.yy.pomodoro.widget.TaskSelectDialog;
import com.yy.pomodoro.widget.TaskTimeSelectDialog;
import com.yy.pomodoro.widget.TitleBar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements three callback interfaces; their methods near the end of the class receive plant
 * unlock states, pineapple status and lottery act data, and each one updates the pager or the act
 * icon.
 */
public class MainFragment extends SlidingContentFragment
        implements ActQueryCallbacks.LotteryActCallback, AppCallbacks.PlantUnlockCallback, AppCallbacks.PineAppleCallback {

    private View rootView;

    private TextView tipsText;

    private View previousButton;

    private View nextButton;

    private View writeButton;

    private View superModelTip;

    private TextView timerText;

    /**
     * Seed counter that stands for 25 minutes per seed: dialog choices convert minutes to seeds
     * with minutes / 25, and seed changes convert back with count * 25.
     */
    AddSeedView seedView;

    private CloudAnimationView cloudView;

    ViewPager scenePager;

    /**
     * Holds the unlock states that decide which pages, buttons and tips are enabled; it is created
     * before scenePager, so the click handlers can rely on it.
     */
    PlantPagerAdapter pagerAdapter;

    private ViewAnimator buttonsAnimator;

    private TitleBar.RightArea titleBarAction;

    /**
     * Last value passed to showTaskMinutes, used only in dialog titles; task creation reads the
     * minutes back from timerText instead.
     */
    private int taskMinutes;

    private View actLayout;

    private View earthFlashIcon;

    private ImageView lotteryActIcon;

    /**
     * Both animations are loaded when the fragment object is constructed, so AppModel's context
     * must already be set by then.
     */
    private Animation fadeOutAnimation = AnimationUtils.loadAnimation(
            AppModel.INSTANCE.getContext(), R.anim.earth_act_alpha_to_0);
    private Animation fadeInAnimation = AnimationUtils.loadAnimation(
            AppModel.INSTANCE.getContext(), R.anim.earth_act_alpha_to_1);

    /**
     * Pineapple lock state comes only from onPineAppleStatusAck and not from the adapter's unlock
     * array; until that callback arrives the pineapple counts as locked.
     */
    private boolean pineappleUnlocked = false;

    private WebView preloadWebView;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; earthFlashRunnable is scheduled on it.
     */
    Handler handler = new Handler();

    /**
     * Flash loop for the earth act icon: each run checks a fixed end time, plays one fade
     * animation, and reposts itself.
     */
    Runnable earthFlashRunnable = new Runnable() {

        @Override
        public void run() {
            // compare date
            Calendar calendar = Calendar.getInstance();
            calendar.set(2015, 2, 28, 21, 30, 0);
            Date actEndDate = calendar.getTime();
            Date currentDate = new Date();
            // At or after the end time the act layout is hidden and no further run is posted,
            // which ends the loop.
            if (currentDate.compareTo(actEndDate) >= 0) {
                actLayout.setVisibility(View.GONE);
                handler.removeCallbacks(earthFlashRunnable);
                return;
            }

            // The fade direction is chosen from the icon's current visibility: fade out when
            // visible, fade in otherwise.
            if (earthFlashIcon.getVisibility() == View.VISIBLE) {
                earthFlashIcon.setAnimation(fadeOutAnimation);
                fadeOutAnimation.start();
            } else {
                earthFlashIcon.setAnimation(fadeInAnimation);
                fadeInAnimation.start();
            }
            // Reposts itself one second later; onPause cancels it with removeCallbacks and
            // onResume posts it again.
            handler.postDelayed(earthFlashRunnable, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Returning true consumes any touch that reaches the root view, so it is not passed on to
        // the parent view.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Eat all touch event
                return true;
            }
        });

        cloudView = (CloudAnimationView) rootView.findViewById(R.id.view_cloud_animation);
        timerText = (TextView) rootView.findViewById(R.id.tv_timer);
        timerText.setTypeface(TypefaceCache.getTypeface(getActivity(), "fonts/Helvetica-LT-25-Ultra-Light.ttf"));
        // Tapping the timer opens the minutes picker; the write button below installs the same
        // handler.
        rootView.findViewById(R.id.tv_timer).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = scenePager.getCurrentItem();
                        // The dialog opens only for an unlocked page; on a locked page the tap
                        // does nothing.
                        if (pagerAdapter.isPositionUnlocked(position)) {
                            TaskTimeSelectDialog.Builder builder = new TaskTimeSelectDialog.Builder();
                            builder.setTitle(getString(R.string.task_select_title_format, taskMinutes));
                            builder.setListener(new TaskTimeSelectDialog.Builder.OnTaskTimeSelectedListener() {
                                @Override
                                public void onTaskTimeSelected(int minutes) {
                                    showTaskMinutes(minutes);
                                    // Integer division drops the remainder: choosing 40 minutes
                                    // gives 1 seed, choosing 50 gives 2.
                                    seedView.setSeedCount(minutes / 25);
                                    AppModel.INSTANCE.getTaskManager().refresh();
                                }
                            });
                            // Preselects the minutes parsed from the timer text, e.g. "75:00"
                            // preselects 75.
                            builder.setSelectedMinutes(getTimerMinutes());
                            AppModel.INSTANCE.getTaskDialogController().showDialog(getActivity(), builder.build());
                        }
                    }
                }
        );
        writeButton = rootView.findViewById(R.id.iv_write);
        // Same behaviour as the timer tap: minutes picker only on an unlocked page, then timer,
        // seeds and task list are updated together.
        writeButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = scenePager.getCurrentItem();
                        if (pagerAdapter.isPositionUnlocked(position)) {
                            TaskTimeSelectDialog.Builder builder = new TaskTimeSelectDialog.Builder();
                            builder.setTitle(getString(R.string.task_select_title_format, taskMinutes));
                            builder.setListener(new TaskTimeSelectDialog.Builder.OnTaskTimeSelectedListener() {
                                @Override
                                public void onTaskTimeSelected(int minutes) {
                                    showTaskMinutes(minutes);
                                    seedView.setSeedCount(minutes / 25);
                                    AppModel.INSTANCE.getTaskManager().refresh();
                                }
                            });
                            builder.setSelectedMinutes(getTimerMinutes());
                            AppModel.INSTANCE.getTaskDialogController().showDialog(getActivity(), builder.build());
                        }
                    }
                });

        tipsText = (TextView) rootView.findViewById(R.id.tv_tips);

        previousButton = rootView.findViewById(R.id.iv_previous);
        previousButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = scenePager.getCurrentItem();
                        // Bounds check so the first page has no previous page; updateNavButtons
                        // also hides this button there.
                        if (position > 0) {
                            scenePager.setCurrentItem(position - 1, true);
                        }
                    }
                });
        nextButton = rootView.findViewById(R.id.iv_next);
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = scenePager.getCurrentItem();
                        // With six plants the last index is 5, so the next button does nothing on
                        // that page.
                        if (position < pagerAdapter.getCount() - 1) {
                            scenePager.setCurrentItem(position + 1, true);
                        }
                    }
                });
        pagerAdapter = new PlantPagerAdapter();
        scenePager = (ViewPager) rootView.findViewById(R.id.vp_scene);
        // Keeps up to three pages on each side alive, so with six pages most of them stay
        // instantiated; the unlock callbacks therefore re-set the adapter to redraw the images.
        scenePager.setOffscreenPageLimit(3);
        scenePager.setAdapter(pagerAdapter);
        scenePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The sliding panel is enabled only on the first page and disabled on every later
                // one; onResume applies the same rule and onPause re-enables it.
                if (position == 0) {
                    ((MainActivity) getActivity()).setPanelSlidable(true);
                } else {
                    ((MainActivity) getActivity()).setPanelSlidable(false);
                }
                // getPlant returns a non-null plant for every page position, which updatePlant
                // needs because it dereferences the plant.
                Plant plant = pagerAdapter.getPlant(position);
                updatePlant(plant);
                updateNavButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        buttonsAnimator = (ViewAnimator) rootView.findViewById(R.id.va_buttons);
        seedView = (AddSeedView) rootView.findViewById(R.id.view_add_seeds);
        seedView.setSeedCountListener(new AddSeedView.SeedCountListener() {
            @Override
            public void onSeedCountChange() {
                // Keeps the timer in step with the seeds: 3 seeds show "75:00".
                showTaskMinutes(seedView.getSeedCount() * 25);
            }
        });
        rootView.findViewById(R.id.btn_plant).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppModel model = AppModel.INSTANCE;
                        // While a multi-player session is ongoing, only a toast is shown and no
                        // task dialog opens.
                        if (model.getMultiPlayerManager().isOngoing()) {
                            ToastUtils.showToastById(getActivity(), R.string.multi_player_planting_ongoning_tips);
                        } else {
                            TaskSelectDialog.Builder builder = new TaskSelectDialog.Builder();
                            builder.setTitle(getString(R.string.task_select_title_format, taskMinutes));
                            builder.setListener(new TaskSelectDialog.Builder.OnTaskSelectedListener() {
                                @Override
                                public void onTaskSelected(String name) {
                                    Plant plant = pagerAdapter.getPlant(scenePager.getCurrentItem());
                                    // Falls back to the tomato type when the current position has
                                    // no plant (getPlant returns null out of range).
                                    int type = plant == null ? Plant.TOMATO.getType() : plant.getType();
                                    // Minutes come from the timer text and not from taskMinutes,
                                    // so the created task matches what is on screen.
                                    AppModel.INSTANCE.getTaskManager().createTask(name, getTimerMinutes(), type);
                                    ((MainActivity) getActivity()).commitTaskFragment();
                                    AppModel.INSTANCE.getTaskManager().refresh();
                                }
                            });
                            AppModel.INSTANCE.getTaskDialogController().showDialog(getActivity(), builder.build());
                        }
                    }
                });

        superModelTip = rootView.findViewById(R.id.tv_super_model_tip);

        // Runs after the pager and both nav buttons exist; at position 0 the previous button is
        // hidden.
        updateNavButtons();
        // Sets the starting text to "25:00", which getTimerMinutes parses back as 25.
        showTaskMinutes(25);

        AppModel.INSTANCE.getMultiPlayerManager().setShowNotice(false);

        TitleBar titleBar = (TitleBar) rootView.findViewById(R.id.tb_title);
        titleBar.setLeftButton(0, R.drawable.navigator, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });

        titleBarAction = titleBar.getRightArea();
        titleBarAction.setBackgroundStroke();
        titleBarAction.setDrawables(R.drawable.ic_multi_player_planting, 0);
        titleBarAction.setText(R.string.multi_player_planting);
        titleBarAction.setTextColor(getResources().getColor(R.color.white));
        titleBarAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareManager.isWeixinInstalled();
                // Opening the multi-player entry clears the red dot that isNoticeNeeded may have
                // shown.
                titleBarAction.hideRedDot();
                FragmentActivity activity = getActivity();

                // Not logged in leads to the openWxEntry login path. Otherwise the choice depends
                // on hasRoom().
                if (!AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
                    // A logged-in user goes to the room screen if a room exists, otherwise to the
                    // create-or-join screen.
                    IntentNavigator.openWxEntry(activity);
                } else if (AppModel.INSTANCE.getMultiPlayerManager().hasRoom()) {
                    MultiPlayerPlantingActivity.launch(activity);
                } else {
                    CreateOrJoinMultiPlayerPlantingActivity.launch(activity);
                }

            }
        });
        // The red dot is shown once here, when the view is created; later clicks hide it.
        if(AppModel.INSTANCE.getMultiPlayerNotice().isNoticeNeeded()) {
            titleBarAction.showRedDot();
        }
        titleBarAction.show();

        //Facebook Login
        rootView.findViewById(R.id.btn_facebook_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new listener is set on the ShareSDK platform on every click, so results are
                // delivered only to the latest one.
                final Platform facebook = ShareSDK.getPlatform("Facebook");

                facebook.setPlatformActionListener(new PlatformActionListener() {

                    @Override
                    public void onError(Platform platform, int errorCode, Throwable throwable) {
                        // Listener callbacks are wrapped in App.runOnUiThread before showing
                        // toasts, so they are not assumed to arrive on the UI thread.
                        App.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_fail_tip));
                                LogUtil.e("MainFragment", "facebook login err: " + String.valueOf(errorCode));
                            }
                        });
                    }

                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> userData) {
                        App.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_success));
                                // The success toast is shown before the user data is read; a
                                // missing key makes toString throw, which the catch only logs.
                                try {
                                    String userInfo = "ID: " + userData.get("id").toString()
                                            + ";\n用户名： " + userData.get("name").toString()
                                            + ";\n描述：" + userData.get("description").toString()
                                            + ";\n用户头像地址：" + userData.get("profile_image_url").toString();
                                    LogUtil.e("MainFragment", "用户资料: " + userInfo);
                                } catch (Exception e) {
                                    LogUtil.e("MainFragment", "facebook login err: " + e.getMessage());
                                }
                            }
                        });
                    }

                    // A cancelled login shows no toast and logs nothing.
                    @Override
                    public void onCancel(Platform platform, int i) {
                    }

                });
                facebook.SSOSetting(true);
                // Results of this request arrive only through the listener set above.
                facebook.showUser(null);
        }

        });

        //Twitter login
        rootView.findViewById(R.id.btn_twitter_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Platform twitter = ShareSDK.getPlatform("Twitter");

                twitter.setPlatformActionListener(new PlatformActionListener() {

                    @Override
                    public void onError(Platform platform, int errorCode, Throwable throwable) {
                        App.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_fail_tip));
                                LogUtil.e("MainFragment", "facebook login err: " + String.valueOf(errorCode));
                            }
                        });
                    }

                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> userData) {
                        App.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.login_success));
                                try {
                                    // Unlike the handler above, the user id and name are read from
                                    // the platform's stored PlatformDb instead of the callback's
                                    // map.
                                    PlatformDb platdb = twitter.getDb();
                                    String userInfo = "ID: " + platdb.getUserId()
                                            + ";\n用户名： " + platdb.getUserName() + ";\n";
                                    LogUtil.e("MainFragment", "用户资料: " + userInfo);
                                } catch (Exception e) {
                                    LogUtil.e("MainFragment", "facebook login err: " + e.getMessage());
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                    }

                });
                twitter.SSOSetting(true);
                twitter.showUser(null);
            }

        });
        // Requests the lottery act data; onResume also replays whatever act data the model already
        // holds through onQueryLotteryActAck.
        AppModel.INSTANCE.getLotteryActModel().fetchActData();
        ShareManager.registerWxApp();
        
        earthFlashIcon = rootView.findViewById(R.id.iv_earth_flash_icon);
        actLayout = rootView.findViewById(R.id.rl_act);
        // Tapping the act layout always opens the earth act screen; whether the layout is visible
        // is decided in onResume and by the flash loop.
        actLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
                Intent intent = new Intent(MainFragment.this.getActivity(), EarthActActivity.class);
                startActivity(intent);
			}
		});

        lotteryActIcon = (ImageView) rootView.findViewById(R.id.iv_lottery_act);
        lotteryActIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not logged in goes to the login entry; otherwise the act page opens only when
                // act data exists with a non-empty URL.
                if (!AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
                    IntentNavigator.openWxEntry(getActivity());
                } else {
                    // Any exception while opening the act page is swallowed, so the tap then does
                    // nothing.
                    try {
                        if (AppModel.INSTANCE.getLotteryActModel().actData != null
                                && !EmptyCheck.isEmpty(AppModel.INSTANCE.getLotteryActModel().actData.url)) {
                                IntentNavigator.openChannelAct(getActivity(), AppModel.INSTANCE.getLotteryActModel().actData.url,
                                        AppModel.INSTANCE.getLotteryActModel().actData.title);
                        }
                    } catch (Exception e) {
                    }
                }
                // The click event is reported after either branch, with the act URL as its value.
                StatisticsReporter.getInstance().reportEvent(AppModel.INSTANCE.getLoginManager().getUserId(),
                        "main_act_click", AppModel.INSTANCE.getLotteryActModel().actData.url);
            }
        });
        preloadWebView = (WebView) rootView.findViewById(R.id.preload_webview);
        // With a WebViewClient set, page loads stay inside this WebView instead of being handed to
        // another app.
        preloadWebView.setWebViewClient(new WebViewClient());
        preloadWebView.setWebChromeClient(new WebChromeClient());
        return rootView;
    }

    /**
     * Shows both nav buttons except at the ends: the previous button is hidden at position 0 and
     * the next button at the last index.
     */
    private void updateNavButtons() {
        int position = scenePager.getCurrentItem();
        previousButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(position == pagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * The plant must be non-null: its unlock tips and counts are read whenever it is locked.
     * Callers pass a page's plant or a fixed Plant constant.
     */
    private void updatePlant(Plant plant) {
        boolean unlocked = pagerAdapter.isPlantUnlocked(plant);
        if (unlocked) {
            // Only unlocked plants get the write button, matching the timer and write handlers,
            // which also check the unlock state.
            writeButton.setVisibility(View.VISIBLE);
        } else {
            writeButton.setVisibility(View.GONE);
        }
        int child = unlocked ? 0 : 1; // 在解锁或者没有解锁两种状态之间切换
        buttonsAnimator.setDisplayedChild(child);
        seedView.setPlant(plant);
        // The seed view is disabled on a locked page, so the seed count and timer cannot change
        // there.
        seedView.setEnabled(unlocked);
        // Locked tips are formatted from the plant's tip resource, with the earlier success count
        // and the remaining count passed in as a string.
        tipsText.setText(unlocked ?
                getString(R.string.select_plant_tips) : getString(plant.getUnlockTips(),
                plant.getPreviousSuccessCountToUnlock(), plant.getRemainCountToUnlock() + ""));
        // Only the locked pineapple gets a clickable tip that opens its act page.
        if (plant.getType() == Plant.PINEAPPLE.getType() && !pineappleUnlocked) {
            tipsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPineappleAct();
                }
            });
        } else {
            // tipsText is shared by all pages, so its listener is cleared here; otherwise a
            // pineapple listener would remain on other pages.
            tipsText.setOnClickListener(null);
        }
        // Recomputed on every plant change because the tip depends on both the unlock state and
        // the super mode setting.
        updateSuperModelTip(unlocked);
    }

    // Opens the pineapple activity page, or the login entry when not logged in
    private void openPineappleAct() {
        // Same login gate as the lottery icon: without login the login entry opens instead of the
        // page.
        if (!AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
            IntentNavigator.openWxEntry(getActivity());
        } else {
            IntentNavigator.openChannelAct(getActivity(), "http://page.pomodoro.example/zxact/ananas.html?channel=dev",
                    getString(R.string.pineapple_act_title));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for the callbacks this fragment implements; onPause removes it, so the
        // callbacks are expected only while the fragment is resumed.
        NotificationCenter.INSTANCE.addObserver(this);
        // Unlock states are refreshed and pending records uploaded only for a logged-in user;
        // otherwise the adapter keeps its current states, only tomato when first created.
        if (AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
            // 获取已经解锁的植物状态
            AppModel.INSTANCE.getRecordManager().refreshUnlockStates();
            AppModel.INSTANCE.getRecordManager().uploadPendingRecords();
        }
        // Restores the panel rule from onPageSelected, since onPause always re-enables the panel.
        if (scenePager.getCurrentItem() == 0) {
            ((MainActivity) getActivity()).setPanelSlidable(true);
        } else {
            ((MainActivity) getActivity()).setPanelSlidable(false);
        }
        cloudView.start();
        // Passes true, so right after resume the tip depends only on the super mode setting;
        // updatePlant applies the page's real unlock state on the next page change.
        updateSuperModelTip(true);

        // International builds hide the act layout and the multi-player entry; other builds show
        // the entry.
        if (AppModel.INSTANCE.isInternational()) {
            actLayout.setVisibility(View.GONE);
            titleBarAction.hide();
        } else {
            titleBarAction.show();
        }

        // Replays the cached act data so the lottery icon reflects it without waiting for a new
        // fetch.
        onQueryLotteryActAck(AppModel.INSTANCE.getLotteryActModel().actData);

        // compare date
        Calendar calendar = Calendar.getInstance();
        calendar.set(2015, 2, 28, 21, 30, 0);
        Date actEndDate = calendar.getTime();
        Date currentDate = new Date();

        // Same end-time check as earthFlashRunnable: before it the act layout is shown and the
        // flash loop started, at or after it the layout is hidden and any queued run cancelled.
        if (currentDate.compareTo(actEndDate) >= 0) {
            actLayout.setVisibility(View.GONE);
            handler.removeCallbacks(earthFlashRunnable);
        } else {
            actLayout.setVisibility(View.VISIBLE);
            handler.post(earthFlashRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering, stopping the flash loop and stopping the clouds undo the matching steps
        // of onResume.
        NotificationCenter.INSTANCE.removeObserver(this);
        handler.removeCallbacks(earthFlashRunnable);
        cloudView.stop();
        ((MainActivity) getActivity()).setPanelSlidable(true);
    }

    /**
     * Stores the minutes and writes them as "%d:00", e.g. 75 becomes "75:00"; getTimerMinutes
     * depends on this format.
     */
    private void showTaskMinutes(int minutes) {
        taskMinutes = minutes;
        String time = String.format("%d:00", taskMinutes);
        timerText.setText(time);
    }

    /**
     * A failed unlock query changes nothing, so the pager keeps its previous unlock states.
     */
    @Override
    public void onQueryUnlockStateFailure(int errCode, String errMsg) {
    }

    @Override
    public void onPlantUnlockStates(SparseBooleanArray unlockStates) {
        LogUtil.debug(this, "onPlantUnlockStates, size: %d", unlockStates.size());
        int initScenePosition = 0;
        Plant initPlant = Plant.TOMATO;
        // Picks the start page from the most advanced unlocked plant, checked from onion (page 4)
        // down to apple (page 1); if none is unlocked it stays on tomato at page 0. Pineapple is
        // not considered here.
        if (unlockStates.get(Plant.ONION.getType())) {
            initScenePosition = 4;
            initPlant = Plant.ONION;
        } else if (unlockStates.get(Plant.WATERMELON.getType())) {
            initScenePosition = 3;
            initPlant = Plant.WATERMELON;
        } else if (unlockStates.get(Plant.GRAPE.getType())) {
            initScenePosition = 2;
            initPlant = Plant.GRAPE;
        } else if (unlockStates.get(Plant.APPLE.getType())) {
            initScenePosition = 1;
            initPlant = Plant.APPLE;
        }
        // The adapter stores this array by reference; pineapple lock state is not read from it.
        pagerAdapter.setUnlockStates(unlockStates);
        // Re-setting the adapter makes the pager drop and re-create its pages, so their locked or
        // unlocked images are redrawn.
        scenePager.setAdapter(pagerAdapter);
        scenePager.setCurrentItem(initScenePosition);
        // Called directly because setCurrentItem may not fire onPageSelected, e.g. when the pager
        // is already on that page.
        updatePlant(initPlant);
        updateNavButtons();
    }

    /**
     * The super mode tip is visible only when the plant is unlocked and super mode is on; in every
     * other case it is INVISIBLE, so it keeps its space in the layout.
     */
    private void updateSuperModelTip(boolean plantUnlocked) {
        if (!plantUnlocked) {
            superModelTip.setVisibility(View.INVISIBLE);
        } else if (AppModel.INSTANCE.getSettingsProxy().isSuperMode()) {
            superModelTip.setVisibility(View.VISIBLE);
        } else {
            superModelTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Parses the text before the last colon, e.g. "50:00" gives 50; it assumes the text written by
     * showTaskMinutes.
     */
    final int getTimerMinutes() {
        String time = timerText.getText().toString();
        return Integer.parseInt(time.substring(0, time.lastIndexOf(":")));
    }

    /**
     * Maps page positions to plants in the fixed order of plants and answers unlock queries for
     * pages and the fragment's buttons.
     */
    final class PlantPagerAdapter extends PagerAdapter {
        /**
         * The array order defines the page positions that onPlantUnlockStates selects by number,
         * from tomato at 0 to pineapple at 5.
         */
        private final Plant[] plants = {
                Plant.TOMATO, Plant.APPLE, Plant.GRAPE, Plant.WATERMELON, Plant.ONION, Plant.PINEAPPLE
        };
        private SparseBooleanArray unlockStates;

        public PlantPagerAdapter() {
            unlockStates = new SparseBooleanArray();
            for (Plant p : plants) {
                // Starts with only tomato unlocked, so before any unlock callback the first page
                // alone is usable.
                unlockStates.put(p.getType(), p == Plant.TOMATO);
            }
        }

        @Override
        public int getCount() {
            return plants.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        public final boolean isPositionUnlocked(int position) {
            return isPlantUnlocked(getPlant(position));
        }

        public final Plant getPlant(int position) {
            // Out-of-range positions, including negative ones, return null instead of throwing.
            if (position >= 0 && position < plants.length) {
                return plants[position];
            }

            return null;
        }

        private boolean isPlantUnlocked(Plant plant) {
            boolean unlocked = false;
            // Pineapple reads the fragment's pineappleUnlocked flag; every other plant looks up
            // its type in the array, and missing types count as locked.
            if (plant.getType() == Plant.PINEAPPLE.getType()) {
                unlocked = pineappleUnlocked;
            } else if (plant != null) {
                unlocked = unlockStates.get(plant.getType(), false);
            }
            return unlocked;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Plant plant = getPlant(position);
            // Inflated with no parent and then added to the container by hand, which PagerAdapter
            // requires before the view is returned.
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.layout_plant, null);
            ImageView plantView = (ImageView) view.findViewById(R.id.iv_plant);
            if (plant != null) {
                // The pineapple image opens its act page whether or not it is unlocked.
                if (plant.getType() == Plant.PINEAPPLE.getType()) {
                    plantView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPineappleAct();
                        }
                    });
                }
                // Unlocked plants show their stage-0 image, locked plants their locked image.
                plantView.setImageResource(isPlantUnlocked(plant) ? plant.getStageImage(0) : plant.getLockedImage());
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, since that view is the page's key
            // object.
            container.removeView((View) object);
        }

        public final void setUnlockStates(SparseBooleanArray unlockStates) {
            // Only swaps the reference; pages are not redrawn until the adapter is set on the
            // pager again.
            this.unlockStates = unlockStates;
        }
    }

    @Override
    public void onQueryLotteryActAck(ActData actData) {
        // The icon is shown only for act data that is open with a non-empty URL; otherwise it is
        // hidden.
        if (actData != null && actData.open && actData.url != null && actData.url.length() > 0) {
            try {
                ImageLoader.getInstance().displayImage(actData.icon, lotteryActIcon, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // On a failed or cancelled load, the model's stored icon URI is blanked.
                        AppModel.INSTANCE.getLotteryActModel().actData.icon = "";
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        AppModel.INSTANCE.getLotteryActModel().actData.icon = "";
                    }
                });
            } catch (Exception e) {
                // If displayImage throws, the built-in default entry icon is used instead.
                lotteryActIcon.setImageResource(R.drawable.default_act_entry_icon);
            }

            // The icon becomes visible as soon as loading starts, before the image arrives.
            lotteryActIcon.setVisibility(View.VISIBLE);
        } else {
            lotteryActIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPineAppleStatusAck(boolean unlocked) {
        // Stores the flag and re-sets the adapter so the pineapple page is re-created with the
        // matching image; the tips text stays as it is until updatePlant runs on the next page
        // change.
        pineappleUnlocked = unlocked;
        // 刷新视图
        scenePager.setAdapter(pagerAdapter);
    }
}
