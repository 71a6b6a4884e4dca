/*
 * Shows the multiplayer planting screen only while the multiplayer manager reports an ongoing
 * session. If none is ongoing at creation, the activity finishes at once. While one is ongoing,
 * the back key is ignored. Punch notifications are turned off for this screen.
 */
package com.yy.pomodoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;

public class MultiPlayerPlantingActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppModel.INSTANCE.getMultiPlayerManager().isOngoing()) {
            setContentView(R.layout.activity_multi_player_planting);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only works once the session has ended; during a session the press is dropped.
        if (!AppModel.INSTANCE.getMultiPlayerManager().isOngoing()) {
            super.onBackPressed();
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MultiPlayerPlantingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Marked final, so subclasses cannot turn punch notifications back on.
     */
    @Override
    protected final boolean isPunchNotifyEnabled() {
        return false;
    }
}
