/*
 * Shows the app version as "V" followed by the version name and runs an update check as soon as
 * the screen opens, then again each time the prompt text is tapped. The update results arrive
 * through the update callback methods: a "no new version" toast appears only for a check the user
 * started by tapping, and a result carrying a download link changes the prompt text.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.AppInfo;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.SnapshotCallbacks;
import com.yy.pomodoro.widget.TitleBar;

public class AboutActivity extends BaseFragmentActivity implements SnapshotCallbacks.UpdateCallback
{
    TextView versionText;

    TextView promptText;

    /**
     * True only between a tap on the prompt and the next no-update result, so the automatic check
     * from onCreate ends silently.
     */
    boolean checkRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Starts false, so the check started at the end of onCreate never produces the no-update
        // toast.
        checkRequested = false;
        TitleBar aboutTitle = (TitleBar) findViewById(R.id.about_title);
        aboutTitle.setLeftButton(R.string.back, 0, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText("V" + AppInfo.getVersionName(this));
        promptText = (TextView) findViewById(R.id.tv_prompt);
        findViewById(R.id.tv_prompt).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkRequested = true;
                AppModel.INSTANCE.getAppUpdater().checkUpdate(true);
            }
        });
        AppModel.INSTANCE.getAppUpdater().checkUpdate(true);
    }

    @Override
    public void onUpdateNoNeed()
    {
        // The flag is cleared after every no-update result, so each tap yields at most one toast.
        if (checkRequested)
        {
            ToastUtils.showToastById(this, R.string.no_new_version);
        }
        checkRequested = false;
    }

    @Override
    public void onUpdateAPkUrl()
    {
        promptText.setText(R.string.down_last_version);
    }

    @Override
    public void onSnapshot(int quotaLeft, String msg)
    {
    }

    @Override
    public void onUpdateError()
    {
    }
}
