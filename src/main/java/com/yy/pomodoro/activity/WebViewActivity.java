/*
 * Shows one H5 page in a WebView. Its address comes from the launching intent's data URI or,
 * failing that, its "url" extra, and the activity closes at once if neither gives one. Page
 * scripts reach the app through an object registered as "pomodoro", whose methods read login state
 * from AppModel's login manager, open the login screen, show toasts or start a share. Results go
 * back to the page by loading a "javascript:" URL that calls a function name the page supplied.
 * PageClient routes navigation, fills the "${uid}" placeholder and hides the progress bar, and
 * cookies are cleared whenever the activity pauses.
 */
package com.yy.pomodoro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开h5页面的页面
 */
public class WebViewActivity extends BaseFragmentActivity {

    /**
     * Shared with JsOperation and ShareCallback, which touch it only inside runOnUiThread because
     * their callbacks can arrive off the UI thread.
     */
    WebView webView;
    /**
     * Starting address: the refresh button reloads this value, and PageClient passes it to
     * IntentNavigator with every navigation.
     */
    private String url = "";
    PageClient pageClient = new PageClient();
    ChromeClient chromeClient = new ChromeClient();
    private TitleBar titleBar;
    private ProgressBar loadProgress;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        url = "";
        // The intent's data URI takes precedence, and the "url" extra is read only when the data
        // is absent or empty.
        if (getIntent().getData() != null) {
            url = getIntent().getData().toString();
        }
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("url");
        }
        // With no address the activity finishes before any view is looked up, so nothing below
        // runs.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        titleBar = (TitleBar) findViewById(R.id.tb_title);

        titleBar.setLeftButton(R.string.back, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightButton(R.string.refresh, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the starting address rather than the current page, so a refresh after
                // following links returns to the first page.
                webView.loadUrl(url);
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts see this object as window.pomodoro, and only its @JavascriptInterface
        // methods are callable from the page.
        webView.addJavascriptInterface(new JsOperation(this),"pomodoro");
        // An empty document is loaded before form data and history are cleared, and the real
        // address is loaded only at the end of onCreate.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearFormData();
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                // Downloads are not fetched here; the link is handed to whichever app answers
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.clearHistory();
        // Stays visible until PageClient.onPageFinished hides it.
        loadProgress = (ProgressBar) findViewById(R.id.load_progress);


        webView.loadUrl(url);

    }

    /**
     * WebView calls these methods on its own bridge thread, so every reply to the page is posted
     * with runOnUiThread.
     */
    class JsOperation{

        Activity mActivity;
        public JsOperation(Activity act){
            mActivity = act;
        }

        @JavascriptInterface
        public void getUid(String funName){
            final long uid = AppModel.INSTANCE.getLoginManager().getUserId();
            // When logged out the login screen opens and the page's function is never called, so
            // the page gets no answer.
            if(!AppModel.INSTANCE.getLoginManager().isLoggedIn()){
                IntentNavigator.openWxEntry(getApplication());
            } else {
                Logger.debug(this,"web view uid : "+uid + "fun:" + funName);
                // For example, funName "onUid" with user id 42 gives "javascript:onUid('42')". The
                // name is inserted as given.
                final String funct = "javascript:"+funName+"('"+uid+"')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.loadUrl(funct);
                        } catch (Exception e) {
                            Logger.error(this, "mWebView.loadUrl error", e);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void checkLoginState(String funName){
            if (AppModel.INSTANCE.getLoginManager().isLoggedIn()){
                // This check only logs, and the call goes on either way.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    LogUtil.info(this, "this is not in main looper");
                }
                // The page's function receives '1' when logged in and '0' otherwise, so it always
                // gets exactly one answer.
                final String functLogin = "javascript:"+funName+"('1')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.loadUrl(functLogin);
                        } catch (Exception e) {
                            Logger.error(this, "mWebView.loadUrl error", e);
                        }
                    }
                });
            } else {
                final String functNoLogin = "javascript:"+funName+"('0')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.loadUrl(functNoLogin);
                        } catch (Exception e) {
                            Logger.error(this, "mWebView.loadUrl error", e);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void jumpPage(String pageInfo){

            // Expects JSON such as {"page":"login"}. Any other page value does nothing, and
            // malformed JSON is only logged.
            if(pageInfo == null){
                return;
            }
            LogUtil.info(this,pageInfo,pageInfo);
            try {
                JSONObject jInfo = new JSONObject(pageInfo);
                String page = jInfo.optString("page");
                if ("login".equals(page)) {
                    IntentNavigator.openWxEntry(this.mActivity);
                }
            } catch (JSONException e){
                LogUtil.info(this,"json for jumpToPage is illegal",pageInfo);
            }
        }

        @JavascriptInterface
        public void showTip(String tipInfo){

            // Uses the application context, so the toast does not depend on this activity.
            ToastUtils.showToast(AppModel.INSTANCE.getContext(), tipInfo);

        }

        @JavascriptInterface
        public void pushLoginPage(){
            LogUtil.info(this,"login page");
            IntentNavigator.openWxEntry(this.mActivity);
        }

        @JavascriptInterface
        public void share(String fun) {
            int networkType = NetworkUtils.getNetworkType(AppModel.INSTANCE.getContext());
            // A network type of -1 is treated as no connection: a toast is shown and the page's
            // callback is never called.
            if (networkType == -1) {
                ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.no_network_tip);
            } else {
                doShare(fun);
            }

        }

        /**
         * The page's callback name travels into ShareCallback so the share result can be reported
         * back.
         */
        private void doShare(String callBack){

            String desc = getString(R.string.cj_share_text);
            // The same text is passed as both description arguments.
            ShareInfo shareInfo = new ShareInfo(5, desc, desc, "http://image.share.example/fjp/ac_share.jpg");
            shareInfo.targetUrl = "http://zx.share.example/hd.html";
            shareInfo.shareKind = 3;
            shareInfo.displayMode = 1;
            ShareSdk.INSTANCE.share(WebViewActivity.this, shareInfo, new ShareCallback(callBack));
        }

    }

    /**
     * Only a successful share calls back into the page. Failure shows a toast, and cancel does
     * nothing.
     */
    private final class ShareCallback implements AuthListener {

        String callbackName = "";

        public ShareCallback(String name){
            callbackName = name;
        }
        @Override
        public void onCompleteSuc(TokenInfo tokenInfo, UserInfo userInfo, String extra) {
            // The toast shows the callback name and the token info it received.
            ToastUtils.showToast(getApplicationContext(), "callback: " + callbackName + " tokenInfo: "
                    + tokenInfo);
            Logger.debug(this, "act share success");
            // The boolean is turned into text, so a callback named "done" runs
            // "javascript:done('true')".
            final String successScript = "javascript:"+callbackName+"('"+true+"')";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.loadUrl(successScript);
                    } catch (Exception e) {
                        Logger.error(this, "mWebView.loadUrl error", e);
                    }
                }
            });
        }

        @Override
        public void onFail(final int errorCode) {
            Logger.debug(this, "act share faile");
            // Failures never reach the page; only a toast is chosen from the error code.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // share SDK error codes: 12 no WeChat installed, 13 WeChat version too low
                    switch (errorCode) {
                        case 12:
                            ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.cj_no_wechat);
                            break;
                        case 13:
                            ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.cj_wechat_too_low);
                            break;
                        default:
                            ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.cj_share_fail);
                            break;
                    }
                }
            });
        }

        @Override
        public void onCancel() {

        }

        @Override
        public boolean isGetCode() {
            return false;
        }
    }


    final class PageClient extends WebViewClient {
        /**
         * Set by onLoadResource and read by onPageFinished, so the progress bar is hidden only
         * once at least one resource has loaded. It is reset after each use.
         */
        private boolean resourceLoaded = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // If IntentNavigator handles the address outside this view, loading stops here.
            if (IntentNavigator.openOutsideWebView(WebViewActivity.this, url, WebViewActivity.this.url)) {
                return true;
            }
            // All other links load in this same WebView, and returning true keeps the system from
            // handling them.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            resourceLoaded = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.info(this, url);
            // The placeholder becomes "uid=<id>" or an empty "uid=", and the rewritten address is
            // loaded again. For example, "a?${uid}" for user 7 becomes "a?uid=7". The new load has
            // no placeholder, so this does not repeat.
            if (url.contains("${uid}")) {
                if (AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
                    url = url.replace("${uid}", "uid=" + AppModel.INSTANCE.getLoginManager().getUserId());
                } else {
                    url = url.replace("${uid}", "uid=");
                }
                view.loadUrl(url);
            }
            // The superclass receives the rewritten address when a placeholder was replaced.
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.info(this, url);
            if (resourceLoaded) {
                resourceLoaded = false;
                loadProgress.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }


    }


    final class ChromeClient extends WebChromeClient {


        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Defers to the default alert handling.
            return super.onJsAlert(view, url, message, result);
        }

    }

    @Override
    protected void onPause() {
        // createInstance must come before getInstance, which throws if no instance was created.
        // Every cookie is then removed each time the activity pauses, so cookie-based page
        // sessions do not survive leaving the screen.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeAllCookie();
        super.onPause();
    }


}
