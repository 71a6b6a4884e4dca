/*
 * A list-based bubble on the home screen that shows the event passed to setEvent, or a placeholder
 * text row when there is none, and opens the event's detail screen or an ads dialog when tapped.
 * setEvent removes old event and placeholder rows from the shared items list, adds the new event
 * and hands the list to ItemAdapter. ItemAdapter.setData adds the placeholder when the list is
 * empty and resizes the view to rows times a fixed row height, capped at a maximum, plus a
 * background allowance. setEvents refreshes the shown event when a copy with the same milli
 * arrives. Taps arrive through the list click listener or through onClick from VerticalDragLayout.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.activity.calendar.EventDetailActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.Constellation;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.appmodel.domain.Huangli;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/********************************
 * 功能说明: 首页小气泡
 *
 ********************************/
public class WelcomeTempTipPopView extends ListView implements VerticalDragLayout.OnItemTapListener {
    private ItemAdapter adapter;
    /**
     * The adapter receives this same list object, so the placeholder row added in setData lands
     * here and is stripped by the next setEvent.
     */
    List<Item> items = new ArrayList<Item>();
    private int childHeight;
    private int maxHeight;
    private int backgroundHeight;
    /**
     * Row type of the placeholder text row, distinct from the four Item TYPE_ constants.
     */
    private final int emptyType = 1024;

    ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#f29708"));
    ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.parseColor("#8b8b8b"));
    /**
     * Last non-null event given to setEvent; setEvents compares against its milli. Passing null to
     * setEvent leaves it unchanged.
     */
    EventInfo selectedEvent;

    /**
     * Orders items by type first, so events come before fortune, bird and star entries; two events
     * of the same event type are ordered by hour, then minute of their time, e.g. 09:30 before
     * 14:05 whatever the dates.
     */
    private final class Item implements Comparable {
        public static final int TYPE_EVENT = 1;
        public static final int TYPE_FORTUNE = 2;
        public static final int TYPE_BIRD = 3;
        public static final int TYPE_STAR = 4;

        public int type;
        public Object data;

        public Item(int type, Object data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public final int compareTo(Object other) {
            Item another = (Item) other;
            if (type != another.type) {
                return type - another.type;
            } else {
                switch (type) {
                case TYPE_EVENT:
                    if (data instanceof EventInfo && another.data instanceof EventInfo) {
                        EventInfo e1 = (EventInfo) data;
                        EventInfo e2 = (EventInfo) another.data;
                        if (e1.type == e2.type) {
                            Date d1 = new Date(e1.time);
                            Date d2 = new Date(e2.time);
                            if (d1.getHours() != d2.getHours()) {
                                return d1.getHours() - d2.getHours();
                            } else {
                                return d1.getMinutes() - d2.getMinutes();
                            }
                        } else {
                            return e1.type - e2.type;
                        }
                    } else if (!(data instanceof EventInfo)) {
                        return 0;
                    } else {
                        return 1;
                    }
                case TYPE_FORTUNE:
                    if (data instanceof Huangli && another.data instanceof Huangli) {
                        // 两个黄历条目视为相等
                    } else if (!(data instanceof Huangli)) {
                        return 0;
                    } else {
                        return 1;
                    }
                    break;
                case TYPE_BIRD:
                    return 0;

                case TYPE_STAR:
                    if (data instanceof Constellation && another.data instanceof Constellation) {
                        // 两个星座条目视为相等
                    } else if (!(data instanceof Constellation)) {
                        return 0;
                    } else {
                        return 1;
                    }
                    break;
                }
            }
            return 0;
        }
    }

    public WelcomeTempTipPopView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        adapter = new ItemAdapter();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {// 去掉 over scroll 边界阴影
            // 因为 over scroll 的阴影，会显示出白边等
            setOverScrollMode(View.OVER_SCROLL_NEVER);
            setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
            setOverscrollHeader(new ColorDrawable(Color.TRANSPARENT));
        }
        // Dimensions are read once in pixels and truncated to int; setData uses all three to size
        // the list.
        childHeight = (int) context.getResources().getDimension(R.dimen.event_child_height);
        maxHeight = (int) context.getResources().getDimension(R.dimen.sheep_dialog_max_height);
        backgroundHeight = (int) context.getResources().getDimension(R.dimen.sheep_dialog_background_height);
        setAdapter(adapter);
        setSelector(new ColorDrawable(Color.TRANSPARENT));

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = adapter.getItem(position);

                if (item == null) {
                    return;
                }
                switch (item.type) {
                case Item.TYPE_EVENT:
                    EventInfo event = (EventInfo) item.data;
                    // 广告活动需要显示一个dialog
                    if (event.type == 3) {
                        AdsEventDialog.AdsEventArgs adsEventArgs = new AdsEventDialog.AdsEventArgs();
                        adsEventArgs.setEventInfo(event);
                        // The dialog controller takes a BaseFragmentActivity, so in any other
                        // context tapping an ads event does nothing.
                        if (getContext() instanceof BaseFragmentActivity) {
                            AppModel.INSTANCE.getTaskDialogController().showDialog((BaseFragmentActivity) getContext(), adsEventArgs.createDialog());
                        }
                    } else {
                        Intent intent = new Intent(context, EventDetailActivity.class);
                        // putExtra with this key needs EventInfo to be Serializable or Parcelable.
                        intent.putExtra("event_info", event);
                        context.startActivity(intent);
                    }
                    break;
                }
            }
        });
    }

    public final void setEvent(EventInfo event) {
        // Iterator.remove drops entries during traversal without a
        // ConcurrentModificationException.
        Iterator<Item> it = items.iterator();
        while (it.hasNext()) {
            Item item = it.next();
            // 移除空记录条目和之前的event条目
            if (item == null || item.type == Item.TYPE_EVENT || item.type == emptyType) {
                it.remove();
            }
        }
        // A null event only clears the list, which setData then fills with the placeholder row.
        if (event != null) {
            items.add(new Item(Item.TYPE_EVENT, event));
            selectedEvent = event;
        }
        adapter.setData(items);
    }

    /**
     * Only an event with the same milli as the one shown through setEvent replaces it; with none
     * shown yet, or no events on the day (null), nothing is replaced.
     */
    public final void setEvents(List<EventInfo> events) {
        if (selectedEvent == null || events == null) {
            return;
        }
        for (EventInfo event : events) {
            // Each match calls setEvent, which drops the previous event row first, so if several
            // events share the milli only the last one stays shown.
            if (event.milli == selectedEvent.milli) { // 更新的event是当前展示的指定event
                setEvent(event);
            }
        }
    }

    /**
     * Tap path from VerticalDragLayout; unlike the list click listener, an ads event (type 3) also
     * opens the detail screen here.
     */
    @Override
    public void onClick(int position) {
        Item item = adapter.getItem(position);

        if (item == null) {
            return;
        }
        switch (item.type) {
        case Item.TYPE_EVENT:
            Intent intent = new Intent(getContext(), EventDetailActivity.class);
            intent.putExtra("event_info", (EventInfo) item.data);
            getContext().startActivity(intent);
            break;
        }
    }

    private final class ItemAdapter extends BaseListAdapter<Item> {

        /**
         * Counts event rows up to the first null entry; getView treats count minus one as the
         * position of the last event row, e.g. one event gives position 0, whose divider is
         * hidden.
         */
        public final int getEventCount() {
            int count = 0;
            for (Item item : items) {
                if (item == null) {
                    break;
                }
                if (item.type == Item.TYPE_EVENT) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public final void setData(List<Item> data) {
            // An empty list gets one placeholder row, so the view always has at least one row and
            // a non-zero height.
            if (EmptyCheck.isEmpty(data)) {
                data.add(new Item(emptyType, getContext().getString(R.string.welcome_tip_empty)));
            }
            super.setData(data);
            // 设置自己的高度尺寸
            ViewGroup.LayoutParams p = getLayoutParams();

            // E.g. childHeight 60 px, maxHeight 150 px and three rows: 180 is capped to 150, plus
            // a backgroundHeight of 40 gives a height of 190.
            int childSize = data.size() * childHeight;

            // 高度不超过最大值
            if (childSize > maxHeight) {
                childSize = maxHeight;
            }

            p.height = childSize + backgroundHeight;
            setLayoutParams(p);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A null entry gets a freshly inflated huangli layout with its clock area hidden.
            if (getItem(position) == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_huangli, null);
                convertView.findViewById(R.id.ll_clock).setVisibility(View.INVISIBLE);

            } else {
                switch (getItem(position).type) {
                case Item.TYPE_EVENT:
                    Object data = getItem(position).data;
                    // Reuses convertView only when it is already a ScheduleRemindTempView, since
                    // the placeholder row recycles a plain TextView.
                    if (convertView == null || !(convertView instanceof ScheduleRemindTempView)) {
                        convertView = new ScheduleRemindTempView(getContext());
                    }

                    ScheduleRemindTempView remindTempView = (ScheduleRemindTempView) convertView;
                    remindTempView.findViewById(R.id.ll_clock).setVisibility(View.GONE);
                    // bindEvent is given today's date rather than a date taken from the event.
                    remindTempView.bindEvent((EventInfo) data,
                            DateUtils.toCalendarDate(System.currentTimeMillis()));

                    LinearLayout eventDes = (LinearLayout) convertView.findViewById(R.id.ll_event_des);

                    RelativeLayout.LayoutParams desParams = (RelativeLayout.LayoutParams) eventDes.getLayoutParams();

                    // Zeroes the description block's margins for rows shown in this list.
                    desParams.setMargins(0, 0, 0, 0);
                    eventDes.setLayoutParams(desParams);

                    if (position == adapter.getEventCount() - 1) {
                        convertView.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
                    } else {
                        convertView.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);
                    }

                    break;
                case emptyType:
                    // The instanceof test also replaces a null convertView.
                    if (!(convertView instanceof TextView)) {
                        convertView = new TextView(getContext());
                    }
                    ((TextView) convertView).setText((String) getItem(position).data);
                    break;
                }
            }

            return convertView;
        }

    }
}
