/*
 * Builds the weather settings panel: it inflates the layout, sizes the weather card to the screen,
 * shows the cached city and lets the user open or close an embedded city selector. updateCity
 * stores a chosen city, updates the label and asks the calendar model for fresh weather. Cancel
 * hands control back to the host activity, which must be a WeatherDetailActivity or the cast
 * fails.
 */
package com.yy.pomodoro.activity.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;

import java.util.HashMap;

/**
 * 天气设置
 */
public class WeatherSettingFragment extends BaseFragment {

    ScrollView weatherScrollView;
    TextView cityTextView;
    View cityContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.activity_weather_settings, container, false);
        View view = v.findViewById(R.id.ll_weather);
        LayoutParams layoutParams = view.getLayoutParams();
        // The card fills the screen width less the left margin counted twice, so it keeps that
        // margin on both sides. The cast needs the parent to supply MarginLayoutParams.
        layoutParams.width = ScreenUtils.getScreenWidth(getActivity().getApplicationContext())
                - ((MarginLayoutParams) layoutParams).leftMargin * 2;
        // The height keeps a 274:396 width-to-height ratio, so a width of 548 gives a height of
        // 792.
        layoutParams.height = (int) (layoutParams.width * 396.0 / 274.0);
        view.setLayoutParams(layoutParams);
        v.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((WeatherDetailActivity) getActivity()).showWeatherDetail();
            }
        });
        weatherScrollView = (ScrollView) v.findViewById(R.id.sv_weather_content);
        cityTextView = (TextView) v.findViewById(R.id.tv_city);
        cityContainer = v.findViewById(R.id.fl_select_city);
        // This expects a weather map with a "city" entry to be cached under WEATHER before the
        // view is built.
        HashMap<String, String> weatherData = (HashMap<String, String>) PreferenceStore.get(
                AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.WEATHER,
                new TypeReference<HashMap<String, String>>() {
                });
        cityTextView.setText(weatherData.get("city"));
        v.findViewById(R.id.rl_city).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible selector is hidden. A hidden one is shown and refilled with a new
                // selector fragment each time.
                if (cityContainer.getVisibility() == View.VISIBLE) {
                    cityContainer.setVisibility(View.GONE);
                } else {
                    cityContainer.setVisibility(View.VISIBLE);
                    showCitySelector();
                }
            }
        });
        return v;
    }

    /**
     * Puts a new city selector into the fl_select_city container and scrolls the panel down by a
     * fixed dimension so the selector comes into view.
     */
    final void showCitySelector() {
        SelectWeatherCityFragment selectCityFragment = new SelectWeatherCityFragment();
        // The 50 ms delay gives the container, just made VISIBLE, a layout pass before scrolling.
        // The Handler binds to the calling thread's looper, here the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                weatherScrollView.scrollBy(0, (int) getResources().getDimension(
                        R.dimen.calendar_add_event_select_time_view_height));
            }
        }, 50);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // replace drops any selector already in the container, so reopening it never stacks
        // fragments. An empty tag is used.
        fragmentTransaction.replace(R.id.fl_select_city, selectCityFragment, "");
        fragmentTransaction.commit();
    }

    /**
     * The city is saved under WEATHER_CURCITY, not in the WEATHER map that onCreateView reads.
     * This must run after onCreateView, because cityTextView is assigned there.
     */
    public final void updateCity(String city) {
        PreferenceStore.put(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.WEATHER_CURCITY, city);
        cityTextView.setText(city);
        AppModel.INSTANCE.getCalendarModel().fetchWeather(city, true);
    }
}
