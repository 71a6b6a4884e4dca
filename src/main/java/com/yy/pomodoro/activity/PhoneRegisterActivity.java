/*
 * Registration screen that loads a web form in a WebView with JavaScript on and exposes a
 * JSOperation to the page under the name "external". When the page calls sendCommand, the passport
 * and password in its JSON param are given to the login manager and the screen closes. A bad param
 * or a failed login is logged, and the screen stays open.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.widget.TitleBar;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 手机注册页面
 * 
 *
 */
public class PhoneRegisterActivity extends BaseFragmentActivity {
    private String registerUrl = "https://register.example/reg/wap/reg4Wap.do?appid=%s&mode=wap&action=3";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JSOperation(), "external");
        // The %s in registerUrl is filled with the app id string.
        webView.loadUrl(String.format(registerUrl, "YOUR_APP_ID"));
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setTitle(getString(R.string.register_account));
        titleBar.setLeftButton(0, R.drawable.ic_left_arrow, new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                finish();
            }
        });
    }

    class JSOperation {
        @JavascriptInterface
        public void sendCommand(final String command, final String param) {
            try {
                // A param that is not a JSON object fails the cast, and a missing "passport"
                // throws JSONException; both land in the catch. A missing password becomes the
                // empty string through optString.
                JSONObject json = (JSONObject) new JSONTokener(param).nextValue();
                String passport = json.getString("passport");
                AppModel.INSTANCE.getLoginManager().login(passport, json.optString("password"));
                finish();
            } catch (Exception e) {
                Log.e("PhoneRegisterActivity", "sendCommand failed, command=" + command, e);
            }
        }
    }

}
