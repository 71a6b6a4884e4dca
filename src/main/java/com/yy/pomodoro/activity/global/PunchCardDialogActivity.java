/*
 * Prompts the user when a habit's punch time arrives; the habit is identified by a type id and a
 * creation time taken from the intent. "Later" schedules a new reminder ten minutes out, and
 * "punch" records the punch on the matching habit if it still exists. Both buttons close the
 * prompt.
 */
package com.yy.pomodoro.activity.global;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;

/**
 * 打卡时间到
 */
public class PunchCardDialogActivity extends SystemPromptActivity {

    private int typeId;
    private long habitCreateTime;
    private long alarmTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View createView() {
        // Missing extras fall back to -1 and 0, and findHabit and remindLater receive these values
        // as they are.
        typeId = getIntent().getIntExtra("type_id", -1);
        habitCreateTime = getIntent().getLongExtra("habit_create_time", 0);
        alarmTime = getIntent().getLongExtra("alarm_time", 0);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_system_prompt, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        Button btnPunchLater = (Button) view.findViewById(R.id.btn_punch_later);
        Button btnPunch = (Button) view.findViewById(R.id.btn_punch);
        // message was read from the "msg" extra by the parent's onCreate before it called
        // createView.
        tvMsg.setText(message);

        btnPunchLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 10 * 60 * 1000 = 600000 ms, so the next reminder comes ten minutes after the
                // tap.
                Alarm.remindLater(AppModel.INSTANCE.getContext(), typeId, habitCreateTime, System.currentTimeMillis() + 10 * 60 * 1000);
                finish();
            }
        });

        btnPunch.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                UserHabit habit = AppModel.INSTANCE
                        .getHabitManager().findHabit(typeId, habitCreateTime);
                // A habit that findHabit cannot locate is skipped, and the prompt just closes.
                if (habit != null) {
                    habit.punch();
                }
                finish();
            }
        });
        return view;
    }

}
