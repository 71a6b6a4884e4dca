/*
 * Settings screen with four toggles that switch calendar features in the shared calendar model.
 * Each toggle starts from the model's current value read in onCreate, and each change is written
 * straight to the model with no separate save step. The four boolean fields hold only that
 * starting state and are not updated when a toggle changes.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.widget.TitleBar;
import com.yy.pomodoro.widget.ToggleSettingItemView;

public class CalendarSettingActivity extends BaseFragmentActivity
{

    private ToggleSettingItemView huangliToggle;

    private ToggleSettingItemView constellationToggle;

    private ToggleSettingItemView weatherToggle;

    private ToggleSettingItemView adsToggle;

    private boolean huangliOn;

    private boolean constellationOn;

    private boolean weatherOn;

    private boolean adsOn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_setting);

        TitleBar calBarTitle = (TitleBar) findViewById(R.id.tb_title);
        calBarTitle.setLeftButton(R.string.back, 0, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // All four values are read before any listener is attached.
        huangliOn = AppModel.INSTANCE.getCalendarModel().isHuangliEnabled();
        constellationOn = AppModel.INSTANCE.getCalendarModel().isConstellationEnabled();
        weatherOn = AppModel.INSTANCE.getCalendarModel().isWeatherEnabled();
        adsOn = AppModel.INSTANCE.getCalendarModel().isAdsEnabled();
        huangliToggle = (ToggleSettingItemView) findViewById(R.id.ts_huangli);
        constellationToggle = (ToggleSettingItemView) findViewById(R.id.ts_constellation);
        weatherToggle = (ToggleSettingItemView) findViewById(R.id.ts_weather);
        adsToggle = (ToggleSettingItemView) findViewById(R.id.ts_ads);
        // setChecked runs before the listeners are set, so the initial values are not written back
        // to the model.
        huangliToggle.setChecked(huangliOn);
        constellationToggle.setChecked(constellationOn);
        weatherToggle.setChecked(weatherOn);
        adsToggle.setChecked(adsOn);
        // Each listener passes the new checked state straight to the matching setter on the
        // calendar model.
        huangliToggle.setOnCheckedListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                AppModel.INSTANCE.getCalendarModel().setHuangliEnabled(isChecked);
            }
        });
        constellationToggle.setOnCheckedListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                AppModel.INSTANCE.getCalendarModel().setConstellationEnabled(isChecked);
            }
        });
        weatherToggle.setOnCheckedListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                AppModel.INSTANCE.getCalendarModel().setWeatherEnabled(isChecked);
            }
        });
        adsToggle.setOnCheckedListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                AppModel.INSTANCE.getCalendarModel().setAdsEnabled(isChecked);
            }
        });

    }
}
