/*
 * Lets the user choose the weekdays a habit repeats on. The habit arrives as the Serializable
 * extra "UserHabit", and selectedDays keeps seven slots where slot i holds i + 1 if that weekday
 * is chosen, or 0. Each tap toggles a slot, rebuilds habit.week from the non-zero slots and, for
 * an existing habit, saves it through modifyHabit. Going back returns the edited habit under the
 * same key with REPEAT_RESULT_CODE.
 */
package com.yy.pomodoro.activity.habit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.WeekdayNames;
import com.yy.pomodoro.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 周期任务，选择每周的时间
 */
public class PersistentRepeatSettingActivity extends BaseFragmentActivity {
    private UserHabit habit;

    private List<Integer> selectedDays = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persistent_repeat);

        habit = (UserHabit) getIntent().getSerializableExtra("UserHabit");

        ListView listView = (ListView) findViewById(R.id.lv_repeat);
        final RepeatAdapter adapter = new RepeatAdapter(this, this.getLayoutInflater());
        
        listView.setAdapter(adapter);

        // The seven zero slots must exist before the set calls below, which only overwrite slots.
        for (int i = 0; i < 7; i++) {
            selectedDays.add(0);
        }

        // Week values must be 1 to 7, or set throws; e.g. week [1, 3] gives slots [1, 0, 3, 0, 0,
        // 0, 0].
        for (int weekday : habit.week) {
            selectedDays.set(weekday - 1, weekday);
        }

        adapter.setItems(selectedDays);

        // 设置点击事件
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The only selected day cannot be cleared: with week [3], tapping position 2 shows
                // a toast and changes nothing, while tapping any other day adds it.
                if (habit.week.size() == 1 && (position + 1) == habit.week.get(0)) {
                    ToastUtils.showToastById(PersistentRepeatSettingActivity.this, R.string.no_repeat_day);
                } else {
                    // 刷新
                    if (selectedDays.get(position) <= 0) {
                        selectedDays.set(position, position + 1);
                    } else {
                        selectedDays.set(position, 0);
                    }

                    // Copying the slots and removing zeros yields the chosen days in ascending
                    // order; remove(Integer) removes by value, whereas remove(0) with an int would
                    // remove the first element by index.
                    habit.week = new ArrayList<Integer>(selectedDays);
                    while (habit.week.contains(0)) {
                        habit.week.remove(new Integer(0));
                    }

                    adapter.notifyDataSetChanged();
                    // A habit still marked as new is not saved here; its new week goes back only
                    // through the result set in onBackPressed.
                    if (habit.create == false) {
                        AppModel.INSTANCE.getHabitManager().modifyHabit(habit)  ;
                    }
                }
            }
        });
        
        
        // 返回
        TitleBar titleBar = (TitleBar)findViewById(R.id.tb_title) ;
        titleBar.setLeftButton(R.string.back, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed() ;
            }
        });
    }

    /**
     * Shows one row per slot of selectedDays and reads that field directly to draw each check
     * mark.
     */
    public final class RepeatAdapter extends BaseListAdapter<Integer> {
        private Context context;
        private LayoutInflater inflater;

        public RepeatAdapter(Context context, LayoutInflater inflater) {
            this.context = context;
            this.inflater = inflater;
        }

        public final class ViewHolder {
            public TextView descText;
            public ImageView checkIcon;
            public View lineView;
        }

        /**
         * 周几
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_persist_detail_setting, null);
                holder.descText = (TextView) convertView.findViewById(R.id.tv_des);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.lineView = convertView.findViewById(R.id.line_view);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // Position 0 maps to weekday 1, matching the slot numbering used in onCreate.
            holder.descText.setText(WeekdayNames.getEveryWeekdayName(position + 1));
            // The divider is hidden only under the last row.
            if (position == getCount() - 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }

            if (selectedDays.get(position) > 0) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * The title bar's back button calls this too, so both ways back return the edited habit with
     * REPEAT_RESULT_CODE.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("UserHabit", habit);
        setResult(HabitCreateOrSettingActivity.REPEAT_RESULT_CODE, data);
        finish();
    }
}
