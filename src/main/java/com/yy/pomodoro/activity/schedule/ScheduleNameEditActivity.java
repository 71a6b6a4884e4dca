/*
 * Edits the schedule name in one text field capped at a length the caller passes; the accomplish
 * button returns the text as the "schedule_name" extra with RESULT_OK, while a tap on the layout
 * or a back press closes with no result.
 */
package com.yy.pomodoro.activity.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.util.ScheduleNameStore;
import com.yy.pomodoro.widget.schedule.ScheduleLinearLayout;

public class ScheduleNameEditActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScheduleLinearLayout layout = (ScheduleLinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_schedule_name_edit, null);
        setContentView(layout);
        Intent intent = getIntent();
        String scheduleName = "";
        // 12 applies only when the extra is missing; ScheduleActivity passes 20 or 6.
        int maxLength = 12;
        if (intent != null) {
            scheduleName = intent.getStringExtra("schedule_name");
            maxLength = intent.getIntExtra("max_length", maxLength);
        }
        final EditText editText = (EditText) findViewById(R.id.et_schedule_name);

        // The length filter also applies to the text set below, so a longer incoming name is cut
        // to the limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        editText.setText(scheduleName);
        // Puts the cursor after the last character.
        editText.setSelection(editText.getText().length());

        findViewById(R.id.btn_accomplish).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("schedule_name", editText.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                ScheduleNameEditActivity.this.finish();
            }
        });

        // Finishing without setResult gives the caller RESULT_CANCELED and no data, and
        // ScheduleActivity ignores a null result.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScheduleNameEditActivity.this.finish();
            }
        });

        layout.setListener(new ScheduleLinearLayout.ScheduleListener() {

            @Override
            public void onSizeChanged() {
            }

            @Override
            public void onDispatchBackPress() {
                ScheduleNameEditActivity.this.finish();
            }

        });
    }

    @Override
    public void finish() {
        // Every path out of this screen goes through finish, so ScheduleNameStore.save runs on
        // each of them.
        ScheduleNameStore.save(this);
        super.finish();
    }
}
