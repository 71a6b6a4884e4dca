/*
 * Shows the reward text for three farm levels, each computed from the user's total count of
 * successes, together with an upgrade prompt for each level. The threshold in each prompt is a
 * literal written into its format string here: 100, 1000 and 6000.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.FarmTheme;
import com.yy.pomodoro.widget.TitleBar;

public class FarmLevelActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_farm_level);


        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftText(R.string.back, getResources().getColor(R.color.common_text_color), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Despite its name, this holds the count of all successes, not a level number. FarmTheme
        // turns each tier number plus this count into the reward text.
        int level = AppModel.INSTANCE.getRecordManager().countAllSuccesses();

        TextView level1 = (TextView) findViewById(R.id.tv_farm_level1);
        TextView level2 = (TextView) findViewById(R.id.tv_farm_level2);
        TextView level3 = (TextView) findViewById(R.id.tv_farm_level3);
        TextView levelTip1 = (TextView) findViewById(R.id.tv_farm_level1_tip);
        TextView levelTip2 = (TextView) findViewById(R.id.tv_farm_level2_tip);
        TextView levelTip3 = (TextView) findViewById(R.id.tv_farm_level3_tip);

        level1.setText(FarmTheme.getRewardText(1, level));
        level2.setText(FarmTheme.getRewardText(2, level));
        level3.setText(FarmTheme.getRewardText(3, level));
        // These thresholds are filled only into the prompt strings; the reward texts above do not
        // read them.
        levelTip1.setText(getString(R.string.farm_upgrade_prompt1,100));
        levelTip2.setText(getString(R.string.farm_upgrade_prompt2,1000));
        levelTip3.setText(getString(R.string.farm_upgrade_prompt3,6000));
    }

}
