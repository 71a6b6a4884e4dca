/*
 * Shows the web page named by the launching intent's url extra in a WebView, with a back, close,
 * refresh and title bar and a tappable error view, and gives page scripts a bridge object named
 * pomodoro. PageClient runs each load: it swaps the placeholder ${uid} in the URL, shows and
 * dismisses the loading dialog, switches to the error view on failure, and moves the title margins
 * when history exists. JsOperation lets the page check login state, get the user id, open app
 * screens, set the title, show toasts and start a share. A share needs two calls in order:
 * getShareContent first fills the shareType, shareIcon, shareContent, shareUrl and shareBitmap
 * fields, then share reads them through doShare. Share results come back through ShareCallback,
 * and through onActivityResult and onResponse, which pass SDK replies on to ShareSdk.
 */
package com.yy.pomodoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.TaskManager;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.pomodoro.util.NotificationHelper;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Also takes responses from the Weibo SDK, which onResponse hands to ShareSdk.
 */
public class CommonChannelActActivity extends BaseFragmentActivity implements IWeiboHandler.Response {

    private TextView backButton;

    private TextView closeButton;

    private TextView titleView;

    private TextView refreshButton;

    private TextView errorView;

    /**
     * Package-visible and assigned partway through onCreate. The click listeners, clients and
     * bridge read it only after onCreate has set it.
     */
    WebView mWebView;

    private String pageTitle;

    /**
     * Becomes true when any page other than about:blank starts to load.
     */
    private boolean pageStarted;

    /**
     * Bridge instance registered with the WebView under the name pomodoro.
     */
    private JsOperation jsOperation;

    /**
     * Starting URL from the intent. Every navigation also passes it to
     * IntentNavigator.openOutsideWebView.
     */
    private String pageUrl = "";

    /**
     * The four button sizes are measured once in onCreate. onPageFinished uses them as title
     * margins.
     */
    private int backButtonWidth;

    private int backButtonHeight;

    private int closeButtonWidth;

    private int closeButtonHeight;

    /**
     * Share mode sent by the page through getShareContent. It is -1 until then, and doShare has no
     * case for -1, so a share call made before getShareContent does nothing.
     */
    private int shareType = -1;

    /**
     * Icon URL from the page. When it is empty, shareKind becomes 0, and target 6 falls back to
     * the bundled default image.
     */
    String shareIcon;

    String shareContent;

    /**
     * A 150x150 copy of the icon, filled on the IO thread by getShareContent. It keeps its earlier
     * value, first null, until a download succeeds.
     */
    Bitmap shareBitmap;

    /**
     * Link from the page. When it is empty, doShare puts in a fixed fallback URL.
     */
    String shareUrl;

    private PageClient viewClient = new PageClient();

    ChromeClient chromeClient = new ChromeClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id looked up below, and the title view's parent must
        // be a RelativeLayout, because onPageFinished casts its layout params to that type.
        setContentView(R.layout.activity_web_view);
        jsOperation = new JsOperation(this);
        pageUrl = getIntent().getStringExtra("url");
        pageTitle = getIntent().getStringExtra("title");
        // The url extra is required. Without it the activity finishes at once, before any view is
        // wired up or any load begins.
        if (TextUtils.isEmpty(pageUrl)) {
            finish();
            return;
        }

