/*
 * Shows a day's events and its huangli entry in one list and opens the matching detail activity
 * when a row is tapped. setEvents and setHuangli each replace only their own kind of item in the
 * shared items list, sort it so events come before the huangli row, pad it with null rows up to
 * 12, and pass it to the adapter. The adapter builds a view for each item type. It uses
 * getEventCount, the number of items before the first null, to hide the connecting lines on the
 * first and last real rows.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.calendar.EventDetailActivity;
import com.yy.pomodoro.activity.calendar.HuangliDetailActivity;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.util.EmptyCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 显示事件和黄历的view
 */
public class EventAndHuangliView extends ListView implements VerticalDragLayout.OnItemTapListener {
    /**
     * item list
     */
    List<EventItem> items = new ArrayList<EventItem>();
    /** 黄历颜色 */
    ForegroundColorSpan goodSpan = new ForegroundColorSpan(Color.parseColor("#f29708"));
    /**
     * These span instances are reused by every bind, which attaches them to new SpannableStrings
     * and colors only the label character at index 0.
     */
    ForegroundColorSpan badSpan = new ForegroundColorSpan(Color.parseColor("#8b8b8b"));
    /** 适配器 */
    private EventAdapter adapter;

    public EventAndHuangliView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The adapter reference is kept so that both tap handlers can look up items by position.
        adapter = new EventAdapter();

