package com.yy.pomodoro.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mm.sdk.f.b;
import com.yy.android.sharesdk.WeixinShareHandler;
import com.yy.android.sharesdk.callback.ShareListener;
import com.yy.android.sharesdk.callback.SharePlatform;
import com.yy.android.sharesdk.callback.ShareResponse;
import com.yy.android.sharesdk.model.ShareContent;
import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.FarmDataFactory;
import com.yy.pomodoro.util.FontLoader;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.WeekPeriods.WeekPeriod;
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
public class MyFarmActivity extends BaseFragmentActivity implements b, AppCallbacks.AnalyzeListener,
        AppCallbacks.StatisticsListener, AppCallbacks.RecordListener, AppCallbacks.UserListener,
        WeekNavigator.WeekChangeListener {
    private FarmView farmView;
    private WeekNavigator weekNavigator;
    private TextView weekSuccessText;
    private TextView weekFailureText;
    private Button weekButton;
    private final String imageFileName = "temp.jpg";

    /** The cloud animation view. */
    private CloudAnimationView cloudView;
    private CloudAnimationView secondCloudView;
    private TitleBar titleBar;
    private ShareListener shareListener = new ShareListener() {

        @Override
        public void onCompleteSuc(SharePlatform platform, ShareResponse info, String msg) {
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
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_farm);

        cloudView = (CloudAnimationView) findViewById(R.id.view_cloud_animation);
        secondCloudView = (CloudAnimationView) findViewById(R.id.view_cloud_animation1);

        weekNavigator = (WeekNavigator) findViewById(R.id.wn_week);

        weekButton = (Button) findViewById(R.id.btn_week);

        weekNavigator.setWeekChangeListener(this);

        weekSuccessText = (TextView) findViewById(R.id.tv_week_success);
        weekFailureText = (TextView) findViewById(R.id.tv_week_failure);

        Typeface typeface = FontLoader.loadTypeface(this, "fonts/Helvetica-LT-25-Ultra-Light.ttf");
        weekSuccessText.setTypeface(typeface);
        weekFailureText.setTypeface(typeface);

        findViewById(R.id.btn_report_and_ranking).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                boolean loggedIn = AppModel.INSTANCE.getLoginManager().isLoggedIn();
                Intent intent = null;
                if (loggedIn) {
                    intent = new Intent(MyFarmActivity.this, ReportAndRankingActivity.class);
                    intent.putExtra("DISPLAY_WEEK",
                            weekNavigator.getCurrentWeek());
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
                final String successText = weekSuccessText.getText().toString();
                String faliureText = weekFailureText.getText().toString();
                if (successText == null || successText.equals("0")) {
                    // 如果不是"成功"的统计，再看看有没有失败的统计
                    if (faliureText == null || faliureText.equals("0")) {
                        ToastUtils.showToastById(MyFarmActivity.this, R.string.no_plant_record);
                        return;
                    }
                }

                ShareTypeSelectDialog.ShareDialogBuilder builder = new ShareTypeSelectDialog.ShareDialogBuilder();
                builder.setShareTypeListener(new ShareTypeSelectDialog.ShareDialogBuilder.ShareTypeListener() {
                    @Override
                    public void onShareTypeSelected(final int shareType) {
                        try {
                            int shareChannel = 5;
                            int successCount = Integer.valueOf(successText);
                            int successMinutes = successCount * 25;
                            String shareText = String.format(Locale.getDefault(),
                                    getString(R.string.one_week_share_text), successMinutes);
                            if (shareType == 2) {
                                shareText += getString(R.string.share_click_to_enter);
                            }
                            ShareContent shareInfo = new ShareContent(2,
                                    getString(R.string.share_title),
                                    shareText, ShareManager.shareImageUrl);
                            shareInfo.url = "http://farm.example";
                            shareInfo.imageType = 3;
                            switch (shareType) {
                                case 0:
                                    shareInfo.scene = 1;
                                    shareInfo.title = shareText;
                                    break;
                                case 1:
                                    shareInfo.scene = 0;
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
                            shareInfo.platform = shareChannel;
                            WeixinShareHandler.INSTANCE.share(MyFarmActivity.this,
                                    shareInfo,
                                    shareListener);
                        } catch (Exception e) {
                            ToastUtils.showToast(getApplicationContext(), getString(R.string.share_fail));
                        }
                    }
                });
                AppModel.INSTANCE.getTaskDialogController().show(MyFarmActivity.this, builder.build());
            }
        });
        // 重置中间背景高度
        View middleView = findViewById(R.id.bg_farm_middle);
        ViewGroup.LayoutParams lp = middleView.getLayoutParams();
        lp.height = ScreenUtils.getScreenHeight(this) / 3;
        middleView.setLayoutParams(lp);

        rebuildFarmView();
        // 刷新数据
        AppModel.INSTANCE.getTaskManager().refreshPlants();
        AppModel.INSTANCE.getTaskManager().refreshWeekRecords();
        AppModel.INSTANCE.getTaskManager().refreshTasks();
        AppModel.INSTANCE.getTaskManager().refreshStatistics();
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
        String weekText = weekNavigator.formatWeek(weekNavigator.getCurrentWeek()).toString();
        weekButton.setText(weekText);
        WeekPeriod currentPeriod = weekNavigator.getCurrentWeek();
        AppModel.INSTANCE.getTaskManager().queryAnalysis(currentPeriod.getStart(), currentPeriod.getEnd());
    }

    @Override
    public void onAnaylzeResult(final long startTime, final long endTime, final int successCount,
            final int failureCount) {
        WeekPeriod currentPeriod = weekNavigator.getCurrentWeek();
        if (startTime != currentPeriod.getStart() || endTime != currentPeriod.getEnd()) {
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
        updateWeekStats();
        rebuildFarmView();
    }

    /**
     * 重建农场，用于刷新
     */
    private void rebuildFarmView() {
        farmView = new FarmView(this);
        farmView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.removeAllViews();
        scrollView.addView(farmView);
        int headHeight = (int) getResources().getDimension(R.dimen.week_navigator_height)
                + (int) getResources().getDimension(R.dimen.title_bar_height);
        farmView.setHeaderHeight(headHeight);
        WeekPeriod currentPeriod = weekNavigator.getCurrentWeek();
        farmView.setData(FarmDataFactory.create(currentPeriod
                .getStart(), currentPeriod.getEnd()));
        // 滚动到靠近底部的位置
        final int scrollY = farmView.getContentHeight() - ScreenUtils.getScreenHeight(this) / 2;
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollY);
            }
        });
    }

    @Override
    public void onFirstRecordTime(final long firstRecordTime) {
        weekNavigator.setFirstRecordTime(firstRecordTime);
    }

    @Override
    public void onUserChanged() {
        refreshData();
    }

    @Override
    public void onRecordUpdated() {
        refreshData();
    }

    private void refreshData() {
        // 刷新数据
        AppModel.INSTANCE.getTaskManager().refreshWeekRecords();
        AppModel.INSTANCE.getTaskManager().refreshTasks();
        AppModel.INSTANCE.getTaskManager().refreshStatistics();
        updateWeekStats();
        rebuildFarmView();
    }

    @Override
    public void onReq(final com.tencent.mm.sdk.d.a_2 arg0) {
        ToastUtils.showToast(getApplicationContext(), "onReq");

    }

    @Override
    public void onResp(final com.tencent.mm.sdk.d.b arg0) {
        ToastUtils.showToast(getApplicationContext(), "onResp");

    }
}
