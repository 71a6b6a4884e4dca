/*
 * Announces a successful plant on the shared prompt layout and adapts its buttons to whether the
 * keyguard is active. Under the lock screen, only a confirm button that closes the prompt is
 * shown. Otherwise the user can close the prompt or open the main screen.
 */
package com.yy.pomodoro.activity.global;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.main.MainActivity;

/**
 * 种植成功
 */
public class PlantSuccessDialogActivity extends SystemPromptActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View createView() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_system_prompt, null);
        Button btnPunchLater = (Button) view.findViewById(R.id.btn_punch_later);
        Button btnPunch = (Button) view.findViewById(R.id.btn_punch);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        tvMsg.setText(R.string.str_plant_success);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // This is the same keyguard check the parent makes when it chooses the wallpaper
        // background, so the buttons and the background agree.
        boolean lockScreenOn = keyguardManager.inKeyguardRestrictedInputMode();
        if (lockScreenOn) {
            btnPunchLater.setText(R.string.confirm);
            // GONE also removes the button from layout, so its click listener, though set below,
            // cannot be tapped.
            btnPunch.setVisibility(View.GONE);
        } else {
            btnPunchLater.setText(R.string.view_later);
            btnPunch.setText(R.string.view);
        }
        btnPunchLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnPunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PlantSuccessDialogActivity.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes 0 under the NotificationType key for MainActivity to read.
                intent.putExtra("NotificationType", 0);
                startActivity(intent);
                finish();
            }
        });
        return view;
    }

}
