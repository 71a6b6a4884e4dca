/*
 * Loads the URL from the "UrlKey" intent extra into a WebView with JavaScript enabled, under a
 * title taken from "TitleKey"; the back text finishes the screen.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.widget.TitleBar;

public class ProtocolActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);

        String title = getIntent().getStringExtra("TitleKey");
        String url = getIntent().getStringExtra("UrlKey");

        WebView web = (WebView) findViewById(R.id.web_view);
        web.getSettings().setJavaScriptEnabled(true);

        // The URL comes straight from the launching intent, so callers must always supply
        // "UrlKey".
        web.loadUrl(url);

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setTitle(title);
        titleBar.setLeftText(R.string.back, getResources().getColor(R.color.common_text_color), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
