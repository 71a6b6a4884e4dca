/*
 * Shows a login page in a full-screen WebView with a centred spinner, loading the URL passed in
 * the intent extra "url". Its WebViewClient intercepts any navigation whose URL starts with
 * redirectPrefix, passes that URL to SnsLogin.handleCode and closes the activity, so the WebView
 * never loads that URL itself. Cache, form data and history are cleared before the first load.
 * Back closes the screen instead of stepping through WebView history.
 */
package com.yy.android.independentlogin.ui.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.yy.android.independentlogin.SnsLogin;

public class LoginWebViewActivity extends Activity {
    private WebView webView;
    private ProgressBar progressBar;
    private String redirectPrefix = "";
    private LoginWebViewClient webClient = new LoginWebViewClient();

    final class LoginWebViewClient extends WebViewClient {
        // 加载过资源后为 true, 页面加载完成时隐藏进度条
        private boolean resourceLoading = false;

        @Override
        public final void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Records that a resource was fetched, so the next onPageFinished can hide the
            // spinner.
            resourceLoading = true;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // If a page finishes with no resource fetched since the last hide, the spinner stays
            // as it is. Nothing in this class shows the spinner again once it is hidden.
            if (resourceLoading) {
                resourceLoading = false;
                progressBar.setVisibility(View.GONE);
            }

        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(redirectPrefix)) {
                // The full redirect URL is handed over, and returning true below stops the WebView
                // from loading it.
                SnsLogin.INSTANCE.handleCode(url);
                LoginWebViewActivity.this.finish();
                return true;
            }

            // Other URLs keep the default handling, so the WebView loads them itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout rootLayout = new LinearLayout(getApplicationContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout layout = new FrameLayout(getApplicationContext());
        // A height of 0 with weight 1 makes the frame take all the vertical space left in the root
        // layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        layout.setLayoutParams(layoutParams);

        // web view
        webView = new WebView(this);
        LayoutParams param4web = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        webView.setLayoutParams(param4web);

        // progress bar
        progressBar = new ProgressBar(this);
        LayoutParams param4progressBar = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param4progressBar.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(param4progressBar);

        // add web view and progress bar to layout
        layout.addView(webView);
        // It is added after the WebView, so the FrameLayout draws the spinner on top of the page,
        // centred by its gravity.
        layout.addView(progressBar);
        rootLayout.addView(layout);
        setContentView(rootLayout);

        webView.setWebViewClient(webClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        // 不使用缓存
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // clear input data
        webView.clearFormData();

        // 清除历史记录
        webView.clearHistory();

        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a Back press closes the activity. Auto-repeat events, with a
        // repeat count above 0, go to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
