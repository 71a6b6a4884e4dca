/*
 * Shows weather fragments in one container whose size comes from the screen width, starting with
 * WeatherDetailFragment. City choices from SelectWeatherCityFragment are passed on only when the
 * current fragment is a WeatherSettingFragment. Every fragment swap records currentFragment before
 * it commits, and onWeatherCitySelect reads that field. The back key closes the activity with no
 * transition animation.
 */
package com.yy.pomodoro.activity.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;

public class WeatherDetailActivity extends BaseFragmentActivity implements
        SelectWeatherCityFragment.OnWeatherCitySelectListener {

    Fragment currentFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_weather_detail);

        View contentView = findViewById(R.id.fl_content);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // The width is the screen width minus the left margin taken on both sides. The height
        // keeps a 274:396 ratio, so a width of 548 px gives 548 * 396 / 274 = 792 px.
        params.width = ScreenUtils.getScreenWidth(WeatherDetailActivity.this.getApplicationContext())
                - ((ViewGroup.MarginLayoutParams) params).leftMargin * 2;
        params.height = (int) (params.width * 396.0 / 274.0);
        contentView.setLayoutParams(params);

        showWeatherDetail();
    }

    final void replaceFragment(Fragment f) {
        currentFragment = f;
        FragmentTransaction transact = getSupportFragmentManager().beginTransaction();
        transact.replace(R.id.fl_content, f, "");
        transact.commit();
    }

    final void showWeatherDetail() {
        Fragment f = new WeatherDetailFragment();
        // The fragment gets an empty argument bundle.
        Bundle b = new Bundle();
        f.setArguments(b);

        currentFragment = f;
        FragmentTransaction transact = getSupportFragmentManager().beginTransaction();
        transact.replace(R.id.fl_content, f, "");
        transact.commit();
    }

    @Override
    public void onWeatherCitySelect(String city) {
        // City updates are dropped while any other fragment is showing.
        if (currentFragment instanceof WeatherSettingFragment) {
            ((WeatherSettingFragment) currentFragment).updateCity(city);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key goes through onBackPressed, which finishes the activity. The
        // super call still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back always closes the whole activity, whichever fragment is showing.
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // 取消切换效果
        overridePendingTransition(0, 0);
    }
}
