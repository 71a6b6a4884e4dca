/*
 * Sets up the shared web-view layout under a find-password title whose left arrow finishes the
 * activity.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.yy.pomodoro.R;
import com.yy.pomodoro.widget.TitleBar;

public class UpdatePasswordActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);
        
        TitleBar tb = (TitleBar) findViewById(R.id.tb_title);
        tb.setTitle(this.getString(R.string.find_passwrod));
        tb.setLeftButton(0, R.drawable.ic_left_arrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class JSOperation {
        @JavascriptInterface
        public void call() {
            finish();
        }
    }


}
