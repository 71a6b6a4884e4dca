/*
 * Shows calendar events grouped by date in an expandable list where every day stays open, and
 * opens a detail screen when an event is tapped. Each onResume rebuilds the shared date-to-events
 * map from the calendar model for every month of last year and this year. It then refreshes the
 * inner adapter, which expands all groups, and scrolls to the first date not before today. The
 * adapter reads that map directly and finds a group's date by walking the keys in insertion order.
 */
package com.yy.pomodoro.activity.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.widget.TitleBar;
import com.yy.pomodoro.widget.calendar.ScheduleRemindView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class EventListActivity extends BaseFragmentActivity {

    /**
     * A LinkedHashMap keeps keys in insertion order, so group position i is the i-th date added by
     * onResume; a re-put key keeps its first position.
     */
    private HashMap<String, List<EventInfo>> eventsByDate = new LinkedHashMap<String, List<EventInfo>>();
    /**
     * The adapter's notifyDataSetChanged expands groups on eventListView, so it must not be called
     * before onCreate assigns that view.
     */
    private EventListAdapter adapter = new EventListAdapter();

    private ExpandableListView eventListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        TitleBar tbTitle = (TitleBar) findViewById(R.id.tb_title);
        tbTitle.setLeftButton(R.string.back, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        eventListView = (ExpandableListView) findViewById(R.id.elv_calendar);
        eventListView.setAdapter(adapter);
        // Clicking a group keeps it expanded instead of collapsing it
        eventListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                parent.expandGroup(groupPosition);
                // Returning true marks the click as handled, so the list's default expand/collapse
                // toggle never runs.
                return true;
            }
        });
        eventListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(EventListActivity.this, EventDetailActivity.class);
                EventInfo eventInfo = adapter.getChildInfo(groupPosition, childPosition);
                // getChildInfo returns null for an out-of-range position; the click is then still
                // consumed but nothing opens.
                if (eventInfo != null) {
                    intent.putExtra("event_info", eventInfo);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing first drops dates whose events were removed while this screen was hidden, since
        // putAll only adds or replaces keys.
        eventsByDate.clear();
        CalendarDate nowCD = new CalendarDate();
        int nowYear = nowCD.get(Calendar.YEAR);
        // With current year Y this loads Y-1 and Y, 24 monthly queries in ascending order; months
        // of Y+1 are not loaded.
        for (int year = nowYear - 1; year < nowYear + 1; year++) {
            for (int month = 1; month <= 12; month++) {
                HashMap<String, List<EventInfo>> monthEvents = AppModel.INSTANCE.getCalendarModel().getMonthEvents(
                        year,month
                );
                if (!EmptyCheck.isEmpty(monthEvents)) {
                    eventsByDate.putAll(monthEvents);
                }
            }
        }
        // Besides refreshing, this expands every group, which the flat-position count below
        // depends on.
        adapter.notifyDataSetChanged();
        //移动到今天
        int dateRowCount = 0;
        int eventRowCount = 0;
        String todayS = DateUtils.formatDate(CalendarDate.TODAY);
        for (String dateS : eventsByDate.keySet()) {
            // This relies on keys arriving in ascending date order, so the loop stops at the first
            // date on or after today.
            if(dateS.compareTo(todayS) >= 0) {
                break;
            }
            eventRowCount += eventsByDate.get(dateS).size();
            dateRowCount ++;
        }
        // A flat position counts each header plus each visible child; e.g. two earlier days with 2
        // and 3 events give 2 + 5 = 7, the header of the next day.
        eventListView.setSelection(dateRowCount + eventRowCount);
    }

    private final class EventListAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildInfo(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupDate(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // One group per distinct date key.
            return EmptyCheck.isEmpty(eventsByDate) ? 0 : eventsByDate.keySet().size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            final int gCount = getGroupCount();
            for (int i = 0; i < gCount; i ++) {
                // Re-expands after every data change so newly loaded days appear open, as the
                // group click handler keeps them.
                eventListView.expandGroup(i);
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<EventInfo> children = null;
            int count = 0;
            // Finds the group's key by a linear walk, the same way getGroupDate does, so positions
            // agree between both methods.
            for (String date : eventsByDate.keySet()) {
                if (count == groupPosition) {
                    children = eventsByDate.get(date);
                    return children == null ? 0 : children.size();
                }
                count++;
            }
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater factory = LayoutInflater.from(parent.getContext());
                view = factory.inflate(R.layout.layout_event_group, null);
            }
            TextView tvGrp = (TextView) view.findViewById(R.id.tv_event_group);
            String date = getGroupDate(groupPosition);
            tvGrp.setText(date);
            // Today's header is green; the else branch resets recycled views to black so the color
            // does not leak to other dates.
            if (DateUtils.formatDate(CalendarDate.TODAY).equals(date)) {
                tvGrp.setTextColor(Color.parseColor("#32B67A"));
            } else {
                tvGrp.setTextColor(Color.BLACK);
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = new ScheduleRemindView(parent.getContext());
            }
            EventInfo childInfo = getChildInfo(groupPosition, childPosition);
            ScheduleRemindView remindView = (ScheduleRemindView) view;
            remindView.bindEvent(childInfo);
            // Connector lines depend on position within the day: the first flag is false only for
            // the first child and the second only for the last, so a single-event day shows
            // neither vertical line and no horizontal line.
            int childCount = getChildrenCount(groupPosition);
            if (childCount == childPosition + 1) {
                remindView.setHorizontalLineVisible(false);
                if(childPosition == 0) {
                    remindView.setVerticalLinesVisible(false, false);
                } else {
                    remindView.setVerticalLinesVisible(true, false);
                }
            } else {
                remindView.setHorizontalLineVisible(true);
                if(childPosition == 0) {
                    remindView.setVerticalLinesVisible(false, true);
                } else {
                    remindView.setVerticalLinesVisible(true, true);
                }
            }
            return remindView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private String getGroupDate(int groupPosition) {
            int count = 0;
            for (String date : eventsByDate.keySet()) {
                if (count == groupPosition) {
                    return date;
                }
                count++;
            }
            // An empty string is returned when the position is past the last key.
            return "";
        }

        public EventInfo getChildInfo(int groupPosition, int childPosition) {
            List<EventInfo> eventListByDate = eventsByDate.get(getGroupDate(groupPosition));
            // Rejects positions beyond the list, e.g. a size-2 list with childPosition 2;
            // getChildView passes the resulting null straight to bindEvent.
            if  (eventListByDate == null || eventListByDate.size() < childPosition + 1) {
                LogUtil.e(this, "event info child error, group pos:%d,child pos:%d",
                        groupPosition, childPosition);
            } else {
                return eventListByDate.get(childPosition);
            }
            return null;
        }
    }
}
