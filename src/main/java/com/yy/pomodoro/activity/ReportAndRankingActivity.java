/*
 * Hosts ReportPlantFragment in the rl_report container beneath a title bar whose back button
 * closes the screen.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.View;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.main.ReportPlantFragment;
import com.yy.pomodoro.widget.TitleBar;

public class ReportAndRankingActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_and_ranking);
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftButton(R.string.back, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fragment is added on the first onCreate; it is restored by the fragment manager afterwards.
        if (savedInstanceState == null) {
            // The transaction is committed asynchronously, so the fragment is not attached yet
            // when onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.rl_report, new ReportPlantFragment()).commit();
        }
    }
}
