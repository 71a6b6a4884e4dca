/*
 * Shows a detail screen for the weather data cached in PreferenceStore, including current
 * conditions, air quality, wind and a five-day forecast with a temperature line chart.
 * onCreateView binds the views and registers this fragment as the calendar model's weather
 * listener. It then draws whatever is already cached and asks the model to fetch fresh data. When
 * the model calls onWeatherAck, updateWeatherView re-reads the cache and redraws everything, so
 * the cache is the only data path into the views. onDestroyView clears the listener again. The
 * chart width comes from a one-time pre-draw measurement that is shared through the chartWidth
 * field.
 */
package com.yy.pomodoro.activity.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.callback.CalendarListener;
import com.yy.pomodoro.widget.WeatherLineView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 此类功能是进入天气界面或设置界面————当前天天气
 */
public class WeatherDetailFragment extends BaseFragment implements CalendarListener.WeatherListener {

    /**
     * 当前城市
     */
    private TextView cityTitle;
    /**
     * 当前天气
     */
    private TextView weatherStyle;
    /**
     * 空气质量标签（优、良）
     */
    private TextView aqiGoodLabel;

    /**
     * 空气质量标签（污染）
     */
    private TextView aqiPollutedLabel;
    /**
     * 温度
     */
    private TextView temperature;
    /**
     * 最低温度
     */
    private TextView lowTemperature;
    /**
     * 最高温度
     */
    private TextView highTemperature;
    /**
     * 空气质量指数
     */
    private TextView airQuality;
    /**
     * pm指数
     */
    private TextView pm;
    /**
     * 湿度
     */
    private TextView humidity;
    /**
     * 风向
     */
    private TextView windDirection;
    /**
     * 天气图片
     */
    private ImageView weatherPic;

    /**
     * Holds the AQI views. It is made INVISIBLE rather than GONE when the cached AQI is 0, so the
     * layout keeps its space.
     */
    private LinearLayout aqiLayout;

    /**
     * Show the month/day of each forecast row. Only rows two to five have a weekday view, so the
     * first row shows a date with no weekday name.
     */
    private TextView nextDay;
    private TextView next2Day;
    private TextView next3Day;
    private TextView next4Day;
    private TextView next5Day;
    private TextView next2WeekDay;
    private TextView next3WeekDay;
    private TextView next4WeekDay;
    private TextView next5WeekDay;
    /**
     * Each row's forecast description. updateWeatherView writes "-" when the cached description is
     * empty.
     */
    private TextView nextDayDescription;
    private TextView next2DayDescription;
    private TextView next3DayDescription;
    private TextView next4DayDescription;
    private TextView next5DayDescription;

    /**
     * Each row's small condition icon, chosen by getSmallIconRes from the cached icon code.
     */
    private ImageView nextDayIcon;
    private ImageView next2DayIcon;
    private ImageView next3DayIcon;
    private ImageView next4DayIcon;
    private ImageView next5DayIcon;

    /**
     * Shows how long ago the model last updated, in whole minutes.
     */
    private TextView updateTime;

    /**
     * Forecast lows and highs for the five rows, in roughly Celsius. They are cleared and refilled
     * on every updateWeatherView, so each holds exactly five entries afterwards and is handed to
     * the chart.
     */
    private List<Float> dailyMinTemps = new ArrayList<>();
    private List<Float> dailyMaxTemps = new ArrayList<>();
    private final int forecastDays = 7;
    /**
     * Set once the pre-draw listener has pushed the measured width into a chart view. After that
     * the listener stops touching the chart.
     */
    private boolean chartDrawn = false;
    /**
     * Measured width of the forecast detail row. It stays 0 until the first pre-draw pass, so a
     * chart built before layout starts with a 0 margin.
     */
    private int chartWidth = 0;

    /**
     * Holds exactly one WeatherLineView after each update, because updateWeatherView removes all
     * children before adding a new one.
     */
    private LinearLayout chartLayout;
    private LinearLayout forecastDetailLayout;

