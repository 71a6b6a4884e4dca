/*
 * Renders one reminder row from an EventInfo, choosing what to show by event type. Type 0 shows a
 * clock face and an HH:mm time. Types 1 and 2 show a birthday or anniversary icon, a date
 * formatted with a resource pattern, and a suffix on the name. Other types leave the row as it
 * was. The remaining setters toggle the connecting lines drawn around the row.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.util.CalendarDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScheduleRemindView extends RelativeLayout {
	private ImageView eventIcon;
	private View firstVerticalLine;
	private View secondVerticalLine;
	private ClockView clockView;
	private TextView scheduleNameText;
	private TextView timeText;
	private View horizontalLine;

	public ScheduleRemindView(Context context) {
		this(context, null);
	}

	public ScheduleRemindView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.layout_schedule_remind, this);

		clockView = (ClockView) findViewById(R.id.cv_clock);
		scheduleNameText = (TextView) findViewById(R.id.tv_schedule_name);
		timeText = (TextView) findViewById(R.id.tv_time);
		firstVerticalLine = findViewById(R.id.first_vertical_line);
		secondVerticalLine = findViewById(R.id.second_vertical_line);
		horizontalLine = findViewById(R.id.horizontal_line);
		eventIcon = (ImageView) findViewById(R.id.iv_event);
	}

	public final void bindEvent(EventInfo eventInfo) {
		if (eventInfo.type == 0) {
			// The event time is in milliseconds; at 9:05 the clock is set to 9 and 5 and the text
			// reads "09:05".
			CalendarDate cd = new CalendarDate(new Date(eventInfo.time));

			int hourOfDay = cd.get(Calendar.HOUR_OF_DAY);
			int minute = cd.get(Calendar.MINUTE);
			clockView.setTime(hourOfDay, minute);
			String time = String.format("%02d:%02d", hourOfDay, minute);
			timeText.setText(time);
			scheduleNameText.setText(eventInfo.name);

			// Visibilities are reset here, so a view bound earlier to a type 1 or 2 event shows
			// the clock again.
			eventIcon.setVisibility(View.GONE);
			clockView.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);

		} else if (eventInfo.type == 1) {
			eventIcon.setImageResource(R.drawable.icon_event_birthday);
			eventIcon.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the clock's space in the layout, unlike GONE, so the icon and text
			// stay in place.
			clockView.setVisibility(View.INVISIBLE);

			String formatTime = getResources().getString(R.string.birthday_remind_time_format);
			SimpleDateFormat format = new SimpleDateFormat(formatTime);
			// DateFormat.format accepts the millisecond value as a Number.
			String time = format.format(eventInfo.time);

			timeText.setText(time);
			scheduleNameText.setText(eventInfo.name + getResources().getString(R.string.calendar_birth));
		} else if (eventInfo.type == 2) {
			eventIcon.setImageResource(R.drawable.icon_event_anniversary);
			eventIcon.setVisibility(View.VISIBLE);
			clockView.setVisibility(View.INVISIBLE);

			String formatTime = getResources().getString(R.string.birthday_remind_time_format);
			SimpleDateFormat format = new SimpleDateFormat(formatTime);
			String time = format.format(eventInfo.time);

			timeText.setText(time);
			scheduleNameText.setText(eventInfo.name + getResources().getString(R.string.calendar_memory));
		}
	}

	/**
	 * 设置两条竖线是否显示
	 */
	public final void setVerticalLinesVisible(boolean firstVisible, boolean secondVisible) {
		firstVerticalLine.setVisibility(firstVisible ? View.VISIBLE : View.GONE);
		secondVerticalLine.setVisibility(secondVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置横线是否显示
	 */
	public final void setHorizontalLineVisible(boolean visible) {
		horizontalLine.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Takes a raw View visibility constant, so it can set INVISIBLE, which setVerticalLinesVisible
	 * cannot.
	 */
	public final void setFirstLineVisibility(int visibility) {
		firstVerticalLine.setVisibility(visibility);
	}

	public final void setSecondLineVisibility(int visibility) {
		secondVerticalLine.setVisibility(visibility);
	}

}
