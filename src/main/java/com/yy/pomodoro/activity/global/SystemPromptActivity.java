/*
 * Serves as the base for prompts that can appear over the lock screen. onCreate reads the "msgId"
 * and "msg" extras, sets the window flags, asks createView for the content and, under the
 * keyguard, backs it with the wallpaper. Subclasses override createView and may use the fields
 * already filled. The default shows one message with a confirm button.
 */
package com.yy.pomodoro.activity.global;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;

public class SystemPromptActivity extends BaseFragmentActivity {

    protected int msgId;
    protected String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            msgId = getIntent().getIntExtra("msgId", 0);
            message = getIntent().getStringExtra("msg");
        }
        // These flags are added before setContentView so the window shows over the lock screen and
        // turns the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Called after the extras are read, so overrides can rely on msgId and message.
        View view = createView();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean lockScreenOn = km.inKeyguardRestrictedInputMode();
        if (lockScreenOn) {
            view.setBackgroundDrawable(wallpaperManager.getDrawable());
        }
        setContentView(view);
    }

    public View createView() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_first_given_up, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        // A positive resource id wins over the text extra; 0, the default, keeps message as it was
        // read.
        if (msgId > 0) {
            message = getString(msgId);
        }
        tvMessage.setText(message);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        return view;
    }

}