        backButton = (TextView) findViewById(R.id.tv_back);
        // Back steps through the WebView's history first and leaves the activity only when there
        // is no earlier page. Close always leaves at once.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWebView.canGoBack()) {
                    mWebView.goBack();
                }else {
                    finish();
                }
            }
        });
        closeButton = (TextView) findViewById(R.id.tv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        // Uses the intent's title only when it is present. Otherwise the layout's default text
        // stays until the page calls getPageTitle.
        if(!EmptyCheck.isEmpty(pageTitle)) {
            titleView.setText(pageTitle);
        }
        refreshButton = (TextView) findViewById(R.id.tv_refresh);
        // Reloads the URL the WebView is showing now, which may differ from pageUrl after
        // navigation. If no URL has loaded yet, it does nothing.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!EmptyCheck.isEmpty(mWebView.getUrl())) {
                    mWebView.loadUrl(mWebView.getUrl());
                }
            }
        });
        errorView = (TextView) findViewById(R.id.tv_load_error);
        // Undoes what onReceivedError showed: hides the error text, shows the WebView again and
        // retries its current URL.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                if(!EmptyCheck.isEmpty(mWebView.getUrl())) {
                    mWebView.loadUrl(mWebView.getUrl());
                }
            }
        });
        // UNSPECIFIED specs of size 0 make each button report its natural size. During onCreate,
        // before layout runs, getWidth would still return 0.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        backButton.measure(w, h);
        backButtonHeight = backButton.getMeasuredHeight();
        backButtonWidth = backButton.getMeasuredWidth();
        w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        closeButton.measure(w, h);
        closeButtonHeight = closeButton.getMeasuredHeight();
        closeButtonWidth = closeButton.getMeasuredWidth();
        // The button listeners above only read mWebView when clicked, and by then this line has
        // set it.
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setWebViewClient(viewClient);
        mWebView.setWebChromeClient(chromeClient);
        // JavaScript must be on, or neither the page scripts nor the bridge and javascript:
        // callbacks would run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach JsOperation as the global object pomodoro. Only its methods annotated
        // @JavascriptInterface can be called from the page.
        mWebView.addJavascriptInterface(jsOperation,"pomodoro");
        // With a null base URL this empty document loads as about:blank. onPageStarted skips that
        // URL, so this step shows no loading dialog. Form data and history are cleared before the
        // real URL is requested.
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mWebView.clearFormData();
        // Downloads are not handled inside the WebView. The URL goes out in an ACTION_VIEW intent
        // to whatever app can open it.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mWebView.clearHistory();
        mWebView.loadUrl(pageUrl);
        // Starts a user-info fetch and registers the share app before the page can reach the
        // login, uid or share methods of the bridge.
        AppModel.INSTANCE.getLoginManager().fetchUserInfo();
        ShareManager.registerWxApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume and onPause only exist from API 11, so older devices skip these calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
        }
        // Opening or returning to this screen clears the channel notification.
        NotificationHelper.cancelNotification(getApplicationContext(), NotificationHelper.channelNotificationId);
    }

    @Override
    protected void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
        // CookieSyncManager has to be created before getInstance can be used. After the sync
        // starts, every cookie is removed, so each pause wipes the page's cookies and the next
        // load starts without them.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeAllCookie();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only calls super. A new intent does not reload the page or change pageUrl or the title.
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from activities the share SDK opened on to ShareSdk, so a share begun in
        // doShare can finish.
        ShareSdk.INSTANCE.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResponse(BaseResponse br) {
        // Null responses are dropped. Any other response goes to ShareSdk.
        if(br != null){
            ShareSdk.INSTANCE.handleWeiboResponse(br);
        }
    }

    /**
     * Both overrides defer to the default behaviour. The page sets the bar title through the
     * bridge's getPageTitle, not through onReceivedTitle.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        //在此监听标题设置

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }

    /**
     * Runs the page-load cycle: navigation routing, rewriting the uid placeholder, the loading
     * dialog, the close button and title margins, and the error view.
     */
    final class PageClient extends WebViewClient {

        /**
         * Set by every resource fetch and reset when a page finishes.
         */
        private boolean resourceLoaded = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // IntentNavigator decides, given the URL and the starting pageUrl, whether to handle
            // the URL outside the WebView. If it does not, the URL is loaded here. Both branches
            // return true, so the WebView never falls back to its default handling.
            if (IntentNavigator.openOutsideWebView(CommonChannelActActivity.this, url, pageUrl)) {
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view,url);
            resourceLoaded = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.info("web_view_activity", url+" start at:" + System.currentTimeMillis());
            // A URL that contains the literal ${uid} is rewritten and loaded again. Logged in as
            // user 42, page?${uid} becomes page?uid=42; logged out, it becomes page?uid= with no
            // value. The new URL has no placeholder, so its own start does not rewrite again.
            // super receives the rewritten string.
            if(url.contains("${uid}")){
                if(AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
                    long uid = AppModel.INSTANCE.getLoginManager().getUserId();
                    url =url.replace("${uid}","uid="+uid);
                }else{
                    url =url.replace("${uid}","uid=");
                }
                view.loadUrl(url);
            }
            super.onPageStarted(view, url, favicon);
            // A blank start (the empty load from onCreate) raises no dialog. Any other start first
            // dismisses whatever dialog is up, so only one progress dialog is shown. The true
            // argument is passed on to showProgressDialog.
            if(url != null && !url.equals("about:blank")) {
                pageStarted = true;
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                AppModel.INSTANCE.getTaskDialogController().showProgressDialog(CommonChannelActActivity.this,getString(R.string.loading),true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The flag is only reset here. Nothing in this method depends on it.
            super.onPageFinished(view, url);
            LogUtil.info("web_view_activity", url+" finish at:" + System.currentTimeMillis());
            if(resourceLoaded) {
                resourceLoaded = false;
            }

            // Every finish dismisses the loading dialog, including the finish of a page whose load
            // failed.
            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
            // With history, the close button shows and the title gets equal left and right margins
            // of back width plus close width: buttons 40 and 40 px wide give 80 px on each side.
            // Without history, close is hidden and both margins equal the back width, so the title
            // keeps clear of the buttons on both sides.
            if(mWebView.canGoBack()) {
                closeButton.setVisibility(View.VISIBLE);
                if(titleView != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                    params.setMargins(backButtonWidth + closeButtonWidth, 0, backButtonWidth + closeButtonWidth, 0);
                    titleView.setLayoutParams(params);
                }
            }else{
                closeButton.setVisibility(View.GONE);
                if(titleView != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                    params.setMargins(backButtonWidth, 0, backButtonWidth, 0);
                    titleView.setLayoutParams(params);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            // Hides the WebView and shows the tappable error text. The work is posted with
            // runOnUiThread before touching views, and tapping the error text starts the retry.
            super.onReceivedError(view, errorCode, description, failingUrl);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                    mWebView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * Bridge called from page scripts. WebView calls these methods on a background thread, so the
     * methods that load scripts, change views or show toasts post that work with runOnUiThread.
     */
    class JsOperation
    {
        /**
         * Activity used to open screens. onCreate passes in the enclosing activity.
         */
        Activity mActivity;

        public JsOperation(Activity activity)
        {
            mActivity=activity;
        }
        /**
         * Answers by calling the page's named function with '1' when logged in and '0' when not.
         * For example, checkLoginState("onState") runs javascript:onState('1'). The page gets its
         * answer later, not as a return value.
         */
        @JavascriptInterface
        public void	checkLoginState(final String jsFuntion){
            if(AppModel.INSTANCE.getLoginManager().isLoggedIn()){
                // Only logs when the call arrives off the main thread, which is where bridge calls
                // usually arrive. The script is posted to the UI thread either way.
                if(Looper.myLooper() != Looper.getMainLooper()){
                    LogUtil.info(this,"this is not in main looper");
                }
                final String script = "javascript:" + jsFuntion + "('" + Integer.valueOf(1) + "')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A javascript: URL runs the script in the current page. The catch
                            // logs any failure so it cannot crash the activity.
                            mWebView.loadUrl(script);
                        } catch (Exception e) {
                            LogUtil.error(this,"mWebView.loadUrl error" ,e);
                        }
                    }
                });
            }else{
                final String script = "javascript:" + jsFuntion + "('" + Integer.valueOf(0) + "')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mWebView.loadUrl(script);
                        } catch (Exception e) {
                            LogUtil.error(this,"mWebView.loadUrl error" ,e);
                        }
                    }
                });
            }
        }
        @JavascriptInterface
        public void	myschedule(){
            Log.v("","web to my schedule");
            IntentNavigator.openSchedule(CommonChannelActActivity.this);
        }

        @JavascriptInterface
        public void jumpPage(final String json){
            if(json != null) {
                LogUtil.info(this, json,json);
                try {
                    JSONObject obj = new JSONObject(json);
                    final String jumpPage = obj.optString("page");
                    if("login".equals(jumpPage)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IntentNavigator.openWxEntry(mActivity);
                            }
                        });
                    }
                }catch (JSONException e){
                    LogUtil.info(this,"json for jumpToPage is illegal",json);
                }
            }
        }

        @JavascriptInterface
        public void showTip(String text){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(AppModel.INSTANCE.getContext(), text);
                }
            });

        }

        @JavascriptInterface
        public void getUid(final String jsFuntion) {
            long uid = AppModel.INSTANCE.getLoginManager().getUserId();
            if(!AppModel.INSTANCE.getLoginManager().isLoggedIn()){
                IntentNavigator.openWxEntry(getApplication());
            }else{
                LogUtil.verbose("web_view_activity","get web view uid : " + uid + "fun:" + jsFuntion + " " + System.currentTimeMillis());
                final String script = "javascript:" + jsFuntion + "('" + uid + "')";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mWebView.loadUrl(script);
                        } catch (Exception e) {
                            LogUtil.error(this,"mWebView.loadUrl error" ,e);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void getShareContent(String json){
            try{
                JSONObject jsonObject = new JSONObject(json);
                shareIcon = jsonObject.getString("icon");
                shareContent = jsonObject.getString("content");
                shareUrl = jsonObject.getString("url");
                shareType = jsonObject.getInt("type");//分享的界面
                // The icon is fetched and scaled on the IO thread. share may run before the fetch
                // ends, and then doShare sees whatever shareBitmap held before.
                if(!EmptyCheck.isEmpty(shareIcon)){
                    AppModel.INSTANCE.postToIoThread(new Runnable() {
                        @Override
                        public void run() {
                            InputStream in = null;
                            try{
                                in = new URL(shareIcon).openStream();
                                Bitmap iconBitmap = BitmapFactory.decodeStream(in);
                                // If the stream is not a decodable image, decodeStream returns
                                // null and the scaling call throws. The catch absorbs that and
                                // leaves shareBitmap unchanged.
                                shareBitmap = Bitmap.createScaledBitmap(iconBitmap, 150, 150, true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally{
                                // The stream is closed in every case that opened it. A failure
                                // while closing is ignored.
                                if(in != null){
                                    try{
                                        in.close();
                                    }catch (IOException ignored){
                                    }
                                }
                            }

                        }
                    });

                }
            }catch (Exception e){
                LogUtil.error("web_view_activity","get share content error : "+e.getMessage());
            }

        }

        @JavascriptInterface
        public void getPageTitle(final String title){
            if(title != null && titleView != null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(title);
                    }
                });
            }
        }

        @JavascriptInterface
        public void share(final String text){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int networkType = NetworkUtils.getNetworkType(AppModel.INSTANCE.getContext());
                    if(networkType == -1) {
                        ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.no_network_tip);
                    }else {
                        doShare(text);
                    }
                }
            });
        }

        @JavascriptInterface
        public void pushLoginPage(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.info(this, "login page");
                    IntentNavigator.openWxEntry(mActivity);
                }
            });
        }

        /**
         * Picks the target from shareType: 0 lets the user choose in a dialog, and 1 to 4 go
         * straight to one fixed target. Any other value, including the starting -1, matches no
         * case and shares nothing. Every branch builds the ShareInfo by the same steps and differs
         * only in target type (5, 6 or 7) and display mode.
         */
        private  void doShare(final String text){
            //新的jsbridge下，0代表分享到微信和QQ（仅Android）；1代表只分享到微信朋友圈；2代表只分享到微信好友；3代表只分享到新浪微博；4代表只分享到QQ（仅Android）
            switch (shareType){
                case 0:
                    ShareTypeSelectDialog.Builder shareTypeSelectBuilder = new ShareTypeSelectDialog.Builder();
                    shareTypeSelectBuilder.setListener(new ShareTypeSelectDialog.Builder.ShareTypeListener() {
                        @Override
                        public void onShareTypeSelected(int shareType) {
                            int reqType = 0; // 5 微信, 6 QQ, 7 新浪微博
                            int displayMode = 0;
                            // Dialog choice 0 gives target 5 with mode 1, choice 1 gives target 5
                            // with mode 0, choice 2 gives target 7, and choice 4 gives target 6.
                            // Any other choice leaves target 0, mode 0 and an empty package name.
                            switch (shareType){
                                case 0:
                                    reqType = 5;
                                    displayMode = 1;
                                    break;
                                case 1:
                                    reqType = 5;
                                    break;
                                case 2:
                                    reqType = 7;
                                    break;
                                case 4:
                                    reqType = 6;
                                    break;
                            }
                            final int targetType = reqType;
                            final int dispalyType = displayMode;
                            final CommonChannelActActivity currentAct = CommonChannelActActivity.this;
                            String packageName = "";
                            switch (targetType){
                                case 5:
                                    packageName = "com.tencent.mm";
                                    break;
                                case 6:
                                    packageName = "com.tencent.mobileqq";
                                    break;
                                case 7:
                                    packageName = "com.sina.weibo";
                                    break;
                            }
                            // While a task is running, sharing is blocked unless TaskManager
                            // whitelists the target's package. The user gets a warning dialog
                            // whose buttons both just dismiss it, and nothing is shared.
                            if(AppModel.INSTANCE.getTaskManager().isRunning() && !TaskManager.isWhiteListed(packageName)) {
                                ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
                                params.setPositiveResId(R.string.share_later);
                                params.setMessageResId(R.string.share_waring);
                                params.setCallback(new ButtonCallbacks.ButtonListener() {
                                    @Override
                                    public void onPositiveButtonClicked(int requestCode) {
                                        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                                    }

                                    @Override
                                    public void onNegativeButtonClicked(int requestCode) {
                                        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                                    }
                                });
                                AppModel.INSTANCE.getTaskDialogController().showDialog(currentAct,params.create());
                                return;
                            }
                            // The title is the app's share-title string. Content and icon come
                            // from the page's last getShareContent call.
                            ShareInfo mShareInfo = new ShareInfo(targetType, getString(R.string.share_title), shareContent, shareIcon);
                            if (EmptyCheck.isEmpty(shareUrl)) {
                                mShareInfo.targetUrl = "http://share.example";
                            } else {
                                mShareInfo.targetUrl = shareUrl;
                            }
                            // shareKind is 3 when an icon URL exists and 0 when it does not.
                            if (EmptyCheck.isEmpty(shareIcon)) {
                                mShareInfo.shareKind = 0;
                            } else {
                                mShareInfo.shareKind = 3;
                            }

                            // Target 5 uses the downloaded bitmap as its thumbnail and blanks url,
                            // but only once a bitmap exists. Target 7 instead appends the joining
                            // string and shareUrl to the description, giving content, then
                            // conjunct, then link.
                            if (targetType == 5) {
                                if(shareBitmap != null){
                                    mShareInfo.thumbnail = shareBitmap;
                                    mShareInfo.url = "";
                                }
                            } else if (targetType == 7) {
                                mShareInfo.description += getString(R.string.sina_share_conjunct) + shareUrl;
                            }
                            mShareInfo.displayMode = dispalyType;
                            // Mode 1 on target 5 also uses the content as the share title. Target
                            // 6 gets the bundled default image when there is no icon, and
                            // otherwise has url set to the icon URL.
                            if (targetType == 5 && dispalyType == 1) {
                                mShareInfo.shareTitle = shareContent;
                            } else if (targetType == 6) {
                                if (EmptyCheck.isEmpty(shareIcon)) {
                                    //默认图片
                                    mShareInfo.thumbnail = BitmapFactory.decodeResource(getApplication().getResources(),R.drawable.default_act_share);
                                } else
                                    mShareInfo.url = shareIcon;
                            }

                            // 以下是分享结果callback
                            ShareSdk.INSTANCE.share(currentAct, mShareInfo, new ShareCallback(text));
                        }
                    });
                    // Shows the choice dialog. The listener above builds and sends the share only
                    // after the user picks.
                    AppModel.INSTANCE.getTaskDialogController().showDialog(CommonChannelActActivity.this, shareTypeSelectBuilder.build());
                    break;
                // Fixed target 5 with mode 1, the same as dialog choice 0. targetType1 is a
                // constant, so the package switch always takes its first case.
                case 1:
                    final int targetType1 = 5;
                    final int dispalyType1 = 1;
                    final CommonChannelActActivity currentAct1 = CommonChannelActActivity.this;
                    String packageName1 = "";
                    switch (targetType1){
                        case 5:
                            packageName1 = "com.tencent.mm";
                            break;
                        case 6:
                            packageName1 = "com.tencent.mobileqq";
                            break;
                        case 7:
                            packageName1 = "com.sina.weibo";
                            break;
                    }
                    if(AppModel.INSTANCE.getTaskManager().isRunning() && !TaskManager.isWhiteListed(packageName1)) {
                        ConfirmDialog.ConfirmParams params1 = new ConfirmDialog.ConfirmParams();
                        params1.setPositiveResId(R.string.share_later);
                        params1.setMessageResId(R.string.share_waring);
                        params1.setCallback(new ButtonCallbacks.ButtonListener() {
                            @Override
                            public void onPositiveButtonClicked(int requestCode) {
                                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            }

                            @Override
                            public void onNegativeButtonClicked(int requestCode) {
                                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            }
                        });
                        AppModel.INSTANCE.getTaskDialogController().showDialog(currentAct1,params1.create());
                        return;
                    }
                    ShareInfo mShareInfo1 = new ShareInfo(targetType1, getString(R.string.share_title), shareContent, shareIcon);
                    if (EmptyCheck.isEmpty(shareUrl)) {
                        mShareInfo1.targetUrl = "http://share.example";
                    } else {
                        mShareInfo1.targetUrl = shareUrl;
                    }
                    if (EmptyCheck.isEmpty(shareIcon)) {
                        mShareInfo1.shareKind = 0;
                    } else {
                        mShareInfo1.shareKind = 3;
                    }

                    if (targetType1 == 5) {
                        if(shareBitmap != null){
                            mShareInfo1.thumbnail = shareBitmap;
                            mShareInfo1.url = "";
                        }
                    } else if (targetType1 == 7) {
                        mShareInfo1.description += getString(R.string.sina_share_conjunct) + shareUrl;
                    }
                    mShareInfo1.displayMode = dispalyType1;
                    if (targetType1 == 5 && dispalyType1 == 1) {
                        mShareInfo1.shareTitle = shareContent;
                    } else if (targetType1 == 6) {
                        if (EmptyCheck.isEmpty(shareIcon)) {
                            //默认图片
                            mShareInfo1.thumbnail = BitmapFactory.decodeResource(getApplication().getResources(),R.drawable.default_act_share);
                        } else
                            mShareInfo1.url = shareIcon;
                    }

                    // 以下是分享结果callback
                    ShareSdk.INSTANCE.share(currentAct1, mShareInfo1, new ShareCallback(text));
                    break;
                // Fixed target 5 with mode 0, the same as dialog choice 1, so the content is not
                // used as the title.
                case 2:
                    final int targetType2 = 5;
                    final int dispalyType2 = 0;
                    final CommonChannelActActivity currentAct2 = CommonChannelActActivity.this;
                    String packageName2 = "";
                    switch (targetType2){
                        case 5:
                            packageName2 = "com.tencent.mm";
                            break;
                        case 6:
                            packageName2 = "com.tencent.mobileqq";
                            break;
                        case 7:
                            packageName2 = "com.sina.weibo";
                            break;
                    }
                    if(AppModel.INSTANCE.getTaskManager().isRunning() && !TaskManager.isWhiteListed(packageName2)) {
                        ConfirmDialog.ConfirmParams params2 = new ConfirmDialog.ConfirmParams();
                        params2.setPositiveResId(R.string.share_later);
                        params2.setMessageResId(R.string.share_waring);
                        params2.setCallback(new ButtonCallbacks.ButtonListener() {
                            @Override
                            public void onPositiveButtonClicked(int requestCode) {
                                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            }

                            @Override
                            public void onNegativeButtonClicked(int requestCode) {
                                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            }
                        });
                        AppModel.INSTANCE.getTaskDialogController().showDialog(currentAct2,params2.create());
                        return;
                    }
                    ShareInfo mShareInfo2 = new ShareInfo(targetType2, getString(R.string.share_title), shareContent, shareIcon);
                    if (EmptyCheck.isEmpty(shareUrl)) {
                        mShareInfo2.targetUrl = "http://share.example";
                    } else {
                        mShareInfo2.targetUrl = shareUrl;
                    }
                    if (EmptyCheck.isEmpty(shareIcon)) {
                        mShareInfo2.shareKind = 0;
                    } else {
                        mShareInfo2.shareKind = 3;
                    }

                    if (targetType2 == 5) {
                        if(shareBitmap != null){
                            mShareInfo2.thumbnail = shareBitmap;
                            mShareInfo2.url = "";
                        }
                    } else if (targetType2 == 7) {
                        mShareInfo2.description += getString(R.string.sina_share_conjunct) + shareUrl;
                    }
                    mShareInfo2.displayMode = dispalyType2;
                    if (targetType2 == 5 && dispalyType2 == 1) {
                        mShareInfo2.shareTitle = shareContent;
                    } else if (targetType2 == 6) {
                        if (EmptyCheck.isEmpty(shareIcon)) {
                            //默认图片
                            mShareInfo2.thumbnail = BitmapFactory.decodeResource(getApplication().getResources(),R.drawable.default_act_share);
                        } else
                            mShareInfo2.url = shareIcon;
                    }

                    // 以下是分享结果callback
                    ShareSdk.INSTANCE.share(currentAct2, mShareInfo2, new ShareCallback(text));
                    break;
                // Fixed target 7 with mode 0. It goes through the description branch, which
                // appends the joining string and the share URL.
                case 3:
                    final int targetType3 = 7;
                    final int dispalyType3 = 0;
                    final CommonChannelActActivity currentAct3 = CommonChannelActActivity.this;
                    String packageName3 = "";
                    switch (targetType3){
                        case 5:
                            packageName3 = "com.tencent.mm";
                            break;
                        case 6:
                            packageName3 = "com.tencent.mobileqq";
                            break;
                        case 7:
                            packageName3 = "com.sina.weibo";
                            break;
                    }
                    if(AppModel.INSTANCE.getTaskManager().isRunning() && !TaskManager.isWhiteListed(packageName3)) {
                        ConfirmDialog.ConfirmParams params3 = new ConfirmDialog.ConfirmParams();
                        params3.setPositiveResId(R.string.share_later);
                        params3.setMessageResId(R.string.share_waring);
                        params3.setCallback(new ButtonCallbacks.ButtonListener() {
                            @Override
                            public void onPositiveButtonClicked(int requestCode) {
                                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            }

                            @Override
                            public void onNegativeButtonClicked(int requestCode) {
                                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            }
                        });
                        AppModel.INSTANCE.getTaskDialogController().showDialog(currentAct3,params3.create());
                        return;
                    }
                    ShareInfo mShareInfo3 = new ShareInfo(targetType3, getString(R.string.share_title), shareContent, shareIcon);
                    if (EmptyCheck.isEmpty(shareUrl)) {
                        mShareInfo3.targetUrl = "http://share.example";
                    } else {
                        mShareInfo3.targetUrl = shareUrl;
                    }
                    if (EmptyCheck.isEmpty(shareIcon)) {
                        mShareInfo3.shareKind = 0;
                    } else {
                        mShareInfo3.shareKind = 3;
                    }

                    if (targetType3 == 5) {
                        if(shareBitmap != null){
                            mShareInfo3.thumbnail = shareBitmap;
                            mShareInfo3.url = "";
                        }
                    } else if (targetType3 == 7) {
                        mShareInfo3.description += getString(R.string.sina_share_conjunct) + shareUrl;
                    }
                    mShareInfo3.displayMode = dispalyType3;
                    if (targetType3 == 5 && dispalyType3 == 1) {
                        mShareInfo3.shareTitle = shareContent;
                    } else if (targetType3 == 6) {
                        if (EmptyCheck.isEmpty(shareIcon)) {
                            //默认图片
                            mShareInfo3.thumbnail = BitmapFactory.decodeResource(getApplication().getResources(),R.drawable.default_act_share);
                        } else
                            mShareInfo3.url = shareIcon;
                    }

                    // 以下是分享结果callback
                    ShareSdk.INSTANCE.share(currentAct3, mShareInfo3, new ShareCallback(text));
                    break;
                // Fixed target 6 with mode 0. Its thumbnail falls back to the bundled image when
                // there is no icon URL.
                case 4:
                    final int targetType4 = 6;
                    final int dispalyType4 = 0;
                    final CommonChannelActActivity currentAct4 = CommonChannelActActivity.this;
                    String packageName4 = "";
                    switch (targetType4){
                        case 5:
                            packageName4 = "com.tencent.mm";
                            break;
                        case 6:
                            packageName4 = "com.tencent.mobileqq";
                            break;
                        case 7:
                            packageName4 = "com.sina.weibo";
                            break;
                    }
                    if(AppModel.INSTANCE.getTaskManager().isRunning() && !TaskManager.isWhiteListed(packageName4)) {
                        ConfirmDialog.ConfirmParams params4 = new ConfirmDialog.ConfirmParams();
                        params4.setPositiveResId(R.string.share_later);
                        params4.setMessageResId(R.string.share_waring);
                        params4.setCallback(new ButtonCallbacks.ButtonListener() {
                            @Override
                            public void onPositiveButtonClicked(int requestCode) {
                                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            }

                            @Override
                            public void onNegativeButtonClicked(int requestCode) {
                                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            }
                        });
                        AppModel.INSTANCE.getTaskDialogController().showDialog(currentAct4,params4.create());
                        return;
                    }
                    ShareInfo mShareInfo4 = new ShareInfo(targetType4, getString(R.string.share_title), shareContent, shareIcon);
                    if (EmptyCheck.isEmpty(shareUrl)) {
                        mShareInfo4.targetUrl = "http://share.example";
                    } else {
                        mShareInfo4.targetUrl = shareUrl;
                    }
                    if (EmptyCheck.isEmpty(shareIcon)) {
                        mShareInfo4.shareKind = 0;
                    } else {
                        mShareInfo4.shareKind = 3;
                    }

                    if (targetType4 == 5) {
                        if(shareBitmap != null){
                            mShareInfo4.thumbnail = shareBitmap;
                            mShareInfo4.url = "";
                        }
                    } else if (targetType4 == 7) {
                        mShareInfo4.description += getString(R.string.sina_share_conjunct) + shareUrl;
                    }
                    mShareInfo4.displayMode = dispalyType4;
                    if (targetType4 == 5 && dispalyType4 == 1) {
                        mShareInfo4.shareTitle = shareContent;
                    } else if (targetType4 == 6) {
                        if (EmptyCheck.isEmpty(shareIcon)) {
                            //默认图片
                            mShareInfo4.thumbnail = BitmapFactory.decodeResource(getApplication().getResources(),R.drawable.default_act_share);
                        } else
                            mShareInfo4.url = shareIcon;
                    }

                    // 以下是分享结果callback
                    ShareSdk.INSTANCE.share(currentAct4, mShareInfo4, new ShareCallback(text));
                    break;

            }



        }
    }



    /**
     * Holds the page's callback name from share. Only success calls back into the page. Failure
     * shows a toast, and cancel does nothing.
     */
    private final class ShareCallback implements AuthListener {

        String jsCallback = "";

        public ShareCallback(String jsCallback){
            this.jsCallback= jsCallback;
        }

        @Override
        public void onCompleteSuc(TokenInfo tokenInfo, UserInfo userInfo, String message) {
            // Shows the success toast, then, if a callback name was given, runs
            // javascript:name('true'). The inner runOnUiThread runs right away because it is
            // already on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.act_share_success));
                    LogUtil.verbose(this, "act share success");
                    // A null or empty callback name skips the page callback, but the toast still
                    // shows.
                    if(jsCallback != null && jsCallback.length() > 0) {
                        final String script = "javascript:" + jsCallback + "('" + Boolean.valueOf(true) + "')";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mWebView.loadUrl(script);
                                } catch (Exception e) {
                                    LogUtil.error(this, "mWebView.loadUrl error", e);
                                }
                            }
                        });
                    }
                }
            });

        }

        @Override
        public boolean isGetCode() {
            // Always false for the shares started here.
            return false;
        }

        @Override
        public void onFail(final int errorCode) {
            LogUtil.verbose(this, "act share faile");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (errorCode){
                        case 12:
                            ToastUtils.showToastById(AppModel.INSTANCE.getContext(),R.string.cj_no_wechat);
                            break;
                        case 13:
                            ToastUtils.showToastById(AppModel.INSTANCE.getContext(),R.string.cj_wechat_too_low);
                            break;
                        default:
                            ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.cj_share_fail);
                            break;
                    }
                }
            });

        }

        /**
         * Cancelling shows nothing and does not notify the page.
         */
        @Override
        public void onCancel() {}
    }



}
