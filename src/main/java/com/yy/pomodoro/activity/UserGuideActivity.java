/*
 * Shows help in a JavaScript-enabled WebView, loading one of two help pages depending on whether
 * the locale is English. The title bar's back text finishes the activity.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.util.LocaleUtils;
import com.yy.pomodoro.widget.TitleBar;

/**
 * 使用帮助 Activity
 */
public class UserGuideActivity extends BaseFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);
        
        WebView wv = (WebView) findViewById(R.id.web_view);
        
        wv.getSettings().setJavaScriptEnabled(true);
        if (LocaleUtils.isEnglish()) {
            wv.loadUrl("http://site.example/help-focusnow.html");
        } else {
            wv.loadUrl("http://site.example/mobile-help.html");
        }

        
        wv.setWebViewClient(new WebViewClient() {   
            @Override   
            public boolean shouldOverrideUrlLoading(WebView view, String url) {   
                // Links that IntentNavigator opens outside the WebView are consumed; any other
                // link loads in this same WebView. Returning true in both cases keeps the
                // WebView's default handling out.
                if (IntentNavigator.openOutsideWebView(UserGuideActivity.this, url, null)) {
                    return true;
                }
                view.loadUrl(url);   
                return true;   
            }   
        });
        
        TitleBar tb=(TitleBar)findViewById(R.id.tb_title);
        tb.setTitle(getString(R.string.use_help));
        tb.setLeftText(R.string.back, 
                getResources().getColor(R.color.common_text_color), 
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
