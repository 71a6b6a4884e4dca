/*
 * Builds the side navigation menu: six menu rows, a header with the user's nickname and level, a
 * badge with today's punch count, and a banner carousel. Menu clicks go to the host activity
 * through the SlidingMenuListener picked up in onAttach, except that while a task is in progress
 * some rows go through MainActivity.requestSwitchFragment instead. Outside callers can set the
 * highlighted row with highlightMenuItem and drive the carousel with showBanners,
 * showBannerFallback and advanceBanner. Every view is looked up once in onCreateView, so each
 * public method relies on that having run first.
 */
package com.yy.pomodoro.activity.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.androidlib.widget.viewpagerindicator.CirclePageIndicator;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.activity.TaskFragment;
import com.yy.pomodoro.activity.calendar.CalendarFragment;
import com.yy.pomodoro.activity.habit.MyHabitFragment;
import com.yy.pomodoro.appmodel.AppFocusTask;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.LoginManager;
import com.yy.pomodoro.appmodel.jsonresult.BannerActData;
import com.yy.pomodoro.widget.RedCircleView;
import com.yy.stats.report.StatsReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 侧边栏菜单Fragment.
 */
public class SlidingMenuFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;

    /**
     * Set only in onAttach when the activity implements SlidingMenuListener; while it is null,
     * onClick ignores every menu row.
     */
    private SlidingMenuListener menuListener;

    private ImageView levelIcon;

    private TextView nickText;

    private TextView levelText;

    private RedCircleView punchCountView;

    private View homeItem;

    private View persistItem;

    private View farmItem;

    private View rankingItem;

    private View settingItem;

    private View calendarItem;

    private View bannerActLayout;

    private ViewPager bannerViewPager;

    private CirclePageIndicator bannerIndicator;

    private View bannerLogo;

    /**
     * Carousel position used by advanceBanner; -1 means not yet seeded, so the first advance
     * starts from the pager's current page.
     */
    private int bannerIndex = -1;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_sliding_menu, container, false);
        rootView.findViewById(R.id.ll_home).setOnClickListener(this);
        rootView.findViewById(R.id.ll_persist).setOnClickListener(this);
        rootView.findViewById(R.id.ll_my_farm).setOnClickListener(this);
        rootView.findViewById(R.id.ll_ranking).setOnClickListener(this);
        rootView.findViewById(R.id.ll_setting).setOnClickListener(this);
        rootView.findViewById(R.id.ll_calendar).setOnClickListener(this);
        punchCountView = (RedCircleView) rootView
                .findViewById(R.id.tv_to_punch_count);

        levelIcon = (ImageView) rootView.findViewById(R.id.iv_level);
        nickText = (TextView) rootView.findViewById(R.id.tv_nick);
        levelText = (TextView) rootView.findViewById(R.id.tv_level);
        // The header opens the level screen; the cast assumes the host activity is a MainActivity.
        rootView.findViewById(R.id.rl_head).setOnClickListener
            (new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MainActivity mainActivity =
                            (MainActivity) getActivity();
                    mainActivity.openLevel();
                }

        });
        // These are the same rows that got click listeners above; resetMenuHighlights below reads
        // these fields, so it must stay after these assignments.
        homeItem = rootView.findViewById(R.id.ll_home);
        persistItem = rootView.findViewById(R.id.ll_persist);
        farmItem = rootView.findViewById(R.id.ll_my_farm);
        rankingItem = rootView.findViewById(R.id.ll_ranking);
        settingItem = rootView.findViewById(R.id.ll_setting);
        calendarItem = rootView.findViewById(R.id.ll_calendar);

        bannerActLayout = rootView.findViewById(R.id.rl_banner_act);
        bannerViewPager = (ViewPager) rootView.findViewById(R.id.banner_act_view_pager);
        bannerIndicator = (CirclePageIndicator) rootView.findViewById(
        		R.id.banner_act_page_indicator);
        bannerLogo = rootView.findViewById(R.id.iv_banner_logo);

        // Sized here and again in showBanners; see resizeBannerLayout for the ratio.
        resizeBannerLayout();

        resetMenuHighlights();

        // The stored home page setting decides which row starts highlighted; any value other than
        // 0, 1 or 2 leaves all rows transparent.
        int fragmentType = AppModel.INSTANCE.getSettingsProxy().getHomePage();

        // 0: calendar, 1: home, 2: habit
        switch (fragmentType) {
        case 0:
            calendarItem.setBackgroundColor(
                getResources().getColor(R.color.white));
            break;
        case 1:
            homeItem.setBackgroundColor(
                getResources().getColor(R.color.white));
            break;
        case 2:
            persistItem.setBackgroundColor(
                getResources().getColor(R.color.white));
            break;
        default:
            break;
        }

        return rootView;
    }

    /**
     * Makes the banner area two thirds of the screen width with a 410:126 width-to-height ratio,
     * using integer division; e.g. a 1080 px wide screen gives 720 px wide and 720 * 126 / 410 =
     * 221 px tall.
     */
    private void resizeBannerLayout() {
        ViewGroup.LayoutParams params = bannerActLayout.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(getActivity()) * 2 / 3;
        params.height = params.width * 126 / 410;
        bannerActLayout.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Without a listener nothing happens, even for rows whose in-progress path goes through
        // MainActivity.
        if (menuListener != null) {
            switch (v.getId()) {

                // While a task is in progress, the habit and ranking rows ask
                // MainActivity.requestSwitchFragment to handle the switch instead of switching
                // directly through the listener.
                case R.id.ll_persist:
                    if (isTaskInProgress()) {
                        ((MainActivity) getActivity())
                                .requestSwitchFragment(MyHabitFragment.class);
                    } else {
                        menuListener.onMenuClick(MyHabitFragment.class);
                    }
                    break;
                case R.id.ll_calendar:
                    menuListener.onMenuClick(CalendarFragment.class);
                    break;
                case R.id.ll_home:
                    // Home opens TaskFragment when the task manager's state is FAILURE, SUCCESS or
                    // ONGOING and MainFragment for any other state; each choice is logged with the
                    // state.
                    AppFocusTask.TaskState state = AppModel.INSTANCE.getTaskManager().getState();
                    if (state == AppFocusTask.TaskState.FAILURE || state == AppFocusTask.TaskState.SUCCESS
                            || state == AppFocusTask.TaskState.ONGOING) {
                        LogUtil.info(this, "sliding home,next fragment:%s,state:%s",
                                String.valueOf(TaskFragment.class), state.toString());
                        menuListener.onMenuClick(TaskFragment.class);
                    } else {
                        LogUtil.info(this, "sliding home,next fragment:%s,state:%s",
                                String.valueOf(MainFragment.class), state.toString());
                        menuListener.onMenuClick(MainFragment.class);
                    }
                    break;

                case R.id.ll_my_farm:
                    menuListener.onMenuClick(MyFarmFragment.class);
                    break;

                case R.id.ll_ranking:
                    if (isTaskInProgress()) {
                        ((MainActivity) getActivity())
                                .requestSwitchFragment(RankingFragment.class);
                    } else {
                        menuListener.onMenuClick(RankingFragment.class);
                    }
                    break;

                case R.id.ll_setting:
                    menuListener.onMenuClick(SettingsFragment.class);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface leaves menuListener null, which disables
        // the menu rows.
        if (activity instanceof SlidingMenuListener) {
            menuListener = (SlidingMenuListener) activity;
        }
    }

    /**
     * Delegates to the host, so this fragment must be attached to a MainActivity when called.
     */
    private boolean isTaskInProgress() {
        return ((MainActivity) getActivity()).isTaskInProgress();
    }

    @Override
    public void onResume() {
        // Header text is refreshed on every resume, so a login or logout made elsewhere shows when
        // the menu comes back.
        if (AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
            nickText.setText(AppModel.INSTANCE.getLoginManager().getNickname());
            int level = AppModel.INSTANCE.getLoginManager().getLevel();
            levelText.setText(String.valueOf(level));
            levelIcon.setImageResource(LoginManager.getLevelDrawable(level));
        } else {
            // The logged-out state clears the level number and shows the not-logged-in icon and
            // text.
            levelText.setText("");
            levelIcon.setImageResource(R.drawable.not_login);
            nickText.setText(R.string.not_login);
        }
        // The punch badge is refreshed here too; refreshPunchCount is public so it can also be
        // updated without a resume.
        refreshPunchCount();
        super.onResume();
    }

    /**
     * 更新打卡次数.
     */
    public final void refreshPunchCount() {
        // Zero hides the badge, 1 to 99 show the number, and 100 or more shows an ellipsis; e.g. 7
        // shows "7" and 150 shows "...".
        int punchCount = AppModel.INSTANCE.getHabitManager().getTodayPunchCount();
        if (punchCount == 0) {
            punchCountView.setVisibility(View.GONE);
        } else {
            punchCountView.setVisibility(View.VISIBLE);
            if (punchCount >= 100) {
                punchCountView.setText("...");
            } else {
                punchCountView.setText(String.valueOf(punchCount));
            }
        }
    }

    /**
     * Clears every row to transparent; onCreateView and highlightMenuItem call this first so at
     * most one row ends up white.
     */
    private void resetMenuHighlights() {
        int transparent = getResources().getColor(android.R.color.transparent);
        homeItem.setBackgroundColor(transparent);
        persistItem.setBackgroundColor(transparent);
        farmItem.setBackgroundColor(transparent);
        rankingItem.setBackgroundColor(transparent);
        settingItem.setBackgroundColor(transparent);
        calendarItem.setBackgroundColor(transparent);
    }

    /**
     *  高亮相应的item.
     *
     * @param fragmentClass
     *            the SlidingContentFragment class to highlight
     */
    public final void highlightMenuItem(Class fragmentClass) {

        // fragmentClass must not be null. Matching is by simple name, and both MainFragment and
        // TaskFragment light the home item. An unlisted class leaves all items cleared.
        int white = getResources().getColor(android.R.color.white);
        resetMenuHighlights();
        String cls = fragmentClass.getSimpleName();
        if (cls.equals(MainFragment.class.getSimpleName())
        		|| cls.equals(TaskFragment.class.getSimpleName())) {
            homeItem.setBackgroundColor(white);
        } else if (cls.equals(MyHabitFragment.class.getSimpleName())) {
            persistItem.setBackgroundColor(white);
        } else if (cls.equals(MyFarmFragment.class.getSimpleName())) {
            farmItem.setBackgroundColor(white);
        } else if (cls.equals(RankingFragment.class.getSimpleName())) {
            rankingItem.setBackgroundColor(white);
        } else if (cls.equals(SettingsFragment.class.getSimpleName())) {
            settingItem.setBackgroundColor(white);
        } else if (cls.equals(CalendarFragment.class.getSimpleName())) {
            calendarItem.setBackgroundColor(white);
        }
    }

    public final void advanceBanner() {
        // Does nothing unless the model holds a non-empty banner list. The pager's current page is
        // read only on the first call; later calls step from the stored value and wrap with
        // modulo, e.g. with 3 banners and the pager on page 2 the next page is (2 + 1) % 3 = 0.
        if (AppModel.INSTANCE.getBannerActModel().bannerData != null &&
                AppModel.INSTANCE.getBannerActModel().bannerData.banner != null &&
                AppModel.INSTANCE.getBannerActModel().bannerData.banner.size() > 0) {
            if (bannerIndex == -1) {
                bannerIndex = bannerViewPager.getCurrentItem();
            }
            bannerIndex = (bannerIndex + 1) % AppModel.INSTANCE.getBannerActModel().
                    bannerData.banner.size();
            bannerViewPager.setCurrentItem(bannerIndex);
        }
    }

    /**
     * Show individual banner fallback.
     */
    public final void showBannerFallback() {
        // Notifies the current adapter, then hides the pager and indicator and shows the static
        // logo in their place.
        if (bannerViewPager.getAdapter() != null) {
            bannerViewPager.getAdapter().notifyDataSetChanged();
        }
        bannerViewPager.setVisibility(View.GONE);
        bannerIndicator.setVisibility(View.GONE);
        bannerLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Show individual banner view pager.
     */
    public final void showBanners(final BannerActData data) {
    	// Null or empty data takes the else branch, which shows the logo as showBannerFallback
    	// does but without notifying the adapter.
    	if (data != null && data.banner != null &&
    			data.banner.size() > 0) {

            resizeBannerLayout();

    		bannerLogo.setVisibility(View.GONE);
    		bannerViewPager.setVisibility(View.VISIBLE);
    		// The page indicator is shown only for two or more banners.
    		if (data.banner.size() == 1) {
    			bannerIndicator.setVisibility(View.GONE);
    		} else {
    			bannerIndicator.setVisibility(View.VISIBLE);
    		}
    		// A new adapter is installed on each call, bound to this data object; getCount reads
    		// data.banner.size() each time it is asked.
    		bannerViewPager.setAdapter(new PagerAdapter() {

                @Override
                public Object instantiateItem(ViewGroup container, final int position) {
                    ImageView banner = null;
                    // Returns null when the fragment is detached or the entry at this position has
                    // no image URL; otherwise the new ImageView is added to the container and
                    // returned as the page key.
                    if (getActivity() != null &&
                            data != null &&
                            data.banner != null &&
                            data.banner.size() > position &&
                            data.banner.get(position) != null &&
                            data.banner.get(position).image != null) {
                        banner = new ImageView(getActivity());
                        banner.setScaleType(ImageView.ScaleType.FIT_XY);
                        // A tap records the tapped position on MainActivity and reports a
                        // banner_act_click event with the entry's url for the logged-in user id.
                        banner.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((MainActivity) getActivity()).setBannerIndex(position);
                                StatsReporter.getInstance().reportEvent(AppModel.INSTANCE.getLoginManager().getUserId(),
                                        "banner_act_click", data.banner.get(position).url);
                            }
                        });
                        container.addView(banner);
                        final String imageUrl = data.banner.get(position).image;
                        // cached banner images are named after the hash of their URL
                        final String targetFileName = String.valueOf(imageUrl.hashCode());
                        // The cache file lives in the app's private files directory, the same one
                        // openFileInput and openFileOutput use, so the exists check, the read and
                        // the write all refer to one file.
                        final String bannerFilePath = getActivity().getFilesDir()
                                + "/" + targetFileName;
                        final File targetFile = new File(bannerFilePath);
                        // A cached file is decoded directly with no network fetch; an exception
                        // while reading or decoding leaves the page without a bitmap.
                        if (targetFile.exists()) {
                            try {
                                FileInputStream fis = getActivity().openFileInput(
                                        targetFileName);
                                try {
                                    Bitmap bmp = BitmapFactory.decodeStream(fis);
                                    banner.setImageBitmap(bmp);
                                } finally {
                                    // Runs in finally so the stream closes even when decoding
                                    // throws.
                                    fis.close();
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            // Without a cached file, ImageLoader fetches and displays the URL, and
                            // the listener below writes the loaded bitmap to the cache.
                            ImageLoader.getInstance().displayImage(imageUrl, banner, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                        View view, FailReason failReason) {
                                    // Failure and cancel both clear the model's lastResponse.
                                    AppModel.INSTANCE.getBannerActModel().lastResponse = "";
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                        View view, Bitmap loadedImage) {
                                    try {
                                        // Checked again because the file can appear while loading,
                                        // e.g. when two pages share a URL; an existing file is
                                        // never overwritten.
                                        if (!targetFile.exists()) {
                                            FileOutputStream fos = getActivity().openFileOutput(
                                                    targetFileName, Context.MODE_PRIVATE);
                                            // Stored as PNG, which is lossless, so the quality
                                            // value of 100 does not change the output.
                                            loadedImage.compress(
                                                    Bitmap.CompressFormat.PNG, 100, fos);
                                            fos.close();
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                        View view) {
                                    AppModel.INSTANCE.getBannerActModel().lastResponse = "";
                                }
                            });
                        }
                    }
                    return banner;
                }

                @Override
                public int getCount() {
                    return data.banner.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Pages are keyed by the ImageView itself, so a null page from instantiateItem
                    // matches no view.
                    return view != null && view.equals(object);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Removes the page view that instantiateItem added; the cast assumes a
                    // non-null page object.
                    container.removeView((View) object);
                }
            });
    		// Rebinds the indicator after the new adapter is set so its dots match the new page
    		// count.
    		bannerIndicator.setViewPager(bannerViewPager);
    	} else {
    		bannerViewPager.setVisibility(View.GONE);
    		bannerIndicator.setVisibility(View.GONE);
    		bannerLogo.setVisibility(View.VISIBLE);
    	}
    }
}
