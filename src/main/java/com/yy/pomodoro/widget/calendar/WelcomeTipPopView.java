/*
 * Shows a scrolling list of daily tips (calendar events, weather, a constellation reading, a
 * Huangli good/bad line and ads) and opens a detail screen or dialog when a row is tapped. Callers
 * feed each kind through its own setter. Every setter edits one shared items list in place, drops
 * the old rows of that kind, sorts by type with itemComparator and passes the list to TipAdapter.
 * TipAdapter.setItems runs through App.runOnUiThread: it swaps in the rows, adds a placeholder row
 * when there are none, and resizes this view to fit them up to a cap. Taps arrive either through
 * the list's item click listener or through VerticalDragLayout's onClick, and the two handle row
 * types differently.
 */
package com.yy.pomodoro.widget.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.App;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.DateUtil;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.activity.calendar.EventDetailActivity;
import com.yy.pomodoro.activity.calendar.HuangliDetailActivity;
import com.yy.pomodoro.activity.calendar.WeatherDetailActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.CalendarListener;
import com.yy.pomodoro.appmodel.domain.CalendarAds;
import com.yy.pomodoro.appmodel.domain.Constellation;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.appmodel.domain.Weather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Before a constellation row is tapped, setActivity must have been called, because that click
 * hands the stored activity to the dialog controller; the other rows use the view's own context.
 */
public class WelcomeTipPopView extends ListView implements VerticalDragLayout.OnItemTapListener {

    /**
     * Kept outside the 1–5 range of TipItem types so the placeholder never collides with a real
     * tip; as a final int with a constant initializer it is also legal as a switch case label in
     * the adapter.
     */
    private final int emptyItemType = 1024;

    /**
     * Shared row list. Each setter edits it in place and hands this same instance to the adapter,
     * which may append the placeholder to it, so every setter first strips placeholders along with
     * its own type and any null.
     */
    List<TipItem> items = new ArrayList<TipItem>();

