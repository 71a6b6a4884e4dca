/*
 * Lets the user pick the home page from three items, stored through the settings proxy as 0 for
 * the calendar, 1 for home and 2 for the habit screen. A click writes the chosen value, and
 * updateSelection then reads it back, so the checkmark always reflects what is stored. The initial
 * selection is drawn the same way at the end of onCreate.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.View;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.widget.SettingItemView;
import com.yy.pomodoro.widget.TitleBar;

/**
 * 主页设定界面
 */
public class HomeSettingActivity extends BaseFragmentActivity {
    private SettingItemView homeItem,calendarItem,habitItem;
    /**
     * Caches the value updateSelection last read from the settings proxy.
     */
    private int selectedMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_setting);

        selectedMode = AppModel.INSTANCE.getSettingsProxy().getHomePage();

        homeItem=(SettingItemView) findViewById(R.id.si_home);
        calendarItem=(SettingItemView) findViewById(R.id.si_calendar);
        habitItem=(SettingItemView) findViewById(R.id.si_habit);

        //title初始化
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftButton(R.string.back, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item ids map to stored values: calendar 0, home 1, habit 2.
                switch (view.getId()){

                    case R.id.si_calendar:
                        AppModel.INSTANCE.getSettingsProxy().setHomePage(0);
                        break;
                    case R.id.si_home:
                        AppModel.INSTANCE.getSettingsProxy().setHomePage(1);
                        break;
                    case R.id.si_habit:
                        AppModel.INSTANCE.getSettingsProxy().setHomePage(2);
                        break;
                }
                updateSelection();
            }
        };

        homeItem.setOnClickListener(clickListener);
        calendarItem.setOnClickListener(clickListener);
        habitItem.setOnClickListener(clickListener);

        updateSelection();
    }

    final void updateSelection(){
        // The value is re-read from the proxy rather than taken from the click, so the marks
        // follow the stored value.
        selectedMode = AppModel.INSTANCE.getSettingsProxy().getHomePage();

        // Every icon is cleared first, then only the chosen one is shown. A stored value outside 0
        // to 2 leaves no item marked.
        homeItem.setIconVisible(false);
        calendarItem.setIconVisible(false);
        habitItem.setIconVisible(false);

        switch (selectedMode){

            case 0:
                calendarItem.setIconVisible(true);
                break;
            case 1:
                homeItem.setIconVisible(true);
                break;
            case 2:
                habitItem.setIconVisible(true);
                break;
        }
    }
}
