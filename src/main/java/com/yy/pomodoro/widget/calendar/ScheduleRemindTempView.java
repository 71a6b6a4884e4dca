/*
 * Renders one EventInfo as a fixed-height list row and lets the user tick it off for a given date.
 * bindEvent picks the icon, time text and name by info.type: 0 shows a clock and HH:mm, 1 and 2
 * show a birthday or anniversary icon with a resource date format, and 3 shows another icon with a
 * full date and time. It then colours the texts by the check state stored in the shared calendar
 * model and by whether the remind time has passed. Finally it installs a click handler on the
 * circle area that toggles that state and recolours the row. Rows may be reused, so each bind
 * rewrites the colours and the listener; a type outside 0–3 keeps the texts and icons from the
 * previous bind.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtil;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.CheckedEvent;
import com.yy.pomodoro.appmodel.domain.EventInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScheduleRemindTempView extends RelativeLayout {

    private View rootView;
    private ClockView clockView;
    private TextView nameText;
    private TextView timeText;
    private ImageView typeIcon;
    private ImageView checkIcon;
    private RelativeLayout circleArea;
    private View horizontalLine;
    private boolean enabled = true;

    public ScheduleRemindTempView(Context context) {
        this(context, null);
    }

    public ScheduleRemindTempView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout's children to this view; the lookups below find them there.
        rootView = inflate(context, R.layout.layout_schedule_remind, this);
        clockView = (ClockView) findViewById(R.id.cv_clock);
        nameText = (TextView) findViewById(R.id.tv_schedule_name);
        timeText = (TextView) findViewById(R.id.tv_time);
        typeIcon = (ImageView) findViewById(R.id.iv_event);
        checkIcon = (ImageView) findViewById(R.id.iv_circle);
        circleArea = (RelativeLayout) findViewById(R.id.rl_circleArea);
        horizontalLine = findViewById(R.id.horizontal_line);
        int height = (int) getContext().getResources().getDimension(R.dimen.event_child_height);
        // AbsListView.LayoutParams with a height from a dimension resource lets the row be
        // returned from a list adapter at a fixed height.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /**
     * date is compared as a string with DateUtil.formatDay(today), so it must use that same
     * format. A null info only logs and leaves the previously bound content in place.
     */
    public final void bindEvent(final EventInfo info, final String date) {
        if (info == null) {
            Logger.e("schedule remind view update error:", "date:" + date);
            return;
        }
        // Read once and captured by the click listener below, which uses it to recolour the time
        // text when unchecked.
        final Date remindTime = info.remindTime();
        if (info.type == 0) {
            // Hour and minute come from info.time in the default time zone; for example 9:05
            // becomes "09:05" on both the clock and the text.
            CalendarDate d = new CalendarDate(new Date(info.time));
            int hour = d.get(Calendar.HOUR_OF_DAY);
            int minute = d.get(Calendar.MINUTE);
            clockView.setTime(hour, minute);
            timeText.setText(String.format("%02d:%02d", hour, minute));
            nameText.setText(info.name);
            typeIcon.setVisibility(View.GONE);
            clockView.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        } else if (info.type == 1) {
            typeIcon.setImageResource(R.drawable.icon_event_birthday);
            typeIcon.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the clock's space, so the row's layout does not
            // shift between event types.
            clockView.setVisibility(View.INVISIBLE);
            String timeFormat = getResources().getString(R.string.birthday_remind_time_format);
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
            // SimpleDateFormat.format accepts the millisecond value as a Number, so no Date
            // wrapper is needed here.
            String timeText = sdf.format(info.time);
            this.timeText.setText(timeText);
            nameText.setText(info.name + getResources().getString(R.string.calendar_birth));
        } else if (info.type == 2) {
            typeIcon.setImageResource(R.drawable.icon_event_anniversary);
            typeIcon.setVisibility(View.VISIBLE);
            clockView.setVisibility(View.INVISIBLE);
            String timeFormat = getResources().getString(R.string.birthday_remind_time_format);
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
            String timeText = sdf.format(info.time);
            this.timeText.setText(timeText);
            nameText.setText(info.name + getResources().getString(R.string.calendar_memory));
        } else if (info.type == 3) {
            typeIcon.setImageResource(R.drawable.icon_ads);
            typeIcon.setVisibility(View.VISIBLE);
            clockView.setVisibility(View.INVISIBLE);
            // A fixed pattern in the default locale, showing the full date and the time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            timeText.setText(sdf.format(new Date(info.time)));
            nameText.setText(info.name);
        }
        // #20000000 is black with a low alpha, so checked events appear faded.
        if (AppModel.INSTANCE.getCalendarModel().isEventChecked(info, date)) {
            nameText.setTextColor(Color.parseColor("#20000000"));
            timeText.setTextColor(Color.parseColor("#20000000"));
            rootView.setBackgroundColor(Color.TRANSPARENT);
            checkIcon.setImageResource(R.drawable.icon_event_checked);
        } else {
            // Only the name colour is set here; the time colour is set by updateTimeColor just
            // below.
            nameText.setTextColor(Color.parseColor("#2c2c2c"));
            rootView.setBackgroundColor(Color.TRANSPARENT);
            checkIcon.setImageResource(R.drawable.bg_event_uncheck);
        }
        // Runs after the checked block and overwrites the time colour set there, which is why the
        // checked state is tested again right after.
        updateTimeColor(remindTime, date);
        if (AppModel.INSTANCE.getCalendarModel().isEventChecked(info, date)) {
            timeText.setTextColor(Color.parseColor("#20000000"));
        }
        // A new listener replaces the one from any earlier bind and captures this call's info,
        // date and remindTime.
        circleArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // toggleChecked stores the flipped state and returns it, and the row is recoloured
                // to match.
                CheckedEvent.CheckState state = AppModel.INSTANCE.getCalendarModel().toggleChecked(info, date);
                if (state == CheckedEvent.CheckState.CHECKED) {
                    nameText.setTextColor(Color.parseColor("#20000000"));
                    timeText.setTextColor(Color.parseColor("#20000000"));
                    checkIcon.setImageResource(R.drawable.icon_event_checked);
                } else {
                    nameText.setTextColor(Color.parseColor("#2c2c2c"));
                    rootView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    checkIcon.setImageResource(R.drawable.bg_event_uncheck);
                    // When unchecked, the time goes back to red or grey depending on the remind
                    // time and the date.
                    updateTimeColor(remindTime, date);
                }
            }
        });

        rootView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The time turns red when the remind time has passed on today's date, or when the date is
     * earlier than today. This relies on string order matching date order in the formatDay
     * format.
     */
    private void updateTimeColor(Date remindTime, String date) {
        // For example, a date equal to today with a remind time of 08:00 at 09:00 gives red. A
        // date before today gives red whatever the time. A future date, or today before the remind
        // time, gives grey.
        if (remindTime.getTime() < System.currentTimeMillis()
                && date.compareTo(DateUtil.formatDay(new CalendarDate())) == 0) {
            timeText.setTextColor(Color.RED);
        } else if (date.compareTo(DateUtil.formatDay(new CalendarDate())) < 0) {
            timeText.setTextColor(Color.RED);
        } else {
            timeText.setTextColor(Color.parseColor("#8b8b8b"));
        }
    }
}