    /**
     * Sixteen compass points, each 22.5 degrees wide, starting at north and running clockwise.
     * updateWeatherView indexes this array by wind bearing.
     */
    private static String[] windDirections = new String[] { "北风", "东北偏北风",
            "东北风", "东北偏东风", "东风", "东南偏东风", "东南风", "东南偏南风", "南风", "西南偏南风", "西南风",
            "西南偏西风", "西风", "西北偏西风", "西北风", "西北偏北风" };

    /**
     * Created in onCreateView, so posted refreshes run on the thread that created the view, which
     * is Android's main thread.
     */
    Handler handler;

    /**
     * Binds the views and installs the chart sizing and button handlers. It registers the weather
     * listener, shows cached data at once and then asks the model for fresh data, in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null root, so the layout's root layout parameters are not resolved
        // against the container.
        View v = inflater.inflate(R.layout.fragment_weather_detail, null,
                false);
        // Must exist before the listener registration below, because onWeatherAck posts through
        // it.
        handler = new Handler();
        cityTitle = (TextView) v.findViewById(R.id.tv_CityTitle);
        weatherStyle = (TextView) v.findViewById(R.id.tv_weatherStyle);
        aqiLayout = (LinearLayout) v.findViewById(R.id.ll_aqi);
        aqiGoodLabel = (TextView) v.findViewById(R.id.tv_aqiIcon);
        aqiPollutedLabel = (TextView) v.findViewById(R.id.tv_aqiIcon2);
        temperature = (TextView) v.findViewById(R.id.tv_temperature);
        lowTemperature = (TextView) v.findViewById(R.id.tv_lowTemperature);
        highTemperature = (TextView) v.findViewById(R.id.tv_highTemperature);
        airQuality = (TextView) v.findViewById(R.id.tv_airQuality);
        pm = (TextView) v.findViewById(R.id.tv_pm);
        humidity = (TextView) v.findViewById(R.id.tv_humidity);
        windDirection = (TextView) v.findViewById(R.id.tv_windDirection);
        weatherPic = (ImageView) v.findViewById(R.id.iv_weatherPic);
        nextDay = (TextView) v.findViewById(R.id.tv_nextDay);
        next2Day = (TextView) v.findViewById(R.id.tv_next2Day);
        next3Day = (TextView) v.findViewById(R.id.tv_next3Day);
        next4Day = (TextView) v.findViewById(R.id.tv_next4Day);
        next5Day = (TextView) v.findViewById(R.id.tv_next5Day);
        next2WeekDay = (TextView) v.findViewById(R.id.tv_next2WeekDay);
        next3WeekDay = (TextView) v.findViewById(R.id.tv_next3WeekDay);
        next4WeekDay = (TextView) v.findViewById(R.id.tv_next4WeekDay);
        next5WeekDay = (TextView) v.findViewById(R.id.tv_next5WeekDay);
        nextDayDescription = (TextView) v
                .findViewById(R.id.tv_nextDayDescription);
        next2DayDescription = (TextView) v
                .findViewById(R.id.tv_next2DayDescription);
        next3DayDescription = (TextView) v
                .findViewById(R.id.tv_next3DayDescription);
        next4DayDescription = (TextView) v
                .findViewById(R.id.tv_next4DayDescription);
        next5DayDescription = (TextView) v
                .findViewById(R.id.tv_next5DayDescription);
        nextDayIcon = (ImageView) v.findViewById(R.id.iv_nextDayIcon);
        next2DayIcon = (ImageView) v.findViewById(R.id.iv_next2DayIcon);
        next3DayIcon = (ImageView) v.findViewById(R.id.iv_next3DayIcon);
        next4DayIcon = (ImageView) v.findViewById(R.id.iv_next4DayIcon);
        next5DayIcon = (ImageView) v.findViewById(R.id.iv_next5DayIcon);
        updateTime = (TextView) v.findViewById(R.id.tv_updatetime);
        chartLayout = (LinearLayout) v.findViewById(R.id.chart_show);
        forecastDetailLayout = (LinearLayout) v
                .findViewById(R.id.ll_forcastDetail);

        // Waits for the first draw pass, when the forecast row has a measured width, and passes
        // that width to the chart view already added by updateWeatherView.
        forecastDetailLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // If the chart is not there yet, chartDrawn stays false and the check
                        // repeats on the next pre-draw. The listener is never removed, so it runs
                        // on every frame but does nothing after success.
                        if (!chartDrawn) {
                            chartWidth = forecastDetailLayout.getMeasuredWidth();
                            WeatherLineView view = (WeatherLineView) chartLayout
                                    .getChildAt(0);

                            if (view != null) {
                                view.setHorizontalMargin(chartWidth);
                                view.invalidate();
                                chartDrawn = true;
                            }
                        }

                        // Returning true lets the current draw pass proceed.
                        return true;
                    }
                });

        v.findViewById(R.id.iv_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the whole hosting activity, not just this fragment.
                        getActivity().finish();
                    }
                });
        v.findViewById(R.id.iv_set_event).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast means this fragment may only be hosted by
                        // WeatherDetailActivity. Any other host throws ClassCastException on this
                        // click.
                        WeatherSettingFragment f = new WeatherSettingFragment();
                        ((WeatherDetailActivity) getActivity())
                                .replaceFragment(f);
                    }
                });
        // Registered before fetching, so an acknowledgement from the fetch below reaches this
        // fragment.
        AppModel.INSTANCE.getCalendarModel().setWeatherListener(this);
        // Draws the cached data first, so the screen is filled before any new data arrives. With
        // an empty cache the views keep their layout defaults.
        updateWeatherView();
        AppModel.INSTANCE.getCalendarModel().fetchWeather("", false);
        return v;
    }

    /**
     * Clears the listener so later weather acknowledgements no longer reach this fragment's
     * released views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppModel.INSTANCE.getCalendarModel().setWeatherListener((CalendarListener.WeatherListener) null);
    }

    /**
     * Reads the cached weather map and fills every view from it; nothing happens when the cache is
     * empty. Numeric fields such as aqi, temp, windDegree, windSpeed, dt..dt5 and the forecast
     * temperatures must be present and parseable. A missing or malformed value throws
     * NumberFormatException, or NullPointerException for the float fields, partway through the
     * update.
     */
    final void updateWeatherView() {

        // The cache stores the weather as a string-to-string map. Every number below is parsed
        // from its string form.
        HashMap<String, String> weatherInfo = (HashMap<String, String>) PreferenceStore.get(
                AppModel.INSTANCE.getContext(),
                PreferenceStore.CacheKey.WEATHER,
                new TypeReference<HashMap<String, String>>() {
                });

        if (!EmptyCheck.isEmpty(weatherInfo) && weatherInfo != null) {
            cityTitle.setText(weatherInfo.get("city"));
            weatherStyle.setText(weatherInfo.get("description"));

            weatherPic.setBackgroundResource(getBigIconRes(weatherInfo.get("icon")));

            // An AQI of exactly 0 is treated as no reading and hides the AQI block, while the
            // quality label below is still computed (0 falls in the 优 band).
            if (Integer.parseInt(weatherInfo.get("aqi")) == 0) {
                aqiLayout.setVisibility(View.INVISIBLE);
            } else {
                aqiLayout.setVisibility(View.VISIBLE);
            }
            String airQualitys = "";
            // Buckets the AQI into the standard Chinese six levels. For example, 120 falls in
            // 101–150 and gives 轻度污染. A negative value matches no band and leaves the text empty.
            int aqi = Integer.parseInt(weatherInfo.get("aqi"));
            if (aqi >= 0 && aqi <= 50) {
                airQualitys = "优";
            } else if (aqi >= 51 && aqi <= 100) {
                airQualitys = "良";
            } else if (aqi >= 101 && aqi <= 150) {
                airQualitys = "轻度污染";
            } else if (aqi >= 151 && aqi <= 200) {
                airQualitys = "中度污染";
            } else if (aqi >= 201 && aqi <= 300) {
                airQualitys = "重度污染";
            } else if (aqi > 300) {
                airQualitys = "严重污染";
            }
            // Comparing with == works only because airQualitys is always assigned one of these
            // exact literals, which Java interns. An empty result matches no branch and leaves
            // both labels' visibility as it was.
            if (airQualitys == "优") {
                aqiGoodLabel.setTextColor(Color.parseColor("#239772"));
                aqiGoodLabel.setBackgroundResource(R.drawable.label_air_quality_good);
                aqiGoodLabel.setVisibility(View.VISIBLE);
                aqiPollutedLabel.setVisibility(View.GONE);
            } else if (airQualitys == "良") {
                aqiGoodLabel.setTextColor(Color.parseColor("#2A6E7C"));
                aqiGoodLabel.setBackgroundResource(R.drawable.label_air_quality_good);
                aqiGoodLabel.setVisibility(View.VISIBLE);
                aqiPollutedLabel.setVisibility(View.GONE);
            } else if (airQualitys == "轻度污染") {
                aqiPollutedLabel.setText(airQualitys);
                aqiPollutedLabel.setTextColor(Color.parseColor("#FFB400"));
                aqiPollutedLabel.setBackgroundResource(R.drawable.label_air_quality_low);
                aqiPollutedLabel.setVisibility(View.VISIBLE);
                aqiGoodLabel.setVisibility(View.GONE);
            } else if (airQualitys == "中度污染") {
                aqiPollutedLabel.setText(airQualitys);
                aqiPollutedLabel.setTextColor(Color.parseColor("#B56C26"));
                aqiPollutedLabel.setBackgroundResource(R.drawable.label_air_quality_middle);
                aqiPollutedLabel.setVisibility(View.VISIBLE);
                aqiGoodLabel.setVisibility(View.GONE);
            } else if (airQualitys == "重度污染") {
                aqiPollutedLabel.setText(airQualitys);
                aqiPollutedLabel.setTextColor(Color.parseColor("#A43939"));
                aqiPollutedLabel.setBackgroundResource(R.drawable.label_air_quality_high);
                aqiPollutedLabel.setVisibility(View.VISIBLE);
                aqiGoodLabel.setVisibility(View.GONE);
            } else if (airQualitys == "严重污染") {
                aqiPollutedLabel.setText(airQualitys);
                aqiPollutedLabel.setTextColor(Color.parseColor("#620F53"));
                aqiPollutedLabel.setBackgroundResource(R.drawable.label_air_quality_top);
                aqiPollutedLabel.setVisibility(View.VISIBLE);
                aqiGoodLabel.setVisibility(View.GONE);
            }

            // Sets the good label's text for every band, but it is visible only for 优 and 良, so
            // for polluted bands the text is hidden.
            aqiGoodLabel.setText(airQualitys);
            airQuality.setText(weatherInfo.get("aqi"));

            // Cached temperatures are in Kelvin. A value of 0 is taken as missing and kept as 0
            // instead of becoming −273. For example, 293.15 becomes 20.0.
            float temp = Float.parseFloat(weatherInfo.get("temp"));
            temp = temp != 0 ? temp - 273.15f : temp;

            float temp_min = Float.parseFloat(weatherInfo.get("temp_min"));
            temp_min = temp_min != 0 ? temp_min - 273.15f : temp_min;

            float temp_max = Float.parseFloat(weatherInfo.get("temp_max"));
            temp_max = temp_max != 0 ? temp_max - 273.15f : temp_max;

            // The (int) cast truncates toward zero. For example, 25.9 shows "25" and −0.5 shows
            // "0".
            temperature.setText(String.valueOf((int) temp));
            lowTemperature.setText(String.valueOf((int) temp_min));
            highTemperature.setText(String.valueOf((int) temp_max));

            pm.setText(weatherInfo.get("pm25"));
            // Humidity is shown as the cached string plus a percent sign, so "65" becomes "65%".
            humidity.setText(weatherInfo.get("humidity") + "%");
            // Adding 11.25 before dividing by 22.5 centres each sector on its compass point, and %
            // 16 wraps 348.75–360 back to north. For example, 45° gives (56.25/22.5)=2 for 东北风 and
            // 350° gives 16%16=0 for 北风. Speed in m/s picks a Beaufort level, so 4.2 gives "3" and
            // the text "东北风3级". A negative speed gives an empty level and "北风级". A bearing below
            // −11.25 gives a negative index.
            float windDegree = Float.parseFloat(weatherInfo.get("windDegree"));
            // wind speed (m/s) mapped to Beaufort scale level
            windDirection.setText(String.format("%s%s级",
                    windDirections[(int) ((windDegree + 11.25) / 22.5) % 16],
                    Float.parseFloat(weatherInfo.get("windSpeed")) < 0 ? ""
                            : (Float.parseFloat(weatherInfo.get("windSpeed")) >= 0.0 && Float
                                    .parseFloat(weatherInfo.get("windSpeed")) < 0.3 ? "0"
                                    : (Float.parseFloat(weatherInfo
                                            .get("windSpeed")) >= 0.3 && Float
                                            .parseFloat(weatherInfo
                                                    .get("windSpeed")) < 1.6 ? "1"
                                            : (Float.parseFloat(weatherInfo
                                                    .get("windSpeed")) >= 1.6 && Float
                                                    .parseFloat(weatherInfo
                                                            .get("windSpeed")) < 3.4 ? "2"
                                                    : (Float.parseFloat(weatherInfo
                                                            .get("windSpeed")) >= 3.4 && Float
                                                            .parseFloat(weatherInfo
                                                                    .get("windSpeed")) < 5.5 ? "3"
                                                            : (Float.parseFloat(weatherInfo
                                                                    .get("windSpeed")) >= 5.5 && Float
                                                                    .parseFloat(weatherInfo
                                                                            .get("windSpeed")) < 8.0 ? "4"
                                                                    : (Float.parseFloat(weatherInfo
                                                                            .get("windSpeed")) >= 8.0 && Float
                                                                            .parseFloat(weatherInfo
                                                                                    .get("windSpeed")) < 10.8 ? "5"
                                                                            : (Float.parseFloat(weatherInfo
                                                                                    .get("windSpeed")) >= 10.8 && Float
                                                                                    .parseFloat(weatherInfo
                                                                                            .get("windSpeed")) < 13.9 ? "6"
                                                                                    : (Float.parseFloat(weatherInfo
                                                                                            .get("windSpeed")) >= 13.9 && Float
                                                                                            .parseFloat(weatherInfo
                                                                                                    .get("windSpeed")) < 17.2 ? "7"
                                                                                            : (Float.parseFloat(weatherInfo
                                                                                                    .get("windSpeed")) >= 17.2 && Float
                                                                                                    .parseFloat(weatherInfo
                                                                                                            .get("windSpeed")) < 20.8 ? "8"
                                                                                                    : (Float.parseFloat(weatherInfo
                                                                                                            .get("windSpeed")) >= 20.8 && Float
                                                                                                            .parseFloat(weatherInfo
                                                                                                                    .get("windSpeed")) < 24.5 ? "9"
                                                                                                            : (Float.parseFloat(weatherInfo
                                                                                                                    .get("windSpeed")) >= 24.5 && Float
                                                                                                                    .parseFloat(weatherInfo
                                                                                                                            .get("windSpeed")) < 28.5 ? "10"
                                                                                                                    : (Float.parseFloat(weatherInfo
                                                                                                                            .get("windSpeed")) >= 28.5 && Float
                                                                                                                            .parseFloat(weatherInfo
                                                                                                                                    .get("windSpeed")) < 32.7 ? "11"
                                                                                                                            : (Float.parseFloat(weatherInfo
                                                                                                                                    .get("windSpeed")) >= 32.7 ? "12"
                                                                                                                                    : "")))))))))))))));
            // One Calendar instance is reused for all five dates. The dt fields are Unix seconds
            // and are multiplied by 1000L to get milliseconds, with the long literal keeping the
            // product in long range.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(weatherInfo.get("dt")) * 1000L);
            // Calendar.MONTH is zero-based, so 1 is added. For example, a timestamp in March 5
            // shows "3/5".
            nextDay.setText(String.format("%d/%d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));
            // An empty or missing description shows "-" instead of a blank cell.
            nextDayDescription.setText(EmptyCheck.isEmpty(weatherInfo.get("nextDayDescription")) ? "-"
                    : weatherInfo.get("nextDayDescription"));
            nextDayIcon.setBackgroundResource(getSmallIconRes(weatherInfo.get("nextDayIcon")));

            calendar.setTimeInMillis(Long.parseLong(weatherInfo.get("dt2")) * 1000L);
            next2Day.setText(String.format("%d/%d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));
            // getWeekdayName maps the Calendar DAY_OF_WEEK value, so a Sunday date shows 周日.
            next2WeekDay.setText(getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
            next2DayDescription.setText(EmptyCheck.isEmpty(weatherInfo.get("next2DayDescription")) ? "-"
                    : weatherInfo.get("next2DayDescription"));
            next2DayIcon.setBackgroundResource(getSmallIconRes(weatherInfo.get("next2DayIcon")));

            calendar.setTimeInMillis(Long.parseLong(weatherInfo.get("dt3")) * 1000L);
            next3Day.setText(String.format("%d/%d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));
            next3WeekDay.setText(getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
            next3DayDescription.setText(EmptyCheck.isEmpty(weatherInfo.get("next3DayDescription")) ? "-"
                    : weatherInfo.get("next3DayDescription"));
            next3DayIcon.setBackgroundResource(getSmallIconRes(weatherInfo.get("next3DayIcon")));

            calendar.setTimeInMillis(Long.parseLong(weatherInfo.get("dt4")) * 1000L);
            next4Day.setText(String.format("%d/%d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));
            next4WeekDay.setText(getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
            next4DayDescription.setText(EmptyCheck.isEmpty(weatherInfo.get("next4DayDescription")) ? "-"
                            : weatherInfo.get("next4DayDescription"));
            next4DayIcon.setBackgroundResource(getSmallIconRes(weatherInfo.get("next4DayIcon")));

            calendar.setTimeInMillis(Long.parseLong(weatherInfo.get("dt5")) * 1000L);
            next5Day.setText(String.format("%d/%d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));
            next5WeekDay.setText(getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
            next5DayDescription.setText(EmptyCheck.isEmpty(weatherInfo.get("next5DayDescription")) ? "-"
                    : weatherInfo.get("next5DayDescription"));
            next5DayIcon.setBackgroundResource(getSmallIconRes(weatherInfo.get("next5DayIcon")));

            // Both lists are cleared first, so repeated updates replace the five points instead of
            // appending more.
            dailyMaxTemps.clear();
            dailyMinTemps.clear();
            // Forecast temperatures subtract a whole 273 rather than 273.15, and a value of 0
            // stays 0 as missing. For example, 288 becomes 15.0. List order is day one to day
            // five, matching the rows above.
            dailyMinTemps
                    .add(Float.parseFloat(weatherInfo.get("nextDayTemp_min")) == 0 ? 0
                            : (Float.parseFloat(weatherInfo
                                    .get("nextDayTemp_min")) - 273));
            dailyMinTemps
                    .add(Float.parseFloat(weatherInfo.get("next2DayTemp_min")) == 0 ? 0
                            : (Float.parseFloat(weatherInfo
                                    .get("next2DayTemp_min")) - 273));
            dailyMinTemps
                    .add(Float.parseFloat(weatherInfo.get("next3DayTemp_min")) == 0 ? 0
                            : (Float.parseFloat(weatherInfo
                                    .get("next3DayTemp_min")) - 273));
            dailyMinTemps
                    .add(Float.parseFloat(weatherInfo.get("next4DayTemp_min")) == 0 ? 0
                            : (Float.parseFloat(weatherInfo
                                    .get("next4DayTemp_min")) - 273));
            dailyMinTemps
                    .add(Float.parseFloat(weatherInfo.get("next5DayTemp_min")) == 0 ? 0
                            : (Float.parseFloat(weatherInfo
                                    .get("next5DayTemp_min")) - 273));
            dailyMaxTemps
                    .add(Float.parseFloat(weatherInfo.get("nextDayTemp_max")) == 0 ? 0
                            : (Float.parseFloat(weatherInfo
                                    .get("nextDayTemp_max")) - 273));
            dailyMaxTemps
                    .add(Float.parseFloat(weatherInfo.get("next2DayTemp_max")) == 0 ? 0
                            : (Float.parseFloat(weatherInfo
                                    .get("next2DayTemp_max")) - 273));
            dailyMaxTemps
                    .add(Float.parseFloat(weatherInfo.get("next3DayTemp_max")) == 0 ? 0
                            : (Float.parseFloat(weatherInfo
                                    .get("next3DayTemp_max")) - 273));
            dailyMaxTemps
                    .add(Float.parseFloat(weatherInfo.get("next4DayTemp_max")) == 0 ? 0
                            : (Float.parseFloat(weatherInfo
                                    .get("next4DayTemp_max")) - 273));
            dailyMaxTemps
                    .add(Float.parseFloat(weatherInfo.get("next5DayTemp_max")) == 0 ? 0
                            : (Float.parseFloat(weatherInfo
                                    .get("next5DayTemp_max")) - 273));

            // The old chart is discarded and a fresh one is built each update, so the chart always
            // reflects the current lists.
            chartLayout.removeAllViews();
            WeatherLineView weatherView = new WeatherLineView(
                    AppModel.INSTANCE.getContext());
            // Minimum size values are passed to View.setMinimumHeight/Width, which take pixels.
            weatherView.setMinimumHeight(270);
            weatherView.setMinimumWidth(300);
            // Uses the width measured by the pre-draw listener if it has run. On the first call
            // before layout this is 0, and the listener fixes it once the row is measured.
            weatherView.setHorizontalMargin(chartWidth);
            weatherView.setTemperatures(dailyMaxTemps, dailyMinTemps);
            weatherView.invalidate();
            chartLayout.addView(weatherView);

            // Elapsed time from the model is converted to whole minutes by integer division, so
            // anything under one minute gives 0.
            Integer minutes = (int) (AppModel.INSTANCE.getCalendarModel().getElapsedMillis() / DateUtils.MILLIS_PER_MINUTE);
            // Zero or a negative value reads as "just updated"; otherwise the text shows the
            // minute count, such as 2 minutes giving "2分钟前更新".
            if (minutes <= 0) {
                updateTime.setText("刚刚更新");
            } else {
                String updateMessage = String.format("%d分钟前更新", minutes);
                updateTime.setText(updateMessage);
            }
        }
    }

    /**
     * Maps a weather icon code to a small drawable. The first contains() match in the listed order
     * wins. Null, empty or unlisted codes fall back to sun_small; for example, "50n" matches
     * nothing and gives the sun icon.
     */
    private static int getSmallIconRes(String iconCode){
        int resId = R.drawable.sun_small;
        if (!EmptyCheck.isEmpty(iconCode)) {
            if (iconCode.contains("01d")) {
                resId = R.drawable.sun_small;
            } else if (iconCode.contains("02d")) {
                resId = R.drawable.cloud_sun_small;
            } else if (iconCode.contains("03d")) {
                resId = R.drawable.cloud_small;
            } else if (iconCode.contains("04d")) {
                resId = R.drawable.cloud_double_small;
            } else if (iconCode.contains("09d")) {
                resId = R.drawable.rain_small;
            } else if (iconCode.contains("10d")) {
                resId = R.drawable.rain_sun_small;
            } else if (iconCode.contains("11d")) {
                resId = R.drawable.thunder_small;
            } else if (iconCode.contains("13d")) {
                resId = R.drawable.snow_small;
            } else if (iconCode.contains("50d")) {
                resId = R.drawable.fog_small;
            } else if (iconCode.contains("01n")) {
                resId = R.drawable.moon_night_small;
            } else if (iconCode.contains("02n")) {
                resId = R.drawable.cloud_night_small;
            } else if (iconCode.contains("03n")) {
                resId = R.drawable.cloud_night_small;
            } else if (iconCode.contains("04n")) {
                resId = R.drawable.cloud_night_small;
            } else if (iconCode.contains("09n")) {
                resId = R.drawable.rain_night_small;
            } else if (iconCode.contains("10n")) {
                resId = R.drawable.rain_night_small;
            } else if (iconCode.contains("11n")) {
                resId = R.drawable.rain_night_small;
            } else if (iconCode.contains("13n")) {
                resId = R.drawable.rain_night_small;
            }
        }
        return resId;
    }

    /**
     * Same code table as getSmallIconRes but returns the large drawables for the main weather
     * picture. Null, empty or unlisted codes fall back to sun.
     */
    private static int getBigIconRes(String iconCode){
        int resId = R.drawable.sun;
        if (!EmptyCheck.isEmpty(iconCode)) {
            if (iconCode.contains("01d")) {
                resId = R.drawable.sun;
            } else if (iconCode.contains("02d")) {
                resId = R.drawable.cloud_sun;
            } else if (iconCode.contains("03d")) {
                resId = R.drawable.cloud;
            } else if (iconCode.contains("04d")) {
                resId = R.drawable.cloud_double;
            } else if (iconCode.contains("09d")) {
                resId = R.drawable.rain;
            } else if (iconCode.contains("10d")) {
                resId = R.drawable.rain_sun;
            } else if (iconCode.contains("11d")) {
                resId = R.drawable.thunder;
            } else if (iconCode.contains("13d")) {
                resId = R.drawable.snow;
            } else if (iconCode.contains("50d")) {
                resId = R.drawable.fog;
            } else if (iconCode.contains("01n")) {
                resId = R.drawable.moon_night;
            } else if (iconCode.contains("02n")) {
                resId = R.drawable.cloud_night;
            } else if (iconCode.contains("03n")) {
                resId = R.drawable.cloud_night;
            } else if (iconCode.contains("04n")) {
                resId = R.drawable.cloud_night;
            } else if (iconCode.contains("09n")) {
                resId = R.drawable.rain_night;
            } else if (iconCode.contains("10n")) {
                resId = R.drawable.rain_night;
            } else if (iconCode.contains("11n")) {
                resId = R.drawable.rain_night;
            } else if (iconCode.contains("13n")) {
                resId = R.drawable.rain_night;
            }
        }
        return resId;
    }

    /**
     * Turns a Calendar DAY_OF_WEEK constant (1 = Sunday … 7 = Saturday) into a short Chinese
     * weekday. Any other value returns "-".
     */
    private static String getWeekdayName(int weekDay) {
        String name = "-";
        switch (weekDay) {
            case Calendar.SUNDAY:
                name = "周日";
                break;
            case Calendar.MONDAY:
                name = "周一";
                break;
            case Calendar.TUESDAY:
                name = "周二";
                break;
            case Calendar.WEDNESDAY:
                name = "周三";
                break;
            case Calendar.THURSDAY:
                name = "周四";
                break;
            case Calendar.FRIDAY:
                name = "周五";
                break;
            case Calendar.SATURDAY:
                name = "周六";
                break;
        }
        return name;
    }



    /**
     * Called by the calendar model when weather data has been stored. It refreshes from the cache,
     * not from any argument.
     */
    @Override
    public void onWeatherAck() {
        // The 100 ms delay and the handler defer the redraw to the main thread's queue. The view
        // is then rebuilt from whatever is in the cache when the runnable runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateWeatherView();
            }
        }, 100);
    }

}
