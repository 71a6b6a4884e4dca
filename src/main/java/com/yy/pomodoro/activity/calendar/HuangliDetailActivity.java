/*
 * Shows the Huangli object carried in the launching intent under the key huangli, calling finish
 * when it is absent. The detail view's finish button closes the activity, and finish is overridden
 * to suppress the transition animation.
 */
package com.yy.pomodoro.activity.calendar;

import android.os.Bundle;
import android.view.View;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.widget.calendar.HuangliDetailView;

public class HuangliDetailActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Huangli huangli = null;
        if (getIntent() != null) {
            huangli = (Huangli) getIntent().getSerializableExtra("huangli");
        }
        if (huangli == null) {
            finish();
        }
        setContentView(R.layout.activity_huangli_detail);
        HuangliDetailView huangliView = (HuangliDetailView) findViewById(R.id.dv_huangli);
        huangliView.showHuangli(huangli);
        huangliView.setFinishClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // 去除activity切换动画
        overridePendingTransition(0, 0);
    }
}
