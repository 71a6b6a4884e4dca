/*
 * Shows the finished-event summary: the current-run description, accumulated time, global status
 * and event image, all read from the act manager when the screen is created. Two views, the
 * ambassador count and the share button, post the same share text through the manager. The manager
 * is notified when the page is created and opened in onCreate and when it closes in finish.
 * onUploadMyActTime refreshes the current-run text after an upload.
 */
package com.yy.pomodoro.activity.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.BitmapCache;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.listener.ActivityCallbacks;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.ShareManager;

/**
 * 同步番茄钟活动结束界面
 */
public class NewYearActCompleteActicity extends BaseFragmentActivity implements ActivityCallbacks.ActivityQueryListener {

    private TextView ambassadorTimeView;
    private TextView accumulateTimeView;
    private TextView currentTimeView;
    private TextView ambassadorNumView;
    private ImageView actImage;
    private Button shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_year_act_complete);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ambassadorNumView = (TextView) findViewById(R.id.tv_ambassador_num);
        // Tapping the ambassador count shares exactly as the share button does.
        ambassadorNumView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getString(R.string.act_share_text, AppModel.INSTANCE.getActManager().getAmbassadorNum());
                AppModel.INSTANCE.getActManager().share(NewYearActCompleteActicity.this, text);
            }
        });
        shareButton=(Button) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getString(R.string.act_share_text, AppModel.INSTANCE.getActManager().getAmbassadorNum());
                AppModel.INSTANCE.getActManager().share(NewYearActCompleteActicity.this, text);
            }
        });
        currentTimeView = (TextView) findViewById(R.id.tv_act_current_time_des);
        currentTimeView.setText(AppModel.INSTANCE.getActManager().getCurrentTimeDes());
        accumulateTimeView = (TextView) findViewById(R.id.tv_act_accumulate_time_des);
        accumulateTimeView.setText(getString(R.string.accumulate_accompany_time, String.valueOf(AppModel.INSTANCE.getActManager().getAccumulateTime())));
        ambassadorTimeView = (TextView) findViewById(R.id.tv_ambassador_accumulate_time_des);
        ambassadorTimeView.setText(AppModel.INSTANCE.getActManager().getGlobalActStatus());
        actImage = (ImageView) findViewById(R.id.iv_act_des);
        Bitmap bitmap = BitmapCache.getInstance(this).getBitmap(AppModel.INSTANCE.getActManager().getActImageResId());
        actImage.setImageBitmap(bitmap);
        // onCompletePageOpened here is paired with onCompletePageClosed in finish.
        AppModel.INSTANCE.getActManager().onActPageCreated();
        ShareManager.registerWxApp();
        AppModel.INSTANCE.getActManager().onCompletePageOpened();
    }

    /**
     * Query results are not shown here; the texts set in onCreate remain.
     */
    @Override
    public void onQueryActInfo(boolean success) {

    }

    @Override
    public void onUploadMyActTime(boolean success) {
        // Only the current-run text depends on the upload, and it is refreshed whether or not the
        // upload succeeded.
        currentTimeView.setText(AppModel.INSTANCE.getActManager().getCurrentTimeDes());
    }

    @Override
    public void onQueryActAck(boolean success) {

    }

    @Override
    public void finish() {
        // Overriding finish rather than onDestroy runs the close hook on every finish call,
        // including the back view's click; a destroy that happens without finish being called does
        // not reach this hook.
        super.finish();
        AppModel.INSTANCE.getActManager().onCompletePageClosed();
    }

}