    public WelcomeTipPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The overscroll methods exist only from API level 9, so older devices skip them;
        // transparent header and footer drawables keep anything from being drawn past the list
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(OVER_SCROLL_NEVER);
            setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
            setOverscrollHeader(new ColorDrawable(Color.TRANSPARENT));
        }

        // Row height, height cap and background padding are read once here and feed the height
        // calculation in TipAdapter.setItems.
        childHeight = (int) context.getResources().getDimension(R.dimen.event_child_height);
        maxHeight = (int) context.getResources().getDimension(R.dimen.sheep_dialog_max_height);
        backgroundHeight = (int) context.getResources().getDimension(R.dimen.sheep_dialog_background_height);

        this.setVerticalScrollBarEnabled(false);
        // adapter is declared further down, but field initializers run before the constructor
        // body, so it is already built when this line runs.
        this.setAdapter(adapter);
        this.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into the adapter's rows; the placeholder row has no
                // case below, so tapping it does nothing.
                TipItem item = adapter.getItem(position);
                if (item != null) {
                    switch (item.type) {
                        case TipItem.ITEM_EVENT://闹钟
                            EventInfo info = (EventInfo) item.payload;
                            // An event whose EventInfo.type is 3 opens an ad-event dialog instead
                            // of the detail screen, and only when the context is a
                            // BaseFragmentActivity; otherwise that tap is dropped.
                            if (info.type == 3) {
                                AdsEventDialog.AdsEventArgs adsEventArgs = new AdsEventDialog.AdsEventArgs();
                                adsEventArgs.setEventInfo(info);
                                if (getContext() instanceof BaseFragmentActivity) {
                                    AppModel.INSTANCE.getTaskDialogController().showDialog((BaseFragmentActivity) (getContext()), adsEventArgs.createDialog());
                                }
                            } else {
                                Intent intent = new Intent(context, EventDetailActivity.class);
                                intent.putExtra("event_info", info);
                                context.startActivity(intent);
                            }
                            break;
                        case TipItem.ITEM_HUANGLI://黄历
                            Intent intent = new Intent(context, HuangliDetailActivity.class);
                            intent.putExtra("huangli", (Huangli) item.payload);
                            context.startActivity(intent);
                            break;
                        case TipItem.ITEM_ADS:
                            //广告
                            MiStatInterface.recordCountEvent("show_ads_click", "show_ads_click");
                            CalendarAdsDialog.CalendarAdsArgs adsArgs = new CalendarAdsDialog.CalendarAdsArgs();
                            adsArgs.setAds((CalendarAds) item.payload);
                            if (getContext() instanceof BaseFragmentActivity) {
                                AppModel.INSTANCE.getTaskDialogController().showDialog((BaseFragmentActivity) (getContext()), adsArgs.createDialog());
                            }
                            break;
                        case TipItem.ITEM_CONSTELLATION:
                            ConstellationDialog.Builder builder = new ConstellationDialog.Builder();
                            builder.setConstellation((Constellation) item.payload);
                            // Uses the activity stored by setActivity rather than getContext(); if
                            // setActivity was never called, null is passed here.
                            AppModel.INSTANCE.getTaskDialogController().showDialog(activity,builder.create());
                            break;
                        case TipItem.ITEM_WEATHER:
                            // The weather detail screen gets no extras from this row.
                            intent = new Intent(WelcomeTipPopView.this.getContext(), WeatherDetailActivity.class);
                            getContext().startActivity(intent);
                            break;
                    }
                }
            }
        });
    }

    private TipAdapter adapter = new TipAdapter();
    private int childHeight;
    private int maxHeight;
    private int backgroundHeight;

    /**
     * Ranks rows by type alone: events first, then weather, constellation and Huangli, with ads
     * last. Equal types compare as 0, and Collections.sort is stable, so rows of one type keep the
     * order they were added in. For example [ads, Huangli, event, weather] sorts to [event,
     * weather, Huangli, ads]. The placeholder is removed before every sort, so it never reaches
     * this comparator.
     */
    private Comparator<TipItem> itemComparator = new Comparator<TipItem>() {
        @Override
        public int compare(TipItem lhs, TipItem rhs) {
            if (lhs.type == rhs.type) {
                return 0;
            }
            if (lhs.type == TipItem.ITEM_EVENT) {
                return -1;
            }
            if (lhs.type == TipItem.ITEM_WEATHER && rhs.type != TipItem.ITEM_EVENT) {
                return -1;
            }
            if (lhs.type == TipItem.ITEM_CONSTELLATION && rhs.type != TipItem.ITEM_EVENT && rhs.type != TipItem.ITEM_WEATHER) {
                return -1;
            }
            if (lhs.type == TipItem.ITEM_HUANGLI && rhs.type != TipItem.ITEM_EVENT && rhs.type != TipItem.ITEM_WEATHER && rhs.type != TipItem.ITEM_CONSTELLATION) {
                return -1;
            }
            return 1;
        }
    };

    /**
     * Adapter over the shared tip list; every setter ends in its setItems, which also resizes this
     * view to fit the rows.
     */
    private final class TipAdapter extends BaseListAdapter<TipItem> {
        @Override
        public void setItems(final List<TipItem> objects) {

            // The row swap and the layout change are posted through App.runOnUiThread because
            // adapter data and layout params must only change on the UI thread.
            App.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty list gets a single placeholder row holding the welcome_tip_empty
                    // string, added to the caller's list itself; the next setter call removes it
                    // again.
                    if (EmptyCheck.isEmpty(objects)) {
                        objects.add(new TipItem(emptyItemType, getContext().getString(R.string.welcome_tip_empty)));
                    }
                    TipAdapter.super.setItems(objects);
                    ViewGroup.LayoutParams params = WelcomeTipPopView.this.getLayoutParams();
                    // Height is rows times childHeight, capped at maxHeight, plus
                    // backgroundHeight. With childHeight 60, maxHeight 300 and backgroundHeight
                    // 20, three rows give 180 + 20 = 200 and seven rows give 300 + 20 = 320, with
                    // the rest reached by scrolling. The placeholder counts as one row.
                    int requireHeight = objects.size() * childHeight;
                    params.height = (requireHeight > maxHeight ? maxHeight : requireHeight) + backgroundHeight;
                    setLayoutParams(params);
                }
            });
        }

        /**
         * Counts rows in the view's shared items list, stopping at the first null and counting
         * only the five tip types and the placeholder. getView compares each position with this
         * count minus one to find the last row and hide its divider.
         */
        public int countItems() {
            int count = 0;
            for (TipItem item : items) {
                if (item == null) {
                    break;
                }
                switch (item.type) {
                    case TipItem.ITEM_EVENT:
                    case TipItem.ITEM_HUANGLI:
                    case TipItem.ITEM_ADS:
                    case TipItem.ITEM_CONSTELLATION:
                    case TipItem.ITEM_WEATHER:
                    case emptyItemType:
                        count++;
                        break;
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null row gets a freshly inflated Huangli layout with its clock area hidden and no
            // data bound, and is returned before any type handling.
            if (getItem(position) == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_huangli, null);
                convertView.findViewById(R.id.ll_clock).setVisibility(INVISIBLE);
                return convertView;
            }
            final Object object = getItem(position).payload;
            switch (getItem(position).type) {
                case TipItem.ITEM_EVENT:
                    // A recycled view is reused only when it is already the right kind, otherwise
                    // a new row is built. Event rows check the class; the other types check for a
                    // child id that only their own tip layout has.
                    if (convertView == null || !(convertView instanceof ScheduleRemindView)) {
                        convertView = new ScheduleRemindView(getContext());
                    }
                    ScheduleRemindView childView = (ScheduleRemindView) convertView;
                    // The row is disabled and its clock area removed from the layout, so it shows
                    // only the bound event summary.
                    childView.setEnabled(false);
                    //consider clock invisible
                    childView.findViewById(R.id.ll_clock).setVisibility(View.GONE);
                    childView.bindEvent((EventInfo) object);
                    LinearLayout eventDes = (LinearLayout)convertView.findViewById(R.id.ll_event_des);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)eventDes.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    eventDes.setLayoutParams(params);
                    // Only the last row hides its divider and every other row turns it back on,
                    // which matters when a recycled view was last bound as the final row.
                    if (position == adapter.countItems() - 1) {
                        convertView.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
                    } else {
                        convertView.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);
                    }
                    break;
                case TipItem.ITEM_HUANGLI:
                    //黄历
                    if (convertView == null || convertView.findViewById(R.id.tv_bad) == null) {
                        // inflate from tip layout
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_huangli_tip, null);
                    }
                    if (object instanceof Huangli) {
                        TextView tvGood = (TextView) convertView.findViewById(R.id.tv_good);
                        TextView tvBad = (TextView) convertView.findViewById(R.id.tv_bad);
                        boolean hasGood = !EmptyCheck.isEmpty(((Huangli) object).good);
                        boolean hasBad = !EmptyCheck.isEmpty(((Huangli) object).bad);

                        // When both the good and bad text are empty the whole row view is hidden,
                        // and its divider is left as it was.
                        if (!hasBad && !hasGood) {
                            convertView.setVisibility(GONE);
                        } else {
                            convertView.setVisibility(VISIBLE);
                            // Null fields become empty strings, so a line with no items still
                            // shows its prefix character.
                            String good = "";
                            if (((Huangli) object).good != null) {
                                good = ((Huangli) object).good;
                            }
                            String bad = "";
                            if (((Huangli) object).bad != null) {
                                bad = ((Huangli) object).bad;
                            }
                            //good
                            String goodText = "宜  " + good;
                            String badText = "忌  " + bad;

                            // Only the first character, the prefix, is colored: orange for the
                            // good line and grey for the bad one. The listed items keep the
                            // TextView's own color.
                            SpannableString goodString = new SpannableString(goodText);
                            goodString.setSpan(goodSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            SpannableString badString = new SpannableString(badText);
                            badString.setSpan(badSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            tvGood.setText(goodString);
                            tvBad.setText(badString);
                            if (position == adapter.countItems() - 1) {
                                convertView.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
                            } else {
                                convertView.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case TipItem.ITEM_ADS:
                    //广告
                    if (convertView == null || convertView.findViewById(R.id.tv_ads_title) == null) {
                        // inflate from tip layout
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ads_item_tip, null);
                    }
                    if (object instanceof CalendarAds) {
                        final CalendarAds calendarAds = (CalendarAds) object;
                         TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_ads_title);
                         TextView subTitle = (TextView) convertView.findViewById(R.id.tv_ads_sub_title);
                         TextView btnRemind = (TextView) convertView.findViewById(R.id.btn_remind);
                        LinearLayout adsEventDes = (LinearLayout)convertView.findViewById(R.id.ll_event_des);
                        RelativeLayout.LayoutParams adsParams = (RelativeLayout.LayoutParams)adsEventDes.getLayoutParams();
                        adsParams.setMargins(0, 0, 0, 0);
                        adsEventDes.setLayoutParams(adsParams);
                        // A new listener is set on every bind, so a recycled row never saves the
                        // ad it showed before.
                        btnRemind.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without a login the tap only calls IntentNavigator.openWxEntry,
                                // and only when the context is an Activity; in neither case is the
                                // ad saved.
                                if (!AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
                                    if (getContext() instanceof Activity) {
                                        IntentNavigator.openWxEntry(getContext());
                                    }
                                    return;
                                }
                                MiStatInterface.recordCountEvent("ads_remind_click", "ads_remind_click");
                                // Saving is handed to the AdsListener observer that
                                // NotificationCenter returns, with the ad captured at bind time.
                                NotificationCenter.INSTANCE.getObserver(CalendarListener.AdsListener.class).saveAsEventInfo(calendarAds);
                            }
                        });
                        tvTitle.setText(calendarAds.title);
                        subTitle.setText(calendarAds.subTitle);
                    }
                    // Ad rows update their divider even when the payload is not a CalendarAds.
                    if (position == adapter.countItems() - 1) {
                        convertView.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
                    } else {
                        convertView.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);
                    }
                    break;
                case TipItem.ITEM_CONSTELLATION:
                    //星座
                    if (convertView == null || convertView.findViewById(R.id.cs_star) == null) {
                        // inflate from tip layout
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_constellation_item_tip, null);
                    }
                    if (object instanceof Constellation) {
                        Constellation constellation = (Constellation) object;
                         ConstellationStarView csStar = (ConstellationStarView) convertView.findViewById(R.id.cs_star);
                         TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
                         TextView tvLuck_num = (TextView) convertView.findViewById(R.id.tv_luck_num);
                         TextView tvLuck_color = (TextView) convertView.findViewById(R.id.tv_luck_color);
                        // Concatenating number with an empty string turns it into text, so setText
                        // never takes its int overload, which would read the value as a resource
                        // id.
                        csStar.setScore(constellation.total);
                        tvName.setText(constellation.name);
                        tvLuck_num.setText(constellation.number + "");
                        tvLuck_color.setText(constellation.color);
                    }
                    if (position == adapter.countItems() - 1) {
                        convertView.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
                    } else {
                        convertView.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);
                    }
                    break;
                case TipItem.ITEM_WEATHER:
                    if (convertView == null || convertView.findViewById(R.id.iv_toDayIcon) == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_weather_tip, null);
                    }
                    ImageView toDayIcon = (ImageView) convertView.findViewById(R.id.iv_toDayIcon);
                    TextView tvMinTempe = (TextView) convertView.findViewById(R.id.tv_min_temp);
                    TextView tvMaxTempe = (TextView) convertView.findViewById(R.id.tv_max_temp);
                    TextView tvCity = (TextView) convertView.findViewById(R.id.tv_city);
                    TextView tvAqi = (TextView) convertView.findViewById(R.id.tv_aqi);
                    TextView tvTomorrow = (TextView) convertView.findViewById(R.id.tv_description);
                    TextView tvAqiIcon = (TextView) convertView.findViewById(R.id.tv_aqi_icon);
                    // Temperatures arrive as strings in kelvin and are shown in whole degrees
                    // Celsius, and a value of exactly 0 is shown as 0. For example 300.15 gives
                    // 27.0, shown as 27, while 272.65 gives -0.5, which the int cast truncates
                    // toward zero to 0. Float.parseFloat throws on a null or non-numeric string,
                    // so both fields must hold numbers.
                    double maxTemp;
                    if (Float.parseFloat(((Weather) object).maxTemp) == 0) {
                        maxTemp = 0;
                    } else {
                        maxTemp = Float.parseFloat(((Weather) object).maxTemp) - 273.15f;
                    }
                    double minTemp;
                    if (Float.parseFloat(((Weather) object).minTemp) == 0) {
                        minTemp = 0;
                    } else {
                        minTemp = Float.parseFloat(((Weather) object).minTemp) - 273.15f;
                    }
                    tvMaxTempe.setText(String.valueOf((int) maxTemp));
                    tvMinTempe.setText(String.valueOf((int) minTemp));
                    tvCity.setText(((Weather) object).city);
                    // The raw aqi text is always set here but is visible only when no level label
                    // is computed below.
                    tvAqi.setText(((Weather) object).aqi);
                    tvTomorrow.setText(((Weather) object).nextDayDescription);
                    //today icon
                    String toDayicon = ((Weather) object).icon;
                    int resId = R.drawable.sun_small;
                    if (!EmptyCheck.isEmpty(toDayicon)) {
                        if (!toDayicon.contains("01d")) {
                            if (toDayicon.contains("02d")) {
                                resId = R.drawable.cloud_sun_small;
                            } else if (toDayicon.contains("03d")) {
                                resId = R.drawable.cloud_small;
                            } else if (toDayicon.contains("04d")) {
                                resId = R.drawable.cloud_double_small;
                            } else if (toDayicon.contains("09d")) {
                                resId = R.drawable.rain_small;
                            } else if (toDayicon.contains("10d")) {
                                resId = R.drawable.rain_sun_small;
                            } else if (toDayicon.contains("11d")) {
                                resId = R.drawable.thunder_small;
                            } else if (toDayicon.contains("13d")) {
                                resId = R.drawable.snow_small;
                            } else if (toDayicon.contains("50d")) {
                                resId = R.drawable.fog_small;
                            } else if (toDayicon.contains("01n")) {
                                resId = R.drawable.moon_night_small;
                            } else if (toDayicon.contains("02n")) {
                                resId = R.drawable.cloud_night_small;
                            } else if (toDayicon.contains("03n")) {
                                resId = R.drawable.cloud_night_small;
                            } else if (toDayicon.contains("04n")) {
                                resId = R.drawable.cloud_night_small;
                            } else if (toDayicon.contains("09n")) {
                                resId = R.drawable.rain_night_small;
                            } else if (toDayicon.contains("10n")) {
                                resId = R.drawable.rain_night_small;
                            } else if (toDayicon.contains("11n")) {
                                resId = R.drawable.rain_night_small;
                            } else if (toDayicon.contains("13n")) {
                                resId = R.drawable.rain_night_small;
                            }
                        }
                    }
                    toDayIcon.setBackgroundResource(resId);
                    //aqi level
                    if (parseIntOrZero(((Weather) object).aqi) != 0) {
                        int aqi = parseIntOrZero(((Weather) object).aqi);
                        String aqiLevel = "";
                        if (aqi >= 0 && aqi <= 50) {
                            aqiLevel = "优";
                        } else if (aqi >= 51 && aqi <= 100) {
                            aqiLevel = "良";
                        } else if (aqi >= 101 && aqi <= 150) {
                            aqiLevel = "轻度污染";
                        } else if (aqi >= 151 && aqi <= 200) {
                            aqiLevel = "中度污染";
                        } else if (aqi >= 201 && aqi <= 300) {
                            aqiLevel = "重度污染";
                        } else if (aqi > 300) {
                            aqiLevel = "严重污染";
                        }
                        // Comparing with == works here only because aqiLevel is always assigned one of
                        // these same string literals, which Java interns. A label built at runtime
                        // would need equals.
                        if (aqiLevel == "优") {
                            tvAqiIcon.setTextColor(Color.parseColor("#239772"));
                        } else if (aqiLevel == "良") {
                            tvAqiIcon.setTextColor(Color.parseColor("#2A6E7C"));
                        } else if (aqiLevel == "轻度污染") {
                            tvAqiIcon.setTextColor(Color.parseColor("#FFB400"));
                        } else if (aqiLevel == "中度污染") {
                            tvAqiIcon.setTextColor(Color.parseColor("#B56C26"));
                        } else if (aqiLevel == "重度污染") {
                            tvAqiIcon.setTextColor(Color.parseColor("#A43939"));
                        } else if (aqiLevel == "严重污染") {
                            tvAqiIcon.setTextColor(Color.parseColor("#620F53"));
                        }
                        tvAqiIcon.setText(aqiLevel);
                        tvAqi.setVisibility(GONE);
                        tvAqiIcon.setVisibility(VISIBLE);
                    } else {
                        tvAqi.setVisibility(VISIBLE);
                        tvAqiIcon.setVisibility(GONE);
                    }
                    if (position == adapter.countItems() - 1) {
                        convertView.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
                    } else {
                        convertView.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);
                    }
                    break;
                case emptyItemType:
                    // The placeholder is a new TextView on every bind, never recycled, with 40 px
                    // of top and bottom padding. Its text is the string payload added in setItems.
                    TextView textView = new TextView(parent.getContext());
                    textView.setPadding(0, 40, 0, 40);
                    textView.setText(object.toString());
                    convertView = textView;
                    break;
            }
            return convertView;
        }
    }

    /**
     * Spans shared across all bindings, applied to the first character of each Huangli line in
     * getView.
     */
    ForegroundColorSpan goodSpan = new ForegroundColorSpan(Color.parseColor("#f29708"));
    ForegroundColorSpan badSpan = new ForegroundColorSpan(Color.parseColor("#8b8b8b"));

    /**
     * Used for the aqi text: null, a decimal or any other non-integer string maps to 0, which
     * getView treats as having no aqi value.
     */
    private static int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The count includes the placeholder, so once an empty list has gained that row this returns
     * 1, not 0.
     */
    public int getTipCount() {
        return adapter.countItems();
    }

    FragmentActivity activity;

    /**
     * Needed before a constellation row is tapped; the item click listener passes this activity to
     * the dialog controller.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces every event row with the given list, in that list's order, and null just clears
     * them. Nulls and the placeholder are dropped in the same pass.
     */
    public void setEvents(List<EventInfo> events) {
        Iterator<TipItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            TipItem item = iterator.next();
            if (item == null || item.type == TipItem.ITEM_EVENT || item.type == emptyItemType) {
                iterator.remove();
            }
        }
        if (events != null) {
            for (EventInfo info : events) {
                items.add(new TipItem(TipItem.ITEM_EVENT, info));
            }
        }
        // The sort runs even when events is null, which leaves the remaining rows in type order.
        Collections.sort(items, itemComparator);
        adapter.setItems(items);
    }

    /**
     * Holds at most one constellation row, and null removes it. Removing rows keeps the rest in
     * order, so the sort runs only when a row is added.
     */
    public void setConstellation(Constellation constellation) {
        Iterator<TipItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            TipItem item = iterator.next();
            if (item == null || item.type == TipItem.ITEM_CONSTELLATION || item.type == emptyItemType) {
                iterator.remove();
            }
        }
        if (constellation != null) {
            items.add(new TipItem(TipItem.ITEM_CONSTELLATION, constellation));
            Collections.sort(items, itemComparator);
        }
        adapter.setItems(items);
    }

    /**
     * Holds at most one Huangli row, and null removes it; as with the other single-row setters,
     * sorting is needed only after an add.
     */
    public void setHuangli(Huangli huangli) {
        Iterator<TipItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            TipItem item = iterator.next();
            if (item == null || item.type == TipItem.ITEM_HUANGLI || item.type == emptyItemType) {
                iterator.remove();
            }
        }
        if (huangli != null) {
            items.add(new TipItem(TipItem.ITEM_HUANGLI, huangli));
            Collections.sort(items, itemComparator);
        }
        adapter.setItems(items);
    }

    /**
     * Replaces all ad rows with the given list, and null clears them; after sorting, ads sit below
     * every other tip type.
     */
    public void setAds(List<CalendarAds> ads) {
        Iterator<TipItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            TipItem item = iterator.next();
            if (item == null || item.type == TipItem.ITEM_ADS || item.type == emptyItemType) {
                iterator.remove();
            }
        }
        if (ads != null) {
            for (CalendarAds info : ads) {
                items.add(new TipItem(TipItem.ITEM_ADS, info));
            }
        }
        Collections.sort(items, itemComparator);
        adapter.setItems(items);
    }

    /**
     * Holds at most one weather row, and null removes it; once sorted, weather sits directly under
     * the events.
     */
    public void setWeather(Weather weather) {
        Iterator<TipItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            TipItem item = iterator.next();
            if (item == null || item.type == TipItem.ITEM_WEATHER || item.type == emptyItemType) {
                iterator.remove();
            }
        }
        if (weather != null) {
            items.add(new TipItem(TipItem.ITEM_WEATHER, weather));
            Collections.sort(items, itemComparator);
        }
        adapter.setItems(items);
    }

    /**
     * Reads the shared list directly, so the result reflects the last setAds call.
     */
    public boolean hasAds() {
        for (TipItem tipItem : items) {
            if (tipItem.type == TipItem.ITEM_ADS)
                return true;
        }
        return false;
    }

    @Override
    public void onClick(int position) {
        Intent intent;
        TipItem item = adapter.getItem(position);
        if (item != null) {
            switch (item.type) {
                case TipItem.ITEM_EVENT://闹钟
                    intent = new Intent(getContext(), EventDetailActivity.class);
                    intent.putExtra("event_info", (EventInfo) item.payload);
                    getContext().startActivity(intent);
                    break;
                case TipItem.ITEM_HUANGLI://黄历
                    intent = new Intent(getContext(), HuangliDetailActivity.class);
                    intent.putExtra("huangli", (Huangli) item.payload);
                    getContext().startActivity(intent);
                    break;
                case TipItem.ITEM_WEATHER:
                    intent = new Intent(getContext(), WeatherDetailActivity.class);
                    getContext().startActivity(intent);
                    break;
            }
        }
    }

    /**
     * One list row: a type code, either one of the five below or the placeholder type, plus an
     * untyped payload that getView and the click handlers cast according to that type. compareTo
     * ranks different types by their codes, so event, Huangli, ads, constellation, weather. The
     * setters sort with itemComparator instead.
     */
    private final class TipItem implements Comparable {
        public final static int ITEM_EVENT = 1;
        public final static int ITEM_HUANGLI = 2;
        public final static int ITEM_ADS = 3;
        public final static int ITEM_CONSTELLATION = 4;
        public final static int ITEM_WEATHER = 5;

        public int type;
        public Object payload;

        public TipItem(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }

        @Override
        public int compareTo(Object another) {
            TipItem item2 = (TipItem) another;
            int result;
            // Rows of different types compare by the difference of their codes; for example an
            // event (1) against weather (5) gives -4.
            if (type != item2.type) {
                result = type - item2.type;
            } else {
                switch (type) {
                    case TipItem.ITEM_EVENT://闹钟
                        // When the two payloads are not both EventInfo, this row ranks after the
                        // other (1) only if its own payload is the EventInfo; otherwise the two
                        // tie.
                        if (!(payload instanceof EventInfo && item2.payload instanceof EventInfo)) {
                            result = 0;
                            if (payload instanceof EventInfo) {
                                result = 1;
                            }
                            break;
                        }
                        EventInfo info = (EventInfo) payload;
                        EventInfo info2 = (EventInfo) item2.payload;
                        // Events of equal EventInfo.type compare by time of day only, in the
                        // default time zone, ignoring the date. 08:30 against 09:15 gives -1 from
                        // the hours, and 09:05 against 09:40 gives -35 from the minutes. Different
                        // EventInfo.type values compare by their difference.
                        if (info.type == info2.type) {
                            Date d1 = new Date(info.time);
                            Date d2 = new Date(info2.time);
                            if (d1.getHours() != d2.getHours()) {
                                result = d1.getHours() - d2.getHours();
                            } else {
                                result = d1.getMinutes() - d2.getMinutes();
                            }
                        } else {
                            result = info.type - info2.type;
                        }
                        break;
                    case TipItem.ITEM_HUANGLI://黄历
                        // A Huangli payload ranks after one that is not a Huangli; every other
                        // pair of Huangli rows ties.
                        result = 0;
                        if (payload instanceof Huangli && !(item2.payload instanceof Huangli)) {
                            result = 1;
                        }
                        break;
                    case TipItem.ITEM_ADS:
                        result = 0;
                        break;
                    case TipItem.ITEM_CONSTELLATION:
                        result = 0;
                        if (payload instanceof Constellation && !(item2.payload instanceof Constellation)) {
                            result = 1;
                        }
                       break;
                    default:
                        result = 0;
                        break;
                }
            }
            return result;
        }
    }
}
