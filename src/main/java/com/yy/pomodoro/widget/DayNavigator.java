/*
 * A header row that steps one calendar day at a time, between an earliest day and the current day.
 * Both button handlers take the day next to selectedDay and pass it to updateDay. updateDay
 * refreshes the buttons, then accepts the day only if it is in range and differs from the
 * selection, and in that case updates the label and notifies the listener. The earliest day starts
 * as the current day and can be moved with setToday.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.DateUtils2.DayRange;

public class DayNavigator extends RelativeLayout {
    private View previousButton;
    private View forwardButton;
    private TextView dayLabel;
    private DayChangeListener dayChangeListener;

    /**
     * Set by the constructor's first updateDay call, so the click handlers always have a day to
     * step from.
     */
    private DayRange selectedDay;

    /**
     * The earliest selectable day; it stays fixed, while the upper bound is read from the clock on
     * each update.
     */
    private DayRange today;

    public DayNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_day_navigator, this);

        today = new DayRange(System.currentTimeMillis());
        dayLabel = (TextView) findViewById(R.id.tv_day);
        previousButton = findViewById(R.id.btn_previous_day);
        forwardButton = findViewById(R.id.btn_forward_day);

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DayRange newDay = selectedDay.previousDay();
                updateDay(newDay);
            }
        });

        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DayRange newDay = selectedDay.nextDay();
                updateDay(newDay);
            }
        });

        DayRange day = new DayRange(System.currentTimeMillis());
        updateDay(day);
    }

    private void updateDay(DayRange newDay) {
        // The previous button shows while the day is after the earliest day. On the earliest day
        // it turns INVISIBLE, not GONE, so the layout keeps its space.
        boolean canPrevious = newDay.getDayStart() > today.getDayStart();
        if(canPrevious){
            previousButton.setVisibility(View.VISIBLE);
        }else{
            previousButton.setVisibility(View.INVISIBLE);
        }

        // The upper bound is the current clock's day, recomputed here rather than stored.
        boolean canForward = newDay.getDayStart() < new DayRange(System.currentTimeMillis()).getDayStart();
        if(canForward){
            forwardButton.setVisibility(View.VISIBLE);
        }else{
            forwardButton.setVisibility(View.INVISIBLE);
        }

        if (newDay != null && !newDay.equals(selectedDay)) {
            // A day is accepted only if it starts no earlier than the earliest day and its start
            // is not in the future; tomorrow's start is later than now, so it is rejected.
            if(newDay.getDayStart() >= today.getDayStart() && newDay.getDayStart() <= System.currentTimeMillis()){
                selectedDay = newDay;

                // The current day is labelled with the today string resource; other days use
                // DayRange.toString().
                if(selectedDay.equals(new DayRange(System.currentTimeMillis()))){
                    dayLabel.setText(R.string.today);
                }else{
                    dayLabel.setText(selectedDay.toString());
                }

                if (dayChangeListener != null) {
                    dayChangeListener.onDayChanged();
                }
            }
        }
    }

    public final void setOnDayChangedListener(DayChangeListener listener) {
        dayChangeListener = listener;
    }

    public final DayRange getSelectedDay() {
        return selectedDay;
    }

    /**
     * Sets the earliest day the navigator may go back to, then refreshes the buttons.
     */
    public final void setToday(long millis) {
        today = new DayRange(millis);
        // Passing the current selection makes updateDay's equality check skip the label and
        // listener, so only the buttons change.
        updateDay(selectedDay);
    }

    public interface DayChangeListener {
        void onDayChanged();
    }
}
