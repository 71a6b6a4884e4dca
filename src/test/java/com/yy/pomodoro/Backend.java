package com.yy.pomodoro;

import java.io.File;
import java.io.IOException;

import com.yy.android.independentlogin.LoginConfig;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.stubserver.AccountService;
import com.yy.stubserver.ActService;
import com.yy.stubserver.ApiService;
import com.yy.stubserver.FeedbackService;
import com.yy.stubserver.ReplacementServer;
import com.yy.stubserver.UpdateService;

/**
 * The replacement servers as the start command and the tests run them: one local server with the app's backend, the
 * feedback and event servers, the account server and (when a release is given) the update server, and the settings that point the app at it.
 */
public final class Backend {
    public final ReplacementServer server;
    public final ApiService api;
    public final AccountService accounts;
    public final FeedbackService feedback;
    public final ActService act;

    private Backend(ReplacementServer server, ApiService api, AccountService accounts, FeedbackService feedback,
            ActService act) {
        this.server = server;
        this.api = api;
        this.accounts = accounts;
        this.feedback = feedback;
        this.act = act;
    }

    /** Starts the servers and points the JVM and the account SDK at them; call before the app is created. */
    public static Backend start() throws IOException {
        ReplacementServer server = ReplacementServer.start(0);
        ApiService api = new ApiService().registerOn(server);
        FeedbackService feedback = new FeedbackService().registerOn(server);
        ActService act = new ActService().registerOn(server);
        AccountService accounts = new AccountService()
                .addApp(ShareManager.loginAppId, ShareManager.loginAppSecret).registerOn(server);
        // the picture the share SDK fetches for shares (ShareManager.shareImageUrl)
        server.register("share.example", "/pomodoro/", ReplacementServer.files(new File("stubs/data/share")));
        String version = System.getProperty("update.version");
        String apk = System.getProperty("update.apk");
        if (version != null && apk != null) {
            new UpdateService(version, new File(apk)).registerOn(server);
        }
        server.pointJvmAtMe();
        LoginConfig.INSTANCE.setCustomBaseUrl(null);
        return new Backend(server, api, accounts, feedback, act);
    }

    public void stop() {
        server.stop();
    }
}
