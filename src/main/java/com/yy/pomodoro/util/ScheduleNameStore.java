package com.yy.pomodoro.util;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.yy.pomodoro.R;

/**
 * Keeps the schedule name last typed in the name editor (preferences file "schedule").
 */
public final class ScheduleNameStore {

    private ScheduleNameStore() {
    }

    public static void save(Activity activity) {
        EditText nameText = (EditText) activity.findViewById(R.id.et_schedule_name);
        if (nameText != null) {
            activity.getSharedPreferences("schedule", Context.MODE_PRIVATE).edit()
                    .putString("schedule_name", nameText.getText().toString()).apply();
        }
    }
}
