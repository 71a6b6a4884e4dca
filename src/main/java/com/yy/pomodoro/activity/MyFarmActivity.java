/*
 * Farm screen for one week at a time: a WeekNavigator picks the week, and the week button title,
 * success and failure counts and farm drawing follow that choice. The counts come back through
 * onAnaylzeResult, which ignores any result whose start and end are not the selected week's. Week
 * changes, record updates and user changes all rerun week stats and rebuild the farm; record and
 * user changes first rerun the record-manager queries. The share button turns the success count
 * into minutes, builds a ShareInfo and hands it to ShareSdk, and shareListener turns the outcome
 * into toasts. The report button opens the report screen with week extras when logged in, and
 * WXEntryActivity otherwise.
 */
package com.yy.pomodoro.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mm.sdk.g.b;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.DateUtils2.WeekRange;
import com.yy.pomodoro.util.FarmLayoutBuilder;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.TypefaceCache;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.widget.CloudAnimationView;
import com.yy.pomodoro.widget.FarmView;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;
import com.yy.pomodoro.widget.TitleBar;
import com.yy.pomodoro.widget.WeekNavigator;
import com.yy.pomodoro.wxapi.WXEntryActivity;

import java.util.Locale;

/**
 * 我的农场
 * 
 *
 */
public class MyFarmActivity extends BaseFragmentActivity implements b, AppCallbacks.AnalyzeCallback,
        AppCallbacks.FirstRecordCallback, AppCallbacks.RecordUpdatedCallback, AppCallbacks.UserChangedCallback,
        WeekNavigator.OnWeekChangedListener {
    private FarmView farmView;
    private WeekNavigator weekNavigator;
    private TextView weekSuccessText;
    private TextView weekFailureText;
    private Button weekButton;
    private final String imageFileName = "temp.jpg";

    /** The cloud animation view. */
    private CloudAnimationView cloudView;
    /**
     * Second cloud layer, started and stopped together with cloudView.
     */
    private CloudAnimationView secondCloudView;
    private TitleBar titleBar;
    /**
     * Receives the outcome of the ShareSdk.share call below. Success shows a toast. Error codes 12
     * and 13 each have their own string, and every other code gets share_fail. Cancel shows
     * nothing.
     */
    private AuthListener shareListener = new AuthListener() {

        @Override
        public void onCompleteSuc(TokenInfo tokenInfo, UserInfo info, String msg) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.share_success));
        }

        @Override
        public void onFail(int errorCode) {
            if (errorCode == 12) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.not_install_weixin));
            } else if (errorCode == 13) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.weixin_version_too_low));
            } else {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.share_fail));

            }

        }

        @Override
        public void onCancel() {

        }

        @Override
        public boolean isGetCode() {
            return false;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_farm_old);

        cloudView = (CloudAnimationView) findViewById(R.id.view_cloud_animation);
        secondCloudView = (CloudAnimationView) findViewById(R.id.view_cloud_animation1);

        weekNavigator = (WeekNavigator) findViewById(R.id.wn_week);

        weekButton = (Button) findViewById(R.id.btn_week);

        // The listener is set before any stats are loaded, so every later week change reaches
        // onWeekChanged.
        weekNavigator.setOnWeekChangedListener(this);

        weekSuccessText = (TextView) findViewById(R.id.tv_week_success);
        weekFailureText = (TextView) findViewById(R.id.tv_week_failure);

        // Both count views share one typeface from TypefaceCache instead of each loading the font
        // file.
        Typeface typeface = TypefaceCache.getTypeface(this, "fonts/Helvetica-LT-25-Ultra-Light.ttf");
        weekSuccessText.setTypeface(typeface);
        weekFailureText.setTypeface(typeface);

        findViewById(R.id.btn_report_and_ranking).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Only a logged-in user gets the report screen, with the selected week and first
                // week passed as "DISPLAY_WEEK" and "FIRST_WEEK". Others are sent to
                // WXEntryActivity instead.
                boolean loggedIn = AppModel.INSTANCE.getLoginManager().isLoggedIn();
                Intent intent = null;
                if (loggedIn) {
                    intent = new Intent(MyFarmActivity.this, ReportAndRankingActivity.class);
                    intent.putExtra("DISPLAY_WEEK",
                            weekNavigator.getSelectedWeek());
                    intent.putExtra("FIRST_WEEK", weekNavigator.getFirstWeek());
                } else {
                    intent = new Intent(MyFarmActivity.this, WXEntryActivity.class);
                }
                startActivity(intent);

            }
        });
        titleBar = (TitleBar)findViewById(R.id.farm_title);
        titleBar.setLeftButton(R.string.back, 0, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
        titleBar.setRightButton(R.string.share, 0, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Sharing stops with a toast only when both counts read "0"; a week with only
                // failures still shares, with 0 success minutes.
                final String successText = weekSuccessText.getText().toString();
                String faliureText = weekFailureText.getText().toString();
                if (successText == null || successText.equals("0")) {
                    // 如果不是"成功"的统计，再看看有没有失败的统计
                    if (faliureText == null || faliureText.equals("0")) {
                        ToastUtils.showToastById(MyFarmActivity.this, R.string.no_plant_record);
                        return;
                    }
                }

                ShareTypeSelectDialog.Builder builder = new ShareTypeSelectDialog.Builder();
                builder.setListener(new ShareTypeSelectDialog.Builder.ShareTypeListener() {
                    @Override
                    public void onShareTypeSelected(final int shareType) {
                        try {
                            int shareChannel = 5;
                            // If the success text is not a number, Integer.valueOf throws, and the
                            // catch below shows share_fail instead of sharing.
                            int successCount = Integer.valueOf(successText);
                            // Each success counts as 25 minutes, so 4 successes are shared as 100
                            // minutes.
                            int successMinutes = successCount * 25;
                            String shareText = String.format(Locale.getDefault(),
                                    getString(R.string.one_week_share_text), successMinutes);
                            if (shareType == 2) {
                                shareText += getString(R.string.share_click_to_enter);
                            }
                            ShareInfo shareInfo = new ShareInfo(2,
                                    getString(R.string.share_title),
                                    shareText, ShareManager.shareImageUrl);
                            shareInfo.targetUrl = "http://farm.example";
                            shareInfo.shareKind = 3;
                            // Types 0 and 1 keep channel 5. Type 0 sets displayMode 1 and uses the
                            // text as the title, and type 1 sets displayMode 0. Types 2, 3 and 4
                            // pick channels 2, 3 and 6, and any other type falls back to 2.
                            switch (shareType) {
                                case 0:
                                    shareInfo.displayMode = 1;
                                    shareInfo.shareTitle = shareText;
                                    break;
                                case 1:
                                    shareInfo.displayMode = 0;
                                    break;
                                case 2:
                                    shareChannel = 2;
                                    break;
                                case 3:
                                    shareChannel = 3;
                                    break;
                                case 4:
                                    shareChannel = 6;
                                    break;
                             default:
                                 shareChannel = 2;
                                 break;
                            }
                            shareInfo.type = shareChannel;
                            ShareSdk.INSTANCE.share(MyFarmActivity.this,
                                    shareInfo,
                                    shareListener);
                        } catch (Exception e) {
                            ToastUtils.showToast(getApplicationContext(), getString(R.string.share_fail));
                        }
                    }
                });
                AppModel.INSTANCE.getTaskDialogController().showDialog(MyFarmActivity.this, builder.build());
            }
        });
        // 重置中间背景高度
        View middleView = findViewById(R.id.bg_farm_middle);
        ViewGroup.LayoutParams lp = middleView.getLayoutParams();
        // The middle background is sized to a third of the screen height, so a 1920-pixel screen
        // gives 640.
        lp.height = ScreenUtils.getScreenHeight(this) / 3;
        middleView.setLayoutParams(lp);

        // The first farm is drawn for the navigator's initial week, before any query results
        // arrive.
        rebuildFarmView();
        // 刷新数据
        AppModel.INSTANCE.getRecordManager().refreshUnlockStates();
        AppModel.INSTANCE.getRecordManager().queryWeekRecords();
        AppModel.INSTANCE.getRecordManager().queryTodayCount();
        AppModel.INSTANCE.getRecordManager().queryTotalRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cloudView.start();
        secondCloudView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cloudView.stop();
        secondCloudView.stop();
    }

    private void updateWeekStats() {
        // The week button is given the navigator's title for the selected week, then an analysis
        // is requested for that week's start and end times.
        String weekText = weekNavigator.formatWeekTitle(weekNavigator.getSelectedWeek()).toString();
        weekButton.setText(weekText);
        WeekRange currentPeriod = weekNavigator.getSelectedWeek();
        AppModel.INSTANCE.getRecordManager().analyze(currentPeriod.getWeekStart(), currentPeriod.getWeekEnd());
    }

    @Override
    public void onAnaylzeResult(final long startTime, final long endTime, final int successCount,
            final int failureCount) {
        WeekRange currentPeriod = weekNavigator.getSelectedWeek();
        // Both bounds must match the current selection. A result for a week the user has already
        // left, for example after a quick navigator change, is dropped.
        if (startTime != currentPeriod.getWeekStart() || endTime != currentPeriod.getWeekEnd()) {
            // 不是当前的统计结果，放弃
            return;
        }
        // 当前周的统计结果
        weekSuccessText.setText(String.valueOf(successCount));
        weekFailureText.setText(String.valueOf(failureCount));
    }

    @Override
    public void onTodaySuccess(final int count) {
    }

    @Override
    public void onTotalSuccess(final int count) {
    }

    @Override
    public void onWeekChanged() {
        // Counts are requested before the farm is rebuilt, and both use the newly selected week.
        updateWeekStats();
        rebuildFarmView();
    }

    /**
     * 重建农场，用于刷新
     */
    private void rebuildFarmView() {
        // A new FarmView replaces the old one in the scroll view on every rebuild, so no drawing
        // from the previous week is kept.
        farmView = new FarmView(this);
        farmView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.removeAllViews();
        scrollView.addView(farmView);
        // The offset is the week navigator height plus the title bar height, each cut to int
        // separately, so 48.5 and 56.5 give 104.
        int headHeight = (int) getResources().getDimension(R.dimen.week_navigator_height)
                + (int) getResources().getDimension(R.dimen.title_bar_height);
        farmView.setOffsetY(headHeight);
        WeekRange currentPeriod = weekNavigator.getSelectedWeek();
        // Farm elements are loaded only for the selected week's start and end.
        farmView.setElements(FarmLayoutBuilder.loadFarmElements(currentPeriod
                .getWeekStart(), currentPeriod.getWeekEnd()));
        // 滚动到靠近底部的位置
        final int scrollY = farmView.getLastPlantY() - ScreenUtils.getScreenHeight(this) / 2;
        // The scroll is posted so that it runs after the new child has been added. ScrollView
        // clamps the target, so a last plant at y=900 on a 1920 screen gives -60, which becomes 0.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollY);
            }
        });
    }

    @Override
    public void onFirstRecordTime(final long firstRecordTime) {
        // The first record time becomes the navigator's base week.
        weekNavigator.setBaseWeekMillis(firstRecordTime);
    }

    @Override
    public void onUserChanged() {
        refreshData();
    }

    @Override
    public void onRecordUpdated() {
        refreshData();
    }

    /**
     * Reruns the week, today and total queries, then the week stats and farm rebuild. Unlike
     * onCreate, it does not refresh unlock states.
     */
    private void refreshData() {
        // 刷新数据
        AppModel.INSTANCE.getRecordManager().queryWeekRecords();
        AppModel.INSTANCE.getRecordManager().queryTodayCount();
        AppModel.INSTANCE.getRecordManager().queryTotalRecords();
        updateWeekStats();
        rebuildFarmView();
    }

    @Override
    public void onReq(final com.tencent.mm.sdk.d.a_2 req) {
        // Both handlers only show a fixed toast; the request and response objects are not read.
        ToastUtils.showToast(getApplicationContext(), "onReq");

    }

    @Override
    public void onResp(final com.tencent.mm.sdk.d.b resp) {
        ToastUtils.showToast(getApplicationContext(), "onResp");

    }
}
