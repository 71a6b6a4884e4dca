/*
 * Drives the login manager's register, login, email-code, SMS-code and WeChat sign-in flows
 * against a local stub account server. setUp grants the phone-state permissions, starts the stub
 * with one app registered and points the JVM at it. It then initialises the manager with that
 * app's id and secret. tearDown stops the server and clears the HTTP and HTTPS proxy system
 * properties. Each flow reports through its callback into an Answer, and await pumps the main
 * looper until that answer holds a result or a non-zero code.
 */
package com.yy.android.independentlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.sdk.g.StandInApi;
import com.yy.android.independentlogin.callback.BaseCallback;
import com.yy.android.independentlogin.callback.CheckCallback;
import com.yy.android.independentlogin.callback.GrantCallback;
import com.yy.android.independentlogin.callback.RegisterCallback;
import com.yy.android.independentlogin.callback.SnsLoginCallback;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.android.independentlogin.model.CheckResult;
import com.yy.android.independentlogin.model.ErrorMessages;
import com.yy.android.independentlogin.model.GrantResult;
import com.yy.android.independentlogin.model.LoginRequestParams;
import com.yy.android.independentlogin.model.RegisterResult;
import com.yy.android.independentlogin.model.SnsLoginResult;
import com.yy.android.independentlogin.model.UserAvatarProfile;
import com.yy.android.independentlogin.net.AccountStorage;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.weixin.WxEventHandler;
import com.yy.stubserver.AccountService;
import com.yy.stubserver.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * The same id and secret are registered with the stub service and passed to the manager's
     * init, so the two sides agree on the app.
     */
    private static final String APP_ID = "5060";
    private static final String APP_SECRET = "a1f21ceeaab95adb242958711c60b9f0";

    private ReplacementServer server;
    private AccountService accounts;

    /** What a callback was told: a result or an error code and message. */
    private static final class Answer {
        /**
         * Volatile so the polling loop in await sees values written by the thread that runs the
         * callback.
         */
        volatile Object result;
        /**
         * Zero doubles as "no failure reported yet"; await stops waiting only on a result or a
         * non-zero code.
         */
        volatile int code;
        volatile String message;
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // registration reads the phone's subscriber and device ids
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                "android.permission.READ_PRIVILEGED_PHONE_STATE");
        server = ReplacementServer.start(0);
        accounts = new AccountService().addApp(APP_ID, APP_SECRET).registerOn(server);
        server.pointJvmAtMe();
        // The config is a process-wide singleton, so the custom base URL is reset to null before
        // every test.
        LoginConfig.INSTANCE.setCustomBaseUrl(null);
        LoginManager.INSTANCE.init(app, APP_ID, APP_SECRET);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void anAccountRegisteredWithAnEmailLogsInWithItsPasswordAndAWrongPasswordIsRefused() throws Exception {
        // Type 1 registers by email, with no country code or auth code; the register helper always
        // uses the password plant4trees.
        Answer registered = register("reader@example.org", 1, "", "");
        assertEquals("reader@example.org", ((RegisterResult) registered.result).accountName);
        // The uid the stub assigned to the new account, used below to check the grant, the login
        // info and the stored account.
        long uid = accounts.uidOf("reader@example.org");
        assertTrue(uid > 0);

        Answer login = login("reader@example.org", "plant4trees");
        GrantResult grant = (GrantResult) login.result;
        assertNotNull("login failed: " + login.code + " " + login.message, grant);
        // The grant reports the uid as text, while the login info holds it as a number.
        assertEquals(String.valueOf(uid), grant.getUid());
        assertEquals(uid, LoginInfo.getInstance().getUid());
        assertFalse(LoginInfo.getInstance().getTicket().isEmpty());
        assertFalse(LoginInfo.getInstance().isExpired());
        assertEquals(uid, AccountStorage.getAccountByName("reader@example.org").uid);

        // The password differs by one character and is refused with -10119; the message passed to
        // the caller is the one ErrorMessages maps to that code.
        Answer wrong = login("reader@example.org", "plant5trees");
        assertEquals(null, wrong.result);
        assertEquals(-10119, wrong.code);
        assertEquals(ErrorMessages.getErrorMessage(-10119), wrong.message);

        // An account the stub never registered is refused with a different code, -10100.
        Answer unknown = login("nobody@example.org", "plant4trees");
        assertEquals(-10100, unknown.code);
    }

    @Test
    public void anAddressWithADotInItsNameGetsItsEmailCode() throws Exception {
        register("ann.lee@example.info", 1, "", "");
        Answer sent = new Answer();
        LoginManager.INSTANCE.sendEmailCode("ann.lee@example.info", new BaseCallback() {
            @Override
            public void onSuc(BaseResult result) {
                sent.result = result;
            }

            @Override
            public void onFail(int errorCode, String error) {
                // Only the code is recorded; a non-zero value ends the wait in await.
                sent.code = errorCode;
            }
        });
        await(sent);
        // A code still at 0 means the request took the success path.
        assertEquals(0, sent.code);
        // The stub keeps the last code it issued for the address, which shows the dotted address
        // reached it unchanged.
        assertNotNull(accounts.lastEmailCode("ann.lee@example.info"));
    }

    @Test
    public void aPhoneNumberIsRegisteredWithTheSmsCodeItWasSentAndAWrongCodeIsRefused() throws Exception {
        String phone = "8613800138000";
        Answer sent = new Answer();
        LoginManager.INSTANCE.requestSmsCode(phone, 0, new BaseCallback() {
            @Override
            public void onSuc(BaseResult result) {
                sent.result = result;
            }

            @Override
            public void onFail(int errorCode, String error) {
                sent.code = errorCode;
            }
        });
        await(sent);
        // Reads the code straight from the stub, as the user would from the SMS.
        String code = accounts.lastSmsCode(phone);
        assertNotNull(code);

        // Picks a code sure to differ from the real one: if the stub sent 123456 the test sends
        // 654321, otherwise 123456.
        Answer wrongCode = verify(phone, code.equals("123456") ? "654321" : "123456");
        assertEquals(-10089, wrongCode.code);

        Answer verified = verify(phone, code);
        // A successful check yields an auth code, which the phone registration below must present.
        String authCode = ((CheckResult) verified.result).getVerifyCode();
        assertFalse(authCode.isEmpty());

        // Type 0 registers the phone number, with country code 86 and the auth code from the
        // check.
        Answer registered = register(phone, 0, "86", authCode);
        assertNotNull("register failed: " + registered.code, registered.result);
        // The new phone account logs in with the helper's default password and gets the uid the
        // stub assigned.
        assertEquals(String.valueOf(accounts.uidOf(phone)), ((GrantResult) login(phone, "plant4trees").result).getUid());
    }

    @Test
    public void aWeChatLoginHandsWeChatTheSignInRequestAndTheUsersCancelReachesTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        // A fake WeChat install whose meta data carries the SDK version that the share tests also
        // accept, so the manager will hand the request to WeChat.
        weChat.packageName = StandInApi.WECHAT_PACKAGE;
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = StandInApi.WECHAT_PACKAGE;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt(StandInApi.SDK_VERSION_META_DATA, 0x21020001);
        shadowOf(app.getPackageManager()).installPackage(weChat);
        StandInApi.clearSentRequests();

        LoginRequestParams params = new LoginRequestParams();
        params.setOpenKey("wx0a1b2c3d4e5f6071");
        params.setOpenId("wechat-secret");
        params.setSessionKey("http://www.weixin.com");
        params.setOpenSource(3);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answer login = new Answer();
        LoginManager.INSTANCE.thirdPartyLogin(activity, params, new SnsLoginCallback() {
            @Override
            public void onSnsLoginSuc(SnsLoginResult result) {
                login.result = result;
            }

            @Override
            public void onSuc(BaseResult result) {
            }

            @Override
            public void onFail(int errorCode, String error) {
                login.code = errorCode;
                login.message = error;
            }
        });

        // Exactly one request, of the sign-in request type, must reach WeChat.
        assertEquals(1, StandInApi.sentRequests().size());
        assertTrue(StandInApi.sentRequests().get(0) instanceof com.tencent.mm.sdk.modelmsg.c.a_2);
        // WeChat answers by starting the app's entry activity, which hands the intent to the SDK
        Intent answer = shadowOf(app).getNextStartedActivity();
        // The answer must go to the pomodoro app's WeChat entry activity.
        assertEquals("com.yy.pomodoro.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        // The handler passes WeChat's response to the SDK, which routes it back to the login
        // callback given above.
        ShareSdk.INSTANCE.handleWeixinIntent(answer, new WxEventHandler() {
            @Override
            public void onReq(com.tencent.mm.sdk.d.a_2 req) {
            }

            @Override
            public void onResp(com.tencent.mm.sdk.d.b resp) {
                ShareSdk.INSTANCE.handleWeixinResponse(resp);
            }
        });
        assertEquals(null, login.result);
        // The user's cancel reaches the caller as a failure with code 32, not as a result.
        assertEquals(32, login.code);
    }

    /**
     * Registers with the fixed password plant4trees and an empty avatar profile; only
     * onRegisterSuc counts as success, and the generic onSuc is ignored.
     */
    private Answer register(String account, int type, String countryCode, String authCode) throws InterruptedException {
        final Answer registered = new Answer();
        LoginManager.INSTANCE.registerAccount(account, type, "plant4trees", countryCode, authCode,
                new UserAvatarProfile(), new RegisterCallback() {
                    @Override
                    public void onRegisterSuc(RegisterResult result) {
                        registered.result = result;
                    }

                    @Override
                    public void onSuc(BaseResult result) {
                    }

                    @Override
                    public void onFail(int errorCode, String error) {
                        registered.code = errorCode;
                    }
                });
        await(registered);
        return registered;
    }

    /**
     * Only onGrantSuc stores a result; a failure stores both its code and its message, so tests
     * can compare the message.
     */
    private Answer login(String account, String password) throws InterruptedException {
        Answer answer = new Answer();
        LoginManager.INSTANCE.login(account, password, new GrantCallback() {
            @Override
            public void onGrantSuc(GrantResult result) {
                answer.result = result;
            }

            @Override
            public void onSuc(BaseResult result) {
            }

            @Override
            public void onFail(int errorCode, String error) {
                answer.code = errorCode;
                answer.message = error;
            }
        });
        return await(answer);
    }

    /**
     * Checks an SMS code for type 0, the same type used when requesting it; only onCheckSuc stores
     * a result.
     */
    private Answer verify(String phone, String code) throws InterruptedException {
        Answer answer = new Answer();
        LoginManager.INSTANCE.verifySmsCode(phone, 0, code, new CheckCallback() {
            @Override
            public void onCheckSuc(CheckResult result) {
                answer.result = result;
            }

            @Override
            public void onSuc(BaseResult result) {
            }

            @Override
            public void onFail(int errorCode, String error) {
                answer.code = errorCode;
            }
        });
        return await(answer);
    }

    /** Runs the main looper until the callback has been told something (answers arrive from a worker thread). */
    private static Answer await(Answer answer) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000;
                answer.result == null && answer.code == 0 && System.currentTimeMillis() < end; ) {
            // Idling the main looper runs the callbacks posted to the main thread; the short sleep
            // gives the worker thread time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails after ten seconds if neither a result nor a failure code arrived.
        assertTrue("no answer", answer.result != null || answer.code != 0);
        return answer;
    }
}
