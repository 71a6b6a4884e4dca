/*
 * Shows the user's level, current score and the points still needed for the next score threshold.
 * onResume draws the stored level at once, then asks the record manager for plant counts and the
 * login manager for fresh user info. The result arrives in onGetUserInfo, which fills both score
 * texts. Task failure, give-up and success callbacks each fetch user info again, so the screen
 * follows task outcomes. Without a network the score texts show "-" and only the stored level is
 * drawn. The activity registers as a task listener in onCreate and unregisters in onDestroy.
 */
package com.yy.pomodoro.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.LoginManager;
import com.yy.pomodoro.appmodel.TaskManager;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.util.LocaleUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.TypefaceCache;
import com.yy.pomodoro.widget.TitleBar;

import java.math.BigDecimal;

public class LevelActivity extends BaseFragmentActivity implements LoginCallbacks.UserInfoListener, AppCallbacks.UploadCallback, TaskManager.TaskListener {

    private boolean progressPending;

    private boolean userInfoPending;

    private TextView scoreNowText;
    private TextView scoreNeedText;
    private ImageView levelImage;
    private TextView levelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftText(R.string.back, getResources().getColor(R.color.common_text_color), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scoreNowText = (TextView) findViewById(R.id.tv_score_now);
        scoreNeedText = (TextView) findViewById(R.id.tv_score_need);
        levelImage = (ImageView) findViewById(R.id.iv_level);
        levelText = (TextView) findViewById(R.id.tv_level);
        // The thin font is applied only to the two score numbers, not to the level text.
        Typeface font = TypefaceCache.getTypeface(this, "fonts/Helvetica LT 35 Thin.ttf");
        scoreNowText.setTypeface(font);
        scoreNeedText.setTypeface(font);
        // Under other locales the two score label views are hidden and only the numbers remain.
        if (LocaleUtils.isOtherLocale()) {
            findViewById(R.id.tv_score_1).setVisibility(View.GONE);
            findViewById(R.id.tv_score_2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_score_1).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_score_2).setVisibility(View.VISIBLE);
        }
        // This is paired with removeListener in onDestroy, so task callbacks stop once the
        // activity is gone.
        AppModel.INSTANCE.getTaskManager().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppModel.INSTANCE.getTaskManager().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The level shown here is the login manager's current value, drawn before any fresh user
        // info arrives.
        int level = AppModel.INSTANCE.getLoginManager().getLevel();
        levelImage.setVisibility(View.VISIBLE);
        levelImage.setImageResource(AppModel.INSTANCE.getLoginManager().getLevelDrawable(level));
        levelText.setVisibility(View.VISIBLE);
        levelText.setText(String.valueOf(level));
        // When offline the screen falls back to dashes, but both fetch calls below are still
        // issued.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.no_network_tip));
            showOfflineLevel();
        }
        progressPending = false;
        userInfoPending = false;
        AppModel.INSTANCE.getRecordManager().queryPlantSuccessCounts();
        // The reply comes back through onGetUserInfo, which may redraw the level if the fetch
        // changed it.
        AppModel.INSTANCE.getLoginManager().fetchUserInfo();
    }

    /**
     * Draws dashes for both scores and the level from the login manager without using any server
     * reply.
     */
    private void showOfflineLevel() {
        scoreNowText.setText("-");
        scoreNeedText.setText("-");
        int level = AppModel.INSTANCE.getLoginManager().getLevel();
        levelImage.setVisibility(View.VISIBLE);
        levelImage.setImageResource(AppModel.INSTANCE.getLoginManager().getLevelDrawable(level));
        levelText.setVisibility(View.VISIBLE);
        levelText.setText(String.valueOf(level));
    }

    @Override
    public void onProgress(long progress) {
    }

    @Override
    public void onFailure() {
        // A failed task triggers a user info fetch, and onGiveUp delegates here, so both paths
        // refresh the score the same way.
        AppModel.INSTANCE.getLoginManager().fetchUserInfo();
    }

    @Override
    public void onGiveUp() {
        onFailure();
    }

    @Override
    public void onSuccess() {
        AppModel.INSTANCE.getLoginManager().fetchUserInfo();
    }

    @Override
    public void onGetUserInfo(boolean success) {
        // The network check comes first, so even a successful reply is shown as the offline view
        // when the connection has since dropped.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            showOfflineLevel();
            return;
        }
        if (success) {
            scoreNowText.setText(String.valueOf(AppModel.INSTANCE.getLoginManager().getScore()));
            LoginManager loginManager = AppModel.INSTANCE.getLoginManager();
            float scoreNeed = 0.0F;
            float score = loginManager.getScore();
            // Distance to the first threshold 20 * i * (i + 4) above the current score
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                // Thresholds are 0, 100, 240 and 420 for i = 0 to 3. With score 150, i = 2 is the
                // first above it, so 240 - 150 = 90 is needed. A score of exactly 100 needs 140,
                // because the test is strictly greater.
                if (i * 20 * (i + 4) > score) {
                    scoreNeed = i * 20 * (i + 4) - score;
                    break;
                }
            }
            // The float is rounded to one decimal, half up, before display; for example 90.25
            // becomes 90.3.
            scoreNeedText.setText(String.valueOf(new BigDecimal(scoreNeed).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));

            int level = AppModel.INSTANCE.getLoginManager().getLevel();
            levelImage.setVisibility(View.VISIBLE);
            levelImage.setImageResource(AppModel.INSTANCE.getLoginManager().getLevelDrawable(level));
            levelText.setVisibility(View.VISIBLE);
            levelText.setText(String.valueOf(level));
        }
    }

    @Override
    public void onUploadSuccess() {

    }
}
