/*
 * Shows join and create entries, each with a user count, above a list of system habit templates.
 * Templates are requested when the screen is created and shown from the manager's cache on each
 * resume. onTemplateAck then updates both counts and replaces the list when templates arrive. The
 * create entry opens the create-or-setting screen with an empty UserHabit, a template row opens
 * the habit setting with a habit built from that template, and join opens its own screen.
 */
package com.yy.pomodoro.activity.habit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.HabitCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.SysTemplate;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.widget.TitleBar;

import java.util.List;

/**
 * Lists system habit templates and offers joining an existing habit or creating a new one.
 * Template results come back through HabitCallbacks.TemplateListener.
 */
public class AddHabitActivity extends BaseFragmentActivity implements HabitCallbacks.TemplateListener {
    private TextView joinCountView;
    private TextView createCountView;

    private ListView habitList;
    private HabitTemplateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_habit);
        // Sent before the views are looked up; onResume later fills the list from whatever the
        // manager has cached.
        AppModel.INSTANCE.getHabitManager().fetchSysTemplates();
        View joinLayout = findViewById(R.id.rl_join_habit);
        View createLayout = findViewById(R.id.rl_create_habit);
        joinLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddHabitActivity.this, JoinHabitActivity.class));
            }
        });
        createLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddHabitActivity.this, HabitCreateOrSettingActivity.class);
                // A blank UserHabit under the "UserHabit" extra tells the create-or-setting screen
                // it is starting a new habit.
                UserHabit userHabit = new UserHabit();
                intent.putExtra("UserHabit", userHabit);
                startActivity(intent);
            }
        });
        ((TextView) joinLayout.findViewById(R.id.tv_add_habit_header))
                .setText(R.string.str_join_habit);
        ((TextView) createLayout.findViewById(R.id.tv_add_habit_header))
                .setText(R.string.str_create_habit);
        // The join and create rows reuse one layout, so each count view is looked up inside its
        // own row.
        joinCountView = (TextView) joinLayout.findViewById(R.id.tv_user_count);
        createCountView = (TextView) createLayout.findViewById(R.id.tv_user_count);
        habitList = (ListView)findViewById(R.id.lv_habit);
        adapter = new HabitTemplateAdapter();
        habitList.setAdapter(adapter);
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftButton(R.string.back, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onTemplateAck(final List<SysTemplate> sysHabits, final long joinHabitCount, final long createHabitCount) {
        // Both counts use the same habit_user_count format; for example, a join count of 12 is
        // formatted into that string as 12.
        joinCountView.setText(getString(R.string.habit_user_count, joinHabitCount));
        createCountView.setText(getString(R.string.habit_user_count, createHabitCount));
        // An empty or null list leaves the current items untouched, such as the cached ones set in
        // onResume.
        if (!EmptyCheck.isEmpty(sysHabits)) {
            adapter.setItems(sysHabits);
        }
    }

    @Override
    public void onGetTemplateFailure(int errorCode, String message) {
        // A failure is only logged; the list keeps whatever onResume loaded.
        LogUtil.error(this, "get habit template failed, errorCode:%d,message:%s", errorCode, message);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the manager's cache each time the screen returns, so templates fetched
        // while away appear.
        adapter.setItems(AppModel.INSTANCE.getHabitManager().getSysTemplates());
    }

    private final class HabitTemplateAdapter extends BaseListAdapter<SysTemplate> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is offered, and its child
            // views are cached in a ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_habit, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_habit_name);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_user_count);
                holder.addButton = (Button) convertView.findViewById(R.id.btn_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SysTemplate template = getItem(position);
            holder.nameView.setText(template.name);
            holder.countView.setText(getString(R.string.habit_user_count, template.times));
            // The listener is set on every bind, not only at inflation, because a recycled row
            // must open its current template.
            holder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserHabit habit = new UserHabit(template);
                    IntentNavigator.openHabitSetting(AddHabitActivity.this, habit);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's views so rebinding skips repeated findViewById lookups.
     */
    private static final class ViewHolder {
        public TextView nameView;
        public TextView countView;
        public Button addButton;
    }

}
