/*
 * A bar that shows the selected week as a date range, with previous and next arrows, limited to
 * the weeks from a base week up to the current week. Every change goes through selectWeek, which
 * rejects null, repeated and out-of-range weeks, updates the title and arrows, and then notifies
 * the listener. updateButtons hides the previous arrow on the base week and the next arrow on the
 * current week, so the arrows do not step outside the range. The base week starts as the current
 * week until setBaseWeek or setBaseWeekMillis moves it.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.DateUtils2;
import com.yy.pomodoro.util.DateUtils2.WeekRange;

/**
 * 周选择控件
 */
public class WeekNavigator extends LinearLayout {

    public interface OnWeekChangedListener {

        void onWeekChanged();

    }

    public enum WeekNavigatorTheme {
        BLACK, WHITE
    }

    private TextView weekText;

    private ImageView previousButton;
    private ImageView nextButton;

    private WeekRange baseWeek; // 只能选择baseWeek到当前周的范围
    private WeekRange selectedWeek;

    private OnWeekChangedListener listener;

    public WeekNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root adds the layout's views to this LinearLayout, so
        // the findViewById calls below find them.
        inflate(context, R.layout.view_week_navigator, this);
        weekText = (TextView) findViewById(R.id.tv_week);

        previousButton = (ImageView) findViewById(R.id.btn_previous);
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one week; selectWeek ignores the step if it would leave the range.
                selectWeek(selectedWeek.previousWeek());
            }
        });

        nextButton = (ImageView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectWeek(selectedWeek.nextWeek());
            }
        });

        // baseWeek has to be set before selectWeek, which compares against it; both start from the
        // week that contains the current time.
        baseWeek = new WeekRange(System.currentTimeMillis());
        WeekRange currentWeek = new WeekRange(System.currentTimeMillis());
        selectWeek(currentWeek);
    }

    public final void setBaseWeekMillis(long millis) {
        // Only the arrows are refreshed. The selected week is kept even if it now falls before the
        // new base.
        baseWeek = new WeekRange(millis);
        updateButtons();
    }

    /**
     * @param week 设定起始时间的那天所属的那一周
     */
    public final void setBaseWeek(WeekRange week) {
        // A null week keeps the old base but still refreshes the arrows.
        if (week != null) {
            baseWeek = week;
        }
        updateButtons();
    }

    /**
     * The first week that can be selected (the base week).
     */
    public final WeekRange getFirstWeek() {
        return baseWeek;
    }

    public final void setOnWeekChangedListener(OnWeekChangedListener listener) {
        this.listener = listener;
        // The listener is called at once, so the owner can load data for the week already selected
        // without waiting for a change.
        listener.onWeekChanged();
    }

    public final WeekRange getSelectedWeek() {
        return selectedWeek;
    }

    public final void setSelectedWeek(WeekRange week) {
        selectWeek(week);
    }

    private void selectWeek(WeekRange week) {
        // Example: with the base at week 10 and the current week 14, a change to week 9 or to a
        // week starting after now is ignored. Choosing the week already shown is ignored too, so
        // the listener fires only on a real change.
        boolean inRange = week != null
                && !week.equals(selectedWeek)
                && (week.getWeekStart() >= baseWeek.getWeekStart()
                && week.getWeekStart() <= System.currentTimeMillis());
        if (inRange) {
            weekText.setText(formatWeekTitle(week));

            selectedWeek = week;
            updateButtons();

            if (null != listener) {
                listener.onWeekChanged();
            }
        }

    }

    private void updateButtons() {
        boolean isBaseWeek = selectedWeek.equals(baseWeek);
        if (isBaseWeek) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }

        // Uses WeekRange.equals: a new WeekRange built from the current time has to equal the
        // stored one for the next arrow to hide.
        boolean isCurrentWeek = selectedWeek.equals(new WeekRange(System.currentTimeMillis()));
        if (isCurrentWeek) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    public final CharSequence formatWeekTitle(WeekRange w) {
        getContext();
        // Joins the formatted first and last day of the week with " - ".
        String start = DateUtils2.formatWeekStart(w);
        getContext();
        return start + " - " + DateUtils2.formatWeekEnd(w);
    }

    public final void setTheme(WeekNavigatorTheme theme) {
        // A null theme leaves the current colours and arrows unchanged.
        if (theme == WeekNavigatorTheme.BLACK) {
            weekText.setTextColor(getResources().getColor(R.color.common_text_color));
            previousButton.setImageResource(R.drawable.icon_blue_left_arrow);
            nextButton.setImageResource(R.drawable.icon_blue_right_arrow);
        } else if (theme == WeekNavigatorTheme.WHITE) {
            weekText.setTextColor(Color.WHITE);
            previousButton.setImageResource(R.drawable.ic_left_arrow);
            nextButton.setImageResource(R.drawable.ic_right_arrow);
        }
    }
}
