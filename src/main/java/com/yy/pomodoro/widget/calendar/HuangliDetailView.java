/*
 * Shows one day's almanac details. showHuangli wraps the Huangli data in an AlmanacDay, fills the
 * header text views from its fields, and hands its good and bad item lists to an inner
 * expandable-list adapter. The adapter always reports two groups, the first for good items titled
 * 宜 and the second for bad items titled 忌. It re-expands both groups after every data change, and
 * the group click listener consumes clicks, so the lists stay open. A close button forwards its
 * clicks to the listener set through setFinishClickListener.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.calendar.AlmanacDay;
import com.yy.pomodoro.appmodel.domain.Huangli;

import java.util.List;

/**
 * 黄历详情
 */
public class HuangliDetailView extends LinearLayout {

    private TextView dateText;
    private TextView lunarDateText;

    private ExpandableListView huangliList;

    private TextView yearDetailText;
    private TextView monthDetailText;
    private TextView weekDetailText;
    private TextView dateDetailText;

    private HuangliAdapter huangliAdapter;

    /**
     * Receives clicks on the close button; it may stay null, in which case those clicks do
     * nothing.
     */
    private OnClickListener clickListener;
    
    public HuangliDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates the layout with this view as parent, so every findViewById below searches the
        // inflated children.
        inflate(context, R.layout.layout_huangli_detail, this);
        
