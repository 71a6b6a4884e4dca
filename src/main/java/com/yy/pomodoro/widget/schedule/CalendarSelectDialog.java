/*
 * Shows a scrollable wheel of date labels and writes the picked date into the calendar schedule
 * manager. CalendarSelectDialogBuilder.build does all the preparation: it reads the schedule's
 * current date, fills the dialog's items list with labels around the current week and sets
 * selectedOffset to the label matching that date. onCreateView only binds the wheel to that list
 * and scrolls to selectedOffset, so build must run before the view is created. On confirm the
 * leading date of the chosen label is parsed back into numbers.
 */
package com.yy.pomodoro.widget.schedule;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.badge.BadgeUtils;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bottom dialog showing a wheel of dates: week ranges when weeks > 0, single days otherwise.
 * Confirm writes the first date of the chosen item into the schedule.
 */
public class CalendarSelectDialog extends BaseDialog {

    private TextView cancelButton;
    private TextView confirmButton;

    private WheelView wheelView;

    /**
     * Weeks listed on each side of the current week, giving 52 labels in week mode.
     */
    private final int weekSpan = 26;
    /**
     * Days listed on each side of the current week's Sunday, giving 364 labels in day mode.
     */
    private final int daySpan = 182;
    /**
     * Wheel position computed by build before any view exists and applied in onCreateView.
     */
    private int selectedOffset = 0;
    /**
     * Copied from the builder; a positive value means week labels, zero or negative means day
     * labels.
     */
    private int weeks = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_badge_calendar_select, null);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        wheelView = (WheelView) view.findViewById(R.id.wv_calendar);

        wheelView.setViewAdapter(wheelAdapter);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int index = wheelView.getCurrentItem();
                String text = items.get(index);
                // Only the text before the first "-" is used, and it must split on dots into
                // exactly three numbers, year, month and day; anything else leaves the schedule
                // unchanged.
                String selectDateTxt = text.split("-")[0];
                if (!EmptyCheck.isEmpty(selectDateTxt)) {
                    String[] date = selectDateTxt.split("[.]");

                    if (date == null || date.length == 3) {
                        int year = Integer.parseInt(date[0]);
                        int month = Integer.parseInt(date[1]);
                        int day = Integer.parseInt(date[2]);

                        // Week mode decrements the parsed month before building a CalendarDate,
                        // while day mode passes it unchanged to setSelectedDate.
                        if (weeks > 0) {
                            CalendarDate selectedDate = new CalendarDate(year, --month, day);
                            AppModel.INSTANCE.getCalendarScheduleManager().setWeekStartDate(selectedDate);
                        } else {
                            AppModel.INSTANCE.getCalendarScheduleManager().setSelectedDate(year, month, day);
                        }
                    }
                }
                dismiss();
            }
        });

        // Gravity and animation are set only when the dialog already has a window.
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.getAttributes().windowAnimations = R.style.TaskSelectDialogAnimation;
        }

        // Runs after the adapter is set, so the offset is within the list that build produced.
        wheelView.setCurrentItem(selectedOffset);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the frameless style with the BottomDialog theme.
        setStyle(BaseDialog.STYLE_NO_FRAME, R.style.BottomDialog);
    }

    public static final class CalendarSelectDialogBuilder extends DialogParams {

        private int weeks = 2;

        public CalendarSelectDialogBuilder() {
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        }

        public final void setWeeks(int weeks) {
            this.weeks = weeks;
        }

        public final CalendarSelectDialog build() {
            CalendarSelectDialog dialog = new CalendarSelectDialog();
            dialog.weeks = weeks;
            dialog.items.clear();

            // The wheel is centred on the schedule's week start by default.
            CalendarDate selectedCalendarDate = AppModel.INSTANCE.getCalendarScheduleManager().getWeekStartDate();

            // A negative weeks value positions the wheel on the schedule's end date. Otherwise it
            // uses the start date.
            if (weeks < 0) {
                selectedCalendarDate = AppModel.INSTANCE.getCalendarScheduleManager().getSelectedDate();
            }

            // Move back to the first day of the current week
            CalendarDate backward = new CalendarDate();
            // Calendar numbers Sunday as 1, so removing dayOfWeek - 1 days lands on Sunday; for
            // Wednesday (4) three days are removed.
            int dayOfWeek = backward.getDayOfWeek();
            if (dayOfWeek != Calendar.SUNDAY) {
                int day = dayOfWeek - 1;
                backward.add(Calendar.DAY_OF_MONTH, -day);
            }
            // A copy, so the backward and forward walks both start from the same Sunday.
            CalendarDate forward = new CalendarDate(backward);

            if (weeks > 0) {
                // Index 25 is the current week; each earlier week is inserted at the front. If the
                // schedule's date lies in the previous week, the match comes at i = 0 and the
                // offset becomes 24.
                dialog.selectedOffset = dialog.weekSpan - 1;
                for (int i = 0; i < dialog.weekSpan; i++) {
                    String backwardDateRange = BadgeUtils.formatWeekRange(backward, weeks);
                    dialog.items.add(0, backwardDateRange);
                    backward.add(Calendar.DAY_OF_MONTH, -7);
                    if (DateUtils.isSameWeek(backward, selectedCalendarDate)) {
                        dialog.selectedOffset -= (i + 1);
                    }
                }

                // The forward walk starts one week ahead, so the current week is not listed twice;
                // a match at i = 0 gives offset 26, the first label after the current week.
                forward.add(Calendar.DAY_OF_MONTH, 7);
                for (int i = 0; i < dialog.weekSpan; i++) {
                    if (DateUtils.isSameWeek(forward, selectedCalendarDate)) {
                        dialog.selectedOffset += (i + 1);
                    }
                    String forwardDateRange = BadgeUtils.formatWeekRange(forward, weeks);
                    dialog.items.add(forwardDateRange);
                    forward.add(Calendar.DAY_OF_MONTH, 7);
                }
            } else {
                // Same scheme per day: index 181 is this week's Sunday, and a matching day needs
                // both the same week and the same weekday. A schedule date on the Saturday before
                // gives offset 180.
                dialog.selectedOffset = dialog.daySpan - 1;
                for (int i = 0; i < dialog.daySpan; i++) {
                    String backwardDateRange = BadgeUtils.formatWeekRange(backward, -1);
                    dialog.items.add(0, backwardDateRange);
                    backward.add(Calendar.DAY_OF_MONTH, -1);
                    if (DateUtils.isSameWeek(backward, selectedCalendarDate)
                            && backward.getDayOfWeek() == selectedCalendarDate.getDayOfWeek()) {
                        dialog.selectedOffset -= (i + 1);
                    }
                }

                forward.add(Calendar.DAY_OF_MONTH, 1);
                for (int i = 0; i < dialog.daySpan; i++) {
                    if (DateUtils.isSameWeek(forward, selectedCalendarDate)
                            && forward.getDayOfWeek() == selectedCalendarDate.getDayOfWeek()) {
                        dialog.selectedOffset += (i + 1);
                    }
                    String forwardDateRange = BadgeUtils.formatWeekRange(forward, -1);
                    dialog.items.add(forwardDateRange);
                    forward.add(Calendar.DAY_OF_MONTH, 1);
                }
            }

            disableCanceledOnTouchOutside();
            // The dialog keeps this builder as its parameters, including the full width set in the
            // constructor.
            dialog.params = this;
            return dialog;
        }
    }

    private List<String> items = new ArrayList<String>();

    /**
     * Serves the fixed items list; each label is a TextView from item_select_calendar.
     */
    private WheelViewAdapter wheelAdapter = new WheelViewAdapter() {
        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_select_calendar, null);
               // Padding of 10 px above and below each new row; reused rows keep theirs.
               convertView.setPadding(0, 10, 0, 10);
            }
            ((TextView)convertView).setText(items.get(index));
            ((TextView)convertView).setTextColor(Color.parseColor("#8b8b8b"));

            convertView.setBackgroundColor(Color.TRANSPARENT);
            return convertView;
        }

        // Observers are not stored, since the list does not change once build has filled it.
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }
    };
}
