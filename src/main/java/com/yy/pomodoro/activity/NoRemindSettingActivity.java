/*
 * Edits a do-not-remind night window stored as a RemindSetting in the settings proxy. The switch
 * and the two time rows all change the single remindSetting object and write it back to the proxy
 * after each change. The time rows then redraw through showSetting. Both time rows reuse the
 * shared TimeSelector; the listener set just before setTime decides whether a pick updates the
 * start or the end time.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.RemindSetting;
import com.yy.pomodoro.widget.SettingItemView;
import com.yy.pomodoro.widget.TimeSelector;
import com.yy.pomodoro.widget.TitleBar;
import com.yy.pomodoro.widget.ToggleSettingItemView;

public class NoRemindSettingActivity extends BaseFragmentActivity {

    ToggleSettingItemView noRemindSwitch;

    SettingItemView startTimeItem;
    SettingItemView endTimeItem;

    LinearLayout selectTimeLayout;

    private RemindSetting remindSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated by hand so it can be passed to TimeSelector.show as its parent
        // view.
        final View root = getLayoutInflater().inflate(R.layout.activity_no_remind_setting, null);
        setContentView(root);

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftButton(R.string.back, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectTimeLayout = (LinearLayout) findViewById(R.id.ll_select_time);
        noRemindSwitch = (ToggleSettingItemView) findViewById(R.id.si_no_remind_night);
        startTimeItem = (SettingItemView) findViewById(R.id.si_no_remind_start);
        endTimeItem = (SettingItemView) findViewById(R.id.si_no_remind_end);

        remindSetting = AppModel.INSTANCE.getSettingsProxy().getRemindSetting();
        // When nothing is stored, a default is created and saved at once, so every later write
        // goes back to the proxy as this same object.
        if (remindSetting == null) {
            remindSetting = new RemindSetting();
            AppModel.INSTANCE.getSettingsProxy().setRemindSetting(remindSetting);
        }

        // The switch listener is attached below, after this initial value is set, so the initial
        // state is not handled by it.
        noRemindSwitch.setChecked(remindSetting.noRemind);
        showSetting(remindSetting);

        noRemindSwitch.setOnCheckedListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    remindSetting.noRemind = true;
                    selectTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    remindSetting.noRemind = false;
                    selectTimeLayout.setVisibility(View.GONE);
                }
                AppModel.INSTANCE.getSettingsProxy().setRemindSetting(remindSetting);
            }
        });

        startTimeItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimeSelector.INSTANCE.show(NoRemindSettingActivity.this, root);
                TimeSelector.INSTANCE.setOnTimeSelectListener(startTimeListener);
                TimeSelector.INSTANCE.setTime(startTimeItem.getValue());
            }
        });

        endTimeItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimeSelector.INSTANCE.show(NoRemindSettingActivity.this, root);
                TimeSelector.INSTANCE.setOnTimeSelectListener(endTimeListener);
                // The next-day prefix that showSetting may add is stripped, so the selector gets a
                // bare time.
                TimeSelector.INSTANCE.setTime(endTimeItem.getValue().replace(getString(R.string.second_day), ""));
            }
        });
    }

    private void showSetting(RemindSetting remindSetting) {
        startTimeItem.setValue(remindSetting.startTime);
        // Times are compared as strings. With start "23:00" and end "07:00", the end sorts lower
        // and is shown with the next-day prefix.
        if (remindSetting.endTime.compareTo(remindSetting.startTime) >= 0) {
            endTimeItem.setValue(remindSetting.endTime);
        } else {
            endTimeItem.setValue(getString(R.string.second_day) + remindSetting.endTime);
        }
        // This only hides the time rows. They become visible again only through the switch
        // listener.
        if (!remindSetting.noRemind) {
            selectTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a picked start time: it stores the time, saves the whole setting and redraws both
     * rows, since the next-day prefix on the end row depends on the start.
     */
    private TimeSelector.OnTimeSelectListener startTimeListener = new TimeSelector.OnTimeSelectListener() {

        @Override
        public void onTimeSelect(String time) {
            remindSetting.startTime = time;
            AppModel.INSTANCE.getSettingsProxy().setRemindSetting(remindSetting);
            showSetting(remindSetting);
        }
    };

    private TimeSelector.OnTimeSelectListener endTimeListener = new TimeSelector.OnTimeSelectListener() {

        @Override
        public void onTimeSelect(String time) {
            remindSetting.endTime = time;
            AppModel.INSTANCE.getSettingsProxy().setRemindSetting(remindSetting);
            showSetting(remindSetting);
        }
    };
}
