package com.yy.pomodoro.widget.calendar;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.CalendarDate;

/**
 * The single enum instance keeps the open popup and one listener for the whole app. A listener set here
 * applies to whatever popup is currently built.
 */
public enum CalendarManager {
    INSTANCE;

    PopupWindow popupWindow;
    SelectCalendarView calendarView;
    private View anchorView;
    OnCalendarSelectListener listener;

    public final void setListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    public final void showCalendar(CalendarDate initSelectDate, View anchor) {
        // The popup is rebuilt when shown for a different anchor or after the last one was dismissed
        if (anchorView != anchor) {
            View contentView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.layout_select_calendar_popup, null);
            calendarView = (SelectCalendarView) contentView.findViewById(R.id.scv_calendar);
            popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(contentView);
            // PopupWindow needs a background drawable on many Android versions before outside
            // touches or the back key can dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            final PopupWindow builtPopup = popupWindow;
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public final void onDismiss() {
                    // Drop the screen's views once this popup closes so its context can be freed.
                    if (popupWindow == builtPopup) {
                        popupWindow = null;
                        calendarView = null;
                        anchorView = null;
                    }
                }
            });
            contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        // The listener is read when the click happens, so one set after the popup
                        // was built is still used.
                        listener.onCalendarSelect(calendarView.getSelectedDate());
                    }
                    popupWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.view_background).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // The anchor is recorded only after the popup is fully built. Later calls with this
            // anchor while the popup is open reuse the popup, the calendar view and the click handlers.
            anchorView = anchor;

        }

        // A call while the popup is open does nothing, so an open popup keeps its current
        // selection instead of jumping to initSelectDate.
        if (!popupWindow.isShowing()) {
            calendarView.setSelectedDate(initSelectDate);
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            popupWindow.update();
        }
    }

    public interface OnCalendarSelectListener{
        void onCalendarSelect(CalendarDate date);
    }
    
}
