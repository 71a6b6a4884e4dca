/*
 * Shows a picker panel with four calendar styles (two weeks, one week, four weeks and one day) and
 * a date label that opens CalendarSelectDialog. A tap on a style text, or a call to
 * setSelectedWeeks, goes through highlightStyle. That method repaints the four option backgrounds,
 * stores the week count in selectedWeeks, reports the WeekStyle to the StyleListener and relabels
 * the date. selectedWeeks encodes the style as 1, 2 or 4 weeks, or -1 for one day, and the date
 * label hands it to the dialog. The panel swallows every touch, and its setOnClickListener wires
 * the cancel and confirm buttons instead of the panel itself.
 */
package com.yy.pomodoro.widget.schedule;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.badge.BadgeUtils;

import java.text.SimpleDateFormat;

public class CalendarStyleSelectView extends LinearLayout {
    
    /**
     * One value per option; highlightStyle maps each of the four option ids to exactly one of
     * these.
     */
    public enum WeekStyle {
        TWO_WEEKS, ONE_WEEK, FOUR_WEEKS, ONE_DAY
    }
    
    private View twoWeeksLayout;
    private View oneWeekLayout;
    private View fourWeeksLayout;
    private View oneDayLayout;
    private TextView dateText;
    private TextView twoWeeksText;
    private TextView oneWeekText;
    private TextView fourWeeksText;
    private TextView oneDayText;
    /**
     * Must be set before setSelectedWeeks picks a style, because highlightStyle calls it without a
     * null check; taps are ignored until it is set.
     */
    private StyleListener styleListener;
    
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    
    /**
     * Starts at 2 to match the two-week range the constructor writes into the date label.
     */
    private int selectedWeeks = 2;

    public CalendarStyleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // View.inflate with a root returns that root, so this call reaches the overridden
        // setOnClickListener and gives the cancel and confirm buttons a no-op listener until a
        // caller supplies one.
        inflate(context, R.layout.layout_calendar_style_select, this).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        
        twoWeeksLayout = findViewById(R.id.fl_two_weeks);
        oneWeekLayout = findViewById(R.id.fl_one_week);
        fourWeeksLayout = findViewById(R.id.fl_four_weeks);
        oneDayLayout = findViewById(R.id.fl_one_day);
        dateText = (TextView) findViewById(R.id.tv_calendar);
        twoWeeksText = (TextView) findViewById(R.id.tv_two_weeks);
        oneWeekText = (TextView) findViewById(R.id.tv_one_week);
        fourWeeksText = (TextView) findViewById(R.id.tv_four_weeks);
        oneDayText = (TextView) findViewById(R.id.tv_one_day);
        
        twoWeeksText.setOnClickListener(clickListener);
        oneWeekText.setOnClickListener(clickListener);
        fourWeeksText.setOnClickListener(clickListener);
        oneDayText.setOnClickListener(clickListener);
        
        dateText.setText(BadgeUtils.formatWeekRange(AppModel.INSTANCE.getCalendarScheduleManager().getWeekStartDate(), 2));
        dateText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CalendarSelectDialog.CalendarSelectDialogBuilder dialogBuilder = new CalendarSelectDialog.CalendarSelectDialogBuilder();
                // Passes the current style as the week count: 1, 2 or 4, or -1 for one day.
                dialogBuilder.setWeeks(selectedWeeks);
                // The dialog is shown only from a FragmentActivity; in any other context the tap
                // does nothing.
                if (getContext() instanceof FragmentActivity) {
                    dialogBuilder.build().showIfNotPaused((FragmentActivity) getContext());
                }
            }
        });
    }
    
    /**
     * Maps 1, 2 and 4 to their options and any negative count to one day; 0, 3 or counts above 4
     * change nothing, not even the backgrounds.
     */
    public void setSelectedWeeks(int weeks) {
        switch (weeks) {
            case 1:
                highlightStyle(R.id.tv_one_week);
                break;
            case 2:
                highlightStyle(R.id.tv_two_weeks);
                break;
            case 4:
                highlightStyle(R.id.tv_four_weeks);
                break;
            default:
                break;
        }
        
        // Checked apart from the switch because negative counts have no single case label, so -1
        // and -7 both select one day.
        if (weeks < 0) {
            highlightStyle(R.id.tv_one_day);
        }
    }
    
    private void highlightStyle(int id) {
        
        // Every option is reset first so that only the matched one shows the selected background;
        // an id outside the four leaves all of them unselected.
        twoWeeksLayout.setBackgroundResource(R.drawable.bg_calendar_style);
        oneWeekLayout.setBackgroundResource(R.drawable.bg_calendar_style);
        fourWeeksLayout.setBackgroundResource(R.drawable.bg_calendar_style);
        oneDayLayout.setBackgroundResource(R.drawable.bg_calendar_style);
        
        switch (id) {
            case R.id.tv_two_weeks:
                selectedWeeks = 2;
                styleListener.onStyleSelect(WeekStyle.TWO_WEEKS);
                twoWeeksLayout.setBackgroundResource(R.drawable.bg_calendar_style_selected);
                dateText.setText(BadgeUtils.formatWeekLabel(2));
                break;
            case R.id.tv_one_week:
                selectedWeeks = 1;
                styleListener.onStyleSelect(WeekStyle.ONE_WEEK);
                oneWeekLayout.setBackgroundResource(R.drawable.bg_calendar_style_selected);
                dateText.setText(BadgeUtils.formatWeekLabel(1));
                break;
            case R.id.tv_four_weeks:
                selectedWeeks = 4;
                styleListener.onStyleSelect(WeekStyle.FOUR_WEEKS);
                fourWeeksLayout.setBackgroundResource(R.drawable.bg_calendar_style_selected);
                dateText.setText(BadgeUtils.formatWeekLabel(4));
                break;
            case R.id.tv_one_day:
                selectedWeeks = -1;
                styleListener.onStyleSelect(WeekStyle.ONE_DAY);
                oneDayLayout.setBackgroundResource(R.drawable.bg_calendar_style_selected);
                dateText.setText(BadgeUtils.formatWeekLabel(-1));
                break;

            default:
                break;
        }
    }
    
    public void setStyleListener(StyleListener listener) {
        styleListener = listener;
    }
    
    /**
     * Positive counts label a range from the week start date; zero or negative counts use the
     * selected date instead, which covers the one-day style's -1.
     */
    public void updateDateText(int weeks) {
        if (weeks > 0) {
            dateText.setText(BadgeUtils.formatWeekRange(AppModel.INSTANCE.getCalendarScheduleManager().getWeekStartDate(), weeks));
        } else {
            dateText.setText(BadgeUtils.formatWeekRange(AppModel.INSTANCE.getCalendarScheduleManager().getSelectedDate(), weeks));
        }
    }
    
    /**
     * Overridden so clicks go to the two buttons; the panel itself never gets this listener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        findViewById(R.id.btn_confirm).setOnClickListener(clickListener);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Taps made before setStyleListener are dropped, since highlightStyle would otherwise
            // report to a null listener.
            if (styleListener != null) {
                highlightStyle(v.getId());
            }
            
        }
    };
    
    public interface StyleListener {
        public void onStyleSelect(WeekStyle weekStyle);
    }

}