        setAdapter(adapter);
        // A transparent selector stops taps from painting a highlight over the rows.
        setSelector(new ColorDrawable(Color.TRANSPARENT));

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventItem item = adapter.getItem(position);
                // Padding entries in the list are null, so taps on them do nothing.
                if (item == null) {
                    return;
                }
                Context context = EventAndHuangliView.this.getContext();
                switch (item.type) {
                case EventItem.TYPE_EVENT:
                    Intent intent = new Intent(context, EventDetailActivity.class);
                    // The detail activities receive the item data as an extra under these keys,
                    // and the casts depend on the type tag matching the data it wraps.
                    intent.putExtra("event_info", (EventInfo) item.data);
                    context.startActivity(intent);
                    break;
                case EventItem.TYPE_HUANGLI:
                    Intent hintent = new Intent(context, HuangliDetailActivity.class);
                    hintent.putExtra("huangli", (Huangli) item.data);
                    context.startActivity(hintent);
                    break;
                case EventItem.TYPE_OTHER:
                    break;
                }
            }
        });
    }

    /**
     * 指定新的事件
     * 
     * @param events
     *            新的事件
     */
    public void setEvents(List<EventInfo> events) {
        // Old events and every padding null are removed first, so repeated calls don't pile up
        // events and the sort below never meets a null.
        Iterator<EventItem> itr = items.iterator();
        while (itr.hasNext()) {
            EventItem item = itr.next();
            if (item == null || item.type == EventItem.TYPE_EVENT) {
                itr.remove();
            }
        }
        if (events != null) {
            for (EventInfo event : events) {
                items.add(new EventItem(EventItem.TYPE_EVENT, event));
            }
        }
        // Sorting with EventItem.compareTo places all events ahead of the huangli row.
        Collections.sort(items);
        // Pads the list to 12 rows; for example, 3 events plus a huangli item are followed by 8
        // null rows, and a list of 12 or more gets no padding.
        if (items.size() < 12) {
            for (int i = items.size(); i < 12; i++) {
                items.add(null);
            }
        }
        adapter.setItems(items);
    }

    /**
     * 设置新的黄历
     * 
     * @param huangli
     *            黄历
     */
    public void setHuangli(Huangli huangli) {
        // Same clean-up as in setEvents, but for the huangli item; events stay in place and keep
        // their sorted order.
        Iterator<EventItem> itr = items.iterator();
        while (itr.hasNext()) {
            EventItem item = itr.next();
            if (item == null || item.type == EventItem.TYPE_HUANGLI) {
                itr.remove();
            }
        }
        if (huangli != null) {
            items.add(new EventItem(EventItem.TYPE_HUANGLI, huangli));
            // The list is sorted only when an item is added, because removing items leaves the
            // rest in order.
            Collections.sort(items);
        }
        if (items.size() < 12) {
            for (int i = items.size(); i < 12; i++) {
                items.add(null);
            }
        }
        adapter.setItems(items);
    }

    /**
     * Wraps one row's data with a type tag, and the tag decides the sort order, the row view and
     * the detail screen used.
     */
    private final class EventItem implements Comparable<EventItem> {
        public static final int TYPE_EVENT = 1;
        public static final int TYPE_HUANGLI = 2;
        public static final int TYPE_OTHER = 3;
        public int type;
        public Object data;

        public EventItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public int compareTo(EventItem another) {
            // Items of different types are ordered by tag: events (1), then huangli (2), then
            // other (3).
            if (type != another.type) {
                return type - another.type;
            }
            switch (type) {
            case TYPE_EVENT:
                if (data instanceof EventInfo && another.data instanceof EventInfo) {
                    EventInfo event1 = (EventInfo) data;
                    EventInfo event2 = (EventInfo) another.data;
                    // Events with the same type field are ordered by time, earliest first;
                    // otherwise they are ordered by that type field.
                    if (event1.type == event2.type) {
                        return (int) (event1.time - event2.time);
                    } else {
                        return event1.type - event2.type;
                    }
                }
                // When both sides don't hold an EventInfo, this returns 1 if only this item holds
                // one and 0 otherwise.
                return data instanceof EventInfo ? 1 : 0;
            case TYPE_HUANGLI:
                return data instanceof Huangli && another.data instanceof Huangli ? 0
                        : (data instanceof Huangli ? 1 : 0);
            case TYPE_OTHER:
                return 0;
            }
            return 0;
        }
    }

    /**
     * Tap callback from VerticalDragLayout.OnItemTapListener, dispatching the same way as the
     * ListView item-click listener.
     */
    @Override
    public void onClick(int position) {
        EventItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        Context context = getContext();
        switch (item.type) {
        case EventItem.TYPE_EVENT:
            Intent intent = new Intent(context, EventDetailActivity.class);
            intent.putExtra("event_info", (EventInfo) item.data);
            context.startActivity(intent);
            break;
        case EventItem.TYPE_HUANGLI:
            Intent hintent = new Intent(context, HuangliDetailActivity.class);
            hintent.putExtra("huangli", (Huangli) item.data);
            context.startActivity(hintent);
            break;
        case EventItem.TYPE_OTHER:
            break;
        }
    }

    private final class EventAdapter extends BaseListAdapter<EventItem> {
        /**
         * Counts items up to the first null. Padding nulls sit at the end, so this is the number
         * of real rows: 3 events plus a huangli row padded to 12 gives 4. The type test accepts
         * all three tags.
         */
        public int getEventCount() {
            int count = 0;
            for (EventItem item : EventAndHuangliView.this.items) {
                if (item == null) {
                    break;
                }
                if (item.type == EventItem.TYPE_EVENT || item.type == EventItem.TYPE_HUANGLI
                        || item.type == EventItem.TYPE_OTHER) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = convertView;
            // Padding rows use the huangli layout with its clock part hidden, which gives an empty
            // row; this path inflates a new view each time instead of reusing convertView.
            if (getItem(position) == null) {
                ret = LayoutInflater.from(getContext()).inflate(R.layout.layout_huangli, null);
                ret.findViewById(R.id.ll_clock).setVisibility(View.INVISIBLE);
                return ret;
            }
            switch (getItem(position).type) {
            case EventItem.TYPE_EVENT:
                ScheduleRemindView cell;
                // A recycled view is reused only if it is already a ScheduleRemindView.
                if (ret != null && ret instanceof ScheduleRemindView) {
                    cell = (ScheduleRemindView) ret;
                } else {
                    cell = new ScheduleRemindView(getContext());
                }

                cell.bindEvent((EventInfo) getItem(position).data);
                // The first row hides the line above it and the last real row hides the line below
                // it, so lines join only neighbouring rows.
                if (position == 0) {
                    cell.setFirstLineVisibility(View.GONE);
                } else {
                    cell.setFirstLineVisibility(View.VISIBLE);
                }
                if (position == getEventCount() - 1) {
                    cell.setSecondLineVisibility(View.GONE);
                } else {
                    cell.setSecondLineVisibility(View.VISIBLE);
                }
                ret = cell;
                break;
            case EventItem.TYPE_HUANGLI:
                Object itemData = getItem(position).data;
                // A recycled view counts as a huangli row only if it contains tv_bad; otherwise
                // the layout is inflated again.
                if (ret == null || ret.findViewById(R.id.tv_bad) == null) {
                    ret = LayoutInflater.from(getContext()).inflate(R.layout.layout_huangli, null);
                }
                if (itemData instanceof Huangli) {
                    Huangli data = (Huangli) itemData;
                    ret.findViewById(R.id.ll_clock).setVisibility(View.VISIBLE);
                    TextView goodText = (TextView) ret.findViewById(R.id.tv_good);
                    TextView badText = (TextView) ret.findViewById(R.id.tv_bad);
                    View firstVertical = ret.findViewById(R.id.first_vertical_line);
                    View secondVertical = ret.findViewById(R.id.second_vertical_line);

                    boolean goodEmpty = EmptyCheck.isEmpty(data.good);
                    boolean badEmpty = EmptyCheck.isEmpty(data.bad);
                    // When both the good text and the bad text are empty, the whole row is hidden.
                    if (badEmpty && goodEmpty) {
                        ret.setVisibility(View.GONE);
                    } else {
                        ret.setVisibility(View.VISIBLE);
                        // Null texts become empty strings, so the label character still shows on
                        // its own.
                        String good = data.good != null ? data.good : "";
                        String bad = data.bad != null ? data.bad : "";

                        String goodStr = "宜  " + good;
                        String badStr = "忌  " + bad;

                        SpannableString goodSps = new SpannableString(goodStr);
                        goodSps.setSpan(goodSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        SpannableString badSps = new SpannableString(badStr);
                        badSps.setSpan(badSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        goodText.setText(goodSps);
                        badText.setText(badSps);

                        // Uses the same first-row and last-row line rule as event rows.
                        if (position == 0) {
                            firstVertical.setVisibility(View.GONE);
                        } else {
                            firstVertical.setVisibility(View.VISIBLE);
                        }
                        if (position == getEventCount() - 1) {
                            secondVertical.setVisibility(View.GONE);
                        } else {
                            secondVertical.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case EventItem.TYPE_OTHER:
                // Rows of the other type are built by drawItem, which in this class returns the
                // recycled view unchanged.
                ret = EventAndHuangliView.this.drawItem(position, getItem(position).data, ret);
                break;
            }
            return ret;
        }
    }

    /**
     * 返回绘制Item的view
     * 
     * @param position
     *            位置
     * @param data
     *            数据
     * @param convertView
     *            重用view
     * @return 返回新的控件
     */
    View drawItem(int position, Object data, View convertView) {
        return convertView;
    }
}
