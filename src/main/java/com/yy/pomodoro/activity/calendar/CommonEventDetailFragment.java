/*
 * Shows one birthday or memorial event passed in the "event_info" argument. It colours the text
 * and background by event type, prints the month and day, and describes the reminder when one is
 * set. Cancel closes the host activity. Delete removes the event through the calendar model, then
 * closes. Edit hands the same event to an EventSettingFragment inside the host
 * EventDetailActivity.
 */
package com.yy.pomodoro.activity.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.EventInfo;

import java.util.Calendar;

/**
 * 通用的事件详情界面
 */
public class CommonEventDetailFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so any layout parameters on the root are not applied from a
        // container.
        final View rootView = inflater.inflate(R.layout.fragment_common_event_detail, null, false);

        // The argument is required: a missing bundle or key leads to a NullPointerException when
        // eventInfo.time is read below.
        final EventInfo eventInfo = (EventInfo) getArguments().getSerializable("event_info");

        rootView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        rootView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppModel.INSTANCE.getCalendarModel().deleteEvent(eventInfo);
                getActivity().finish();
            }
        });
        rootView.findViewById(R.id.iv_set_event).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen receives the event under the same "event_info" key; the cast
                // requires the host to be EventDetailActivity.
                EventSettingFragment eventSettingFragment = new EventSettingFragment();
                Bundle args = new Bundle();
                args.putSerializable("event_info", eventInfo);
                eventSettingFragment.setArguments(args);
                ((EventDetailActivity) getActivity()).showFragment(eventSettingFragment);
            }
        });

        View rlPanel = rootView.findViewById(R.id.rl_panel);

        TextView tvDes = (TextView) rootView.findViewById(R.id.tv_event_des);
        TextView tvRemind = (TextView) rootView.findViewById(R.id.tv_remind);
        TextView tvRemindTip = (TextView) rootView.findViewById(R.id.tv_remind_tip);

        // The event time in milliseconds is converted to the device's default time zone and locale
        // calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(eventInfo.time);

        // type 1: birthday, type 2: memorial day
        if (eventInfo.type == EventInfo.BIRTH_TYPE) {
            tvDes.setText(eventInfo.name + getString(R.string.calendar_birth));
            tvDes.setTextColor(getResources().getColor(R.color.text_birthday_color));
            tvRemind.setTextColor(getResources().getColor(R.color.text_birthday_color));
            tvRemindTip.setTextColor(getResources().getColor(R.color.text_birthday_color));
            rlPanel.setBackgroundResource(R.drawable.bg_calendar_birth);
        } else {
            tvDes.setText(eventInfo.name + getString(R.string.calendar_memory));
            tvDes.setTextColor(getResources().getColor(R.color.text_memory_color));
            tvRemind.setTextColor(getResources().getColor(R.color.text_memory_color));
            tvRemindTip.setTextColor(getResources().getColor(R.color.text_memory_color));
            rlPanel.setBackgroundResource(R.drawable.bg_calendar_memory);
        }

        // Calendar.MONTH is zero-based, hence the + 1. For example, a time on 5 March gives MONTH
        // 2, so the text is "3" + month text + "5" + day text.
        tvRemind.setText((calendar.get(Calendar.MONTH) + 1) + getString(R.string.calendar_month) + calendar.get(Calendar.DAY_OF_MONTH) + getString(R.string.calendar_day));

        // With no remind unit, the tip is hidden. A type that is neither BIRTH_TYPE nor
        // MEMORIAL_TYPE keeps the tip visible with the layout's own text.
        if (eventInfo.remindUnit == EventInfo.CALENDAR_UNIT_NONE) {
            tvRemindTip.setVisibility(View.GONE);
        } else {
            if (eventInfo.type == EventInfo.BIRTH_TYPE) {
                tvRemindTip.setText(AppModel.INSTANCE.getCalendarModel().getOptions().describeBirthRemind(eventInfo));
            } else if (eventInfo.type == EventInfo.MEMORIAL_TYPE) {
                tvRemindTip.setText(AppModel.INSTANCE.getCalendarModel().getOptions().describeEvent(eventInfo));
            }
        }
        return rootView;
    }
}