        findViewById(R.id.iv_finish).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!= null){
                    clickListener.onClick(v);
                }
            }
        });

        dateText = (TextView) findViewById(R.id.tv_date);
        lunarDateText = (TextView) findViewById(R.id.tv_lunar_date);

        huangliList = (ExpandableListView) findViewById(R.id.elv_huangli);

        yearDetailText = (TextView) findViewById(R.id.tv_year_detail);
        monthDetailText = (TextView) findViewById(R.id.tv_month_detail);
        weekDetailText = (TextView) findViewById(R.id.tv_week_detail);
        dateDetailText = (TextView) findViewById(R.id.tv_date_detail);

        huangliAdapter = new HuangliAdapter();
        huangliList.setAdapter(huangliAdapter);

        huangliList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			// Returning true consumes the click, so ExpandableListView never collapses the tapped
			// group; expanding it again keeps it open.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
		        int count = huangliList.getCount();
		        for (int i = 0; i < count; i++) {
		        	huangliList.expandGroup(groupPosition);
		        }
				return true;
			}
		});

    }

    public final void setFinishClickListener(OnClickListener listener){
        this.clickListener = listener;
    }
    
    /**
     * 显示黄历详情
     */
    public final void showHuangli(Huangli info) {
        // Every text view and both item lists are refreshed from one AlmanacDay built from the
        // given data, so calling this again replaces the whole display.
        AlmanacDay huangli = new AlmanacDay(info);

        dateText.setText(huangli.lunarDateText);
        lunarDateText.setText(huangli.fullDate);

        yearDetailText.setText(huangli.lunarYear);
        monthDetailText.setText(huangli.monthGanZhi);
        weekDetailText.setText(huangli.dateText);
        dateDetailText.setText(huangli.dayGanZhi);

        // The adapter reads these lists directly on each call, so they are assigned before
        // notifyDataSetChanged, which also expands both groups.
        huangliAdapter.yiItems = huangli.goodItems;
        huangliAdapter.jiItems = huangli.badItems;
        huangliAdapter.notifyDataSetChanged();
    }

    /**
     * Group 0 lists the good items and group 1 the bad items. Both lists are null until
     * showHuangli assigns them, so child lookups depend on it having run.
     */
    private final class HuangliAdapter extends BaseExpandableListAdapter {

        private List<String> yiItems;
        private List<String> jiItems;

        public final Object getChild(int groupPosition, int childPosition) {
            return getChildText(groupPosition, childPosition);
        }

        /**
         * All ids are 0 and hasStableIds reports false, so the list does not rely on ids to match
         * rows.
         */
        public final long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        public final Object getGroup(int groupPosition) {
            return getGroupTitle(groupPosition);
        }

        public final int getGroupCount() {
            return 2;
        }

        public final long getGroupId(int groupPosition) {
            return 0;
        }

        public final boolean hasStableIds() {
            return false;
        }

        public final boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            
            // Expands every group after each data change, so newly shown items appear without a
            // tap.
            int count = getGroupCount();
            for (int i = 0; i < count; i++) {
                huangliList.expandGroup(i);
            }

        }

        public final View getGroupView(int groupPosition,
                                       boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; otherwise it inflates item_huangli_group
            // without attaching it to the parent.
            LinearLayout layout = null;

            if (convertView == null) {
                layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_huangli_group, null);
            } else {
                layout = (LinearLayout) convertView;
            }

            View view = layout.findViewById(R.id.view_space);
            TextView itemTxt = (TextView) layout.findViewById(R.id.tv_huangli_group);

            String title = getGroupTitle(groupPosition);

            // The good-items group hides the spacer view and uses the orange tint; any other group
            // shows the spacer and uses dark grey.
            if (title.equals("宜")) {
                view.setVisibility(View.GONE);
                itemTxt.setTextColor(Color.parseColor("#f69506"));
            } else {
                view.setVisibility(View.VISIBLE);
                itemTxt.setTextColor(Color.parseColor("#2c2c2c"));
            }

            return layout;
        }

        private String getGroupTitle(int groupPosition) {
            // Positions beyond 1 map to an empty title, though getGroupCount keeps positions at 0
            // and 1.
            return groupPosition == 0 ? "宜" : (groupPosition == 1 ? "忌" : "");
        }

        public final int getChildrenCount(int groupPosition) {
            // Any position other than 0 is served from the bad-items list.
            return groupPosition == 0 ? yiItems.size() : jiItems.size();
        }

        private String getChildText(int groupPosition, int childPosition) {
            return groupPosition == 0 ? yiItems.get(childPosition) : jiItems.get(childPosition);
        }

        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View view;

            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_huangli_child, null);
            }else {
                view = convertView;
            }
            
            TextView titleTxt = (TextView) view.findViewById(R.id.tv_title);
            TextView keyTxt = (TextView) view.findViewById(R.id.tv_key);
            TextView contentTxt = (TextView) view.findViewById(R.id.tv_content);

            String content = getChildText(groupPosition, childPosition);

            // Each item is read as key:value. The key is the text before the first colon, and the
            // value is the rest with that key and colon removed, so "A:b:c" shows key "A:" and
            // value "b:c". Text without a colon yields the whole item as key, and the value keeps
            // the whole item too.
            String key = content.split(":")[0];
            String value = content.replaceFirst(key + ":", "");

            String title = getGroupTitle(groupPosition);

            keyTxt.setText(key + ":");
            contentTxt.setText(value);

            // Only the first child of each group shows the group title, so the title sits at the
            // top of that group. Other children clear it because a recycled row may still hold an
            // earlier title.
            if (title.equals("宜")) {
                if (groupPosition == 0 && childPosition == 0) {
                    titleTxt.setText("宜");
                    titleTxt.setTextColor(Color.parseColor("#f69506"));
                } else {
                    titleTxt.setText("");
                }

                keyTxt.setTextColor(Color.parseColor("#f69506"));
                contentTxt.setTextColor(Color.parseColor("#f69506"));
            } else {
                if (groupPosition == 1 && childPosition == 0) {
                    titleTxt.setText("忌");
                    titleTxt.setTextColor(Color.parseColor("#2c2c2c"));
                } else {
                    titleTxt.setText("");
                }

                keyTxt.setTextColor(Color.parseColor("#2c2c2c"));
                contentTxt.setTextColor(Color.parseColor("#2c2c2c"));
            }

            return view;
        }

    }

}
