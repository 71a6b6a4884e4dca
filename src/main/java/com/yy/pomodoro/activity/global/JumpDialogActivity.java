/*
 * Reuses the system prompt layout as a two-button dialog showing the intent's "title" text. One
 * button closes it, and the other opens the schedule screen. The message prepared by the parent's
 * onCreate is not used here; the text comes only from that extra.
 */
package com.yy.pomodoro.activity.global;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.schedule.ScheduleActivity;

public class JumpDialogActivity extends SystemPromptActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View createView() {
        Intent intent = getIntent();
        String msg = "";
        if (intent != null) {
            msg = intent.getStringExtra("title");
        }
        // Covers an intent without the extra, so setText never receives null.
        if (msg == null)
            msg = "";

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_system_prompt,
                                                      null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        Button btnPunchLater = (Button) view.findViewById(R.id.btn_punch_later);
        Button btnPunch = (Button) view.findViewById(R.id.btn_punch);

        tvMsg.setText(msg);
        btnPunchLater.setText(R.string.cancel);
        btnPunch.setText(R.string.forward);

        btnPunchLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnPunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JumpDialogActivity.this,
                                           ScheduleActivity.class);
                // setFlags replaces any flags already on the new intent; CLEAR_TOP closes
                // activities above an existing schedule screen instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing after the start closes this prompt so it does not remain behind the
                // schedule screen.
                finish();
            }
        });
        return view;
    }

}
