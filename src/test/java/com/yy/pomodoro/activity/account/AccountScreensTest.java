/*
 * Drives the login, registration, profile and password screens end to end, and judges each step by
 * AppModel's login manager, the latest toast and the backend's account records (uids, SMS and
 * e-mail codes). Server answers arrive asynchronously, so steps poll with waitUntil, which runs
 * the main looper between short real-time sleeps. start builds an activity and drains the looper,
 * and next asserts which activity a tap launched and hands its intent to start. Each test starts
 * from a signed-out login manager. Tests that change process-wide settings (base URL,
 * international mode) put them back in finally blocks.
 */
package com.yy.pomodoro.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.android.independentlogin.LoginConfig;
import com.yy.android.independentlogin.model.ErrorMessages;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.SelectCountryActivity;
import com.yy.pomodoro.activity.UserDetailActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.LoginManager;
import com.yy.pomodoro.appmodel.UserSession;
import com.yy.pomodoro.wxapi.WXEntryActivity;

/**
 * The account screens against the replacement account server and backend: register by phone, log in, profile,
 * nickname, password, log out; the login screen's messages; e-mail registration and both forgot-password flows.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends BackendTest {
    /** The model is one per process: each test starts signed out. */
    @Before
    public void signOut() {
        // Logs out only when someone is logged in, so a login left by an earlier test does not
        // carry over.
        if (AppModel.INSTANCE.getLoginManager().isLoggedIn()) {
            AppModel.INSTANCE.getLoginManager().logout();
        }
    }

    /**
     * Polls against a 15000 ms wall-clock deadline. Each pass idles the main looper so callbacks
     * posted from background threads run, then sleeps 20 ms, so there are at most about 750
     * passes. On timeout the failure names the awaited step and the last toast text.
     */
    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; last toast: " + lastToast());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs whatever the satisfying callback posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no toast was shown or it has no custom view. Otherwise it reads tv_toast
     * from that view, so only toasts built with that layout yield text. Callers compare with
     * expected.equals(lastToast()), which copes with null.
     */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /**
     * setup() runs create, start and resume; the idle then runs work those callbacks posted.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Takes the next started intent off the activity's queue, so each call consumes one launch. It
     * asserts the target class, and the returned intent is passed to start so the new screen gets
     * the same extras.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static LoginManager login() {
        return AppModel.INSTANCE.getLoginManager();
    }

    /** Taps the positive button of the dialog the screen shows (a confirm dialog fragment). */
    private static void confirmDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        dialog.getWindow().getDecorView().findViewById(R.id.tv_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a phone number through the registration screens; returns with the new account logged in. */
    private static void registerByPhone(Application app, String phone, String password) throws Exception {
        WXEntryActivity entry = start(WXEntryActivity.class, new Intent(app, WXEntryActivity.class));
        entry.findViewById(R.id.tv_register_account).performClick();
        // The registration screen is built from the intent the tap produced rather than a new one.
        final RegisterPhoneActivity register = start(RegisterPhoneActivity.class, next(entry, RegisterPhoneActivity.class));
        type(register, R.id.et_phone_number, phone);
        register.findViewById(R.id.btn_forward).performClick();
        // Needs both the verify fragment and a recorded SMS code. Codes are keyed by "86" plus the
        // number, e.g. "8613800001111".
        waitUntil("the SMS page and its code", () ->
                register.getSupportFragmentManager().findFragmentByTag("verify_fragment") != null
                        && backend.accounts.lastSmsCode("86" + phone) != null);
        type(register, R.id.et_sms_code, backend.accounts.lastSmsCode("86" + phone));
        type(register, R.id.et_password, password);
        register.findViewById(R.id.btn_accomplish).performClick();
        // Done only when the registration screen has finished and the login manager reports a
        // login.
        waitUntil("registration and login", () -> register.isFinishing() && login().isLoggedIn());
        // A nonzero uid is what shows the backend created the account.
        assertTrue(backend.accounts.uidOf("86" + phone) != 0);
    }

    @Test
    public void phoneAccountRegistersEditsProfileChangesPasswordAndLogsBackIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = "13800001111";
        registerByPhone(app, phone, "first123");
        assertEquals(backend.accounts.uidOf("86" + phone), login().getUserId());

        // The profile shows the nickname the login gave the account (the number's last four digits).
        final UserDetailActivity detail = start(UserDetailActivity.class, new Intent(app, UserDetailActivity.class));
        waitUntil("the nickname", () -> "1111".contentEquals(login().getNickname()));
        detail.findViewById(R.id.rl_nick).performClick();
        final Activity edit = start(com.yy.pomodoro.activity.UserEditActivity.class,
                next(detail, com.yy.pomodoro.activity.UserEditActivity.class));
        type(edit, R.id.et_edit_nick, "Planter");
        // ll_right saves; the edit screen finishing marks the save as done.
        edit.findViewById(R.id.ll_right).performClick();
        waitUntil("the nickname saved", edit::isFinishing);
        // A fresh profile screen is built so tv_nick is filled from the saved nickname, not from
        // the earlier screen's state.
        UserDetailActivity shown = start(UserDetailActivity.class, new Intent(app, UserDetailActivity.class));
        assertEquals("Planter", ((TextView) shown.findViewById(R.id.tv_nick)).getText().toString());

        shown.findViewById(R.id.siv_change_pwd).performClick();
        final Activity change = start(ChangePwdActivity.class, next(shown, ChangePwdActivity.class));
        type(change, R.id.et_edit_old_pwd, "first123");
        type(change, R.id.et_edit_new_pwd, "second456");
        change.findViewById(R.id.ll_right).performClick();
        waitUntil("the password changed", change::isFinishing);
        assertEquals(app.getString(R.string.change_pwd_success), lastToast());

        // Logging out goes through the confirm dialog; after the positive tap the profile screen
        // finishes and nobody is logged in.
        shown.findViewById(R.id.rl_logout).performClick();
        confirmDialog();
        assertTrue(shown.isFinishing());
        assertFalse(login().isLoggedIn());

        // The login screen offers the saved number; the old password is refused with the screen's message.
        final WXEntryActivity entry = start(WXEntryActivity.class, new Intent(app, WXEntryActivity.class));
        // The login screen prefills the account field with the last number used.
        assertEquals(phone, ((EditText) entry.findViewById(R.id.et_account)).getText().toString());
        // On this screen the password is typed into et_email.
        type(entry, R.id.et_email, "first123");
        entry.findViewById(R.id.btn_login).performClick();
        String refused = app.getString(R.string.account_or_password_error);
        // The refusal arrives asynchronously, so the test waits for the toast rather than reading
        // it right after the click.
        waitUntil("the refusal", () -> refused.equals(lastToast()));
        assertFalse(login().isLoggedIn());

        type(entry, R.id.et_email, "second456");
        entry.findViewById(R.id.btn_login).performClick();
        waitUntil("the login", () -> login().isLoggedIn() && entry.isFinishing());
        assertEquals(backend.accounts.uidOf("86" + phone), login().getUserId());
        // After a fresh login the nickname must come back from the server as the edited "Planter".
        waitUntil("the nickname from the server", () -> "Planter".contentEquals(login().getNickname()));
    }

    @Test
    public void registrationHandsItsNumberBackToTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<WXEntryActivity> controller =
                Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)).setup();
        WXEntryActivity entry = controller.get();
        entry.findViewById(R.id.tv_register_account).performClick();
        Intent register = next(entry, RegisterPhoneActivity.class);
        // the number is already registered: the registration screen hands it back, then the login screen resumes
        controller.pause();
        // The result carries country_code "86" and phone_number "13800004444"; the login screen
        // must take the number into et_account.
        shadowOf(entry).receiveResult(register, Activity.RESULT_OK,
                new Intent().putExtra("country_code", "86").putExtra("phone_number", "13800004444"));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800004444", ((EditText) entry.findViewById(R.id.et_account)).getText().toString());
        // The password field is left empty for the handed-back number.
        assertEquals("", ((EditText) entry.findViewById(R.id.et_email)).getText().toString());
    }

    @Test
    public void emptyAccountIsReportedWithoutALoginRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WXEntryActivity entry = start(WXEntryActivity.class, new Intent(app, WXEntryActivity.class));
        // An account of spaces counts as empty. The check runs without a server call, so the toast
        // can be read straight after the click, with no waiting.
        type(entry, R.id.et_account, "   ");
        type(entry, R.id.et_email, "secret1");
        entry.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.account_empty_tip), lastToast());
        type(entry, R.id.et_account, "13800002222");
        // A password of spaces with a valid account gives the password tip instead; the screen
        // stays open after both refusals.
        type(entry, R.id.et_email, "      ");
        entry.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.password_empty_tip), lastToast());
        assertFalse(entry.isFinishing());
    }

    @Test
    public void emailRegistrationThenForgotPasswordByEmailSendsTheCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String email = "planter@mail.example";
        final Activity register = start(RegisterEmailActivity.class, new Intent(app, RegisterEmailActivity.class));
        type(register, R.id.et_email, email);
        type(register, R.id.et_password, "mail1234");
        register.findViewById(R.id.btn_accomplish).performClick();
        // The registration screen finishing marks the e-mail registration as done.
        waitUntil("the e-mail registration", register::isFinishing);
        assertTrue(backend.accounts.uidOf(email) != 0);
        // The new account is handed to the login screen.
        assertEquals(email, login().getAccount());

        final FragmentActivity forgot = start(EmailModifyPasswordActivity.class,
                new Intent(app, EmailModifyPasswordActivity.class));
        type(forgot, R.id.et_email, email);
        forgot.findViewById(R.id.btn_forward).performClick();
        // Waits until fl_container holds EmailModifySuccessFragment. The recorded e-mail code then
        // shows the backend sent one.
        waitUntil("the sent page", () -> forgot.getSupportFragmentManager()
                .findFragmentById(R.id.fl_container) instanceof EmailModifySuccessFragment);
        assertNotNull(backend.accounts.lastEmailCode(email));

        // the e-mail account logs in from the login screen as typed, with no country code in front
        login().logout();
        // Logged out first, so the login below must succeed on the e-mail account and password
        // alone.
        final WXEntryActivity entry = start(WXEntryActivity.class, new Intent(app, WXEntryActivity.class));
        type(entry, R.id.et_account, email);
        type(entry, R.id.et_email, "mail1234");
        entry.findViewById(R.id.btn_login).performClick();
        waitUntil("the e-mail login", () -> login().isLoggedIn());
        assertEquals(backend.accounts.uidOf(email), login().getUserId());
    }

    @Test
    public void savedAccountLogsInAgainThroughTheAccountLoginType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String phone = "13800005555";
        registerByPhone(app, phone, "again123");
        login().logout();
        // Saves the number and password in the login manager, then logs in with the account type.
        // The host is a plain Activity started from an empty intent, so no login screen is
        // involved.
        login().saveAccount(phone, "again123");

        login().loginWithThirdParty(UserSession.LOGIN_TYPE_ACCOUNT, start(Activity.class, new Intent()));
        waitUntil("the login with the saved password", () -> login().isLoggedIn());
        assertEquals(backend.accounts.uidOf("86" + phone), login().getUserId());
    }

    @Test
    public void forgotPasswordByPhoneSetsTheNewPasswordAndLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String phone = "13800003333";
        registerByPhone(app, phone, "first123");
        login().logout();

        // Same SMS flow as registration, but on the phone forgot-password screen; accomplishing
        // sets "third789" and logs in with it.
        final PhoneModifyPasswordActivity forgot = start(PhoneModifyPasswordActivity.class,
                new Intent(app, PhoneModifyPasswordActivity.class));
        type(forgot, R.id.et_phone_number, phone);
        forgot.findViewById(R.id.btn_forward).performClick();
        waitUntil("the SMS page and its code", () ->
                forgot.getSupportFragmentManager().findFragmentByTag("verify_fragment") != null
                        && backend.accounts.lastSmsCode("86" + phone) != null);
        type(forgot, R.id.et_sms_code, backend.accounts.lastSmsCode("86" + phone));
        type(forgot, R.id.et_password, "third789");
        forgot.findViewById(R.id.btn_accomplish).performClick();
        waitUntil("the login with the new password", () -> login().isLoggedIn());
        assertEquals(backend.accounts.uidOf("86" + phone), login().getUserId());
    }

    @Test
    public void forgotPasswordStaysOpenWhenTheRegistrationCheckFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final PhoneModifyPasswordActivity forgot = start(PhoneModifyPasswordActivity.class,
                new Intent(app, PhoneModifyPasswordActivity.class));
        type(forgot, R.id.et_phone_number, "13800006666");
        // the account server can't be reached
        LoginConfig.INSTANCE.setCustomBaseUrl("http://127.0.0.1:1/");
        try {
            forgot.findViewById(R.id.btn_forward).performClick();
            // btn_forward being enabled again is taken as the check having answered.
            waitUntil("the check's answer", () -> forgot.findViewById(R.id.btn_forward).isEnabled());
        } finally {
            // Cleared in finally so later tests reach the default server even when the wait fails.
            LoginConfig.INSTANCE.setCustomBaseUrl(null);
        }
        // The toast must equal the text ErrorMessages gives for -10087. The screen stays open and
        // starts no activity.
        assertEquals(ErrorMessages.getErrorMessage(-10087), lastToast());
        assertFalse(forgot.isFinishing());
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    @Test
    public void internationalLoginKeepsTheChosenCountryForALocalNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppModel.INSTANCE.setInternational(true);
        try {
            WXEntryActivity entry = start(WXEntryActivity.class, new Intent(app, WXEntryActivity.class));
            entry.findViewById(R.id.rl_country).performClick();
            // Choosing "Germany" comes back as the SelectCountryActivity result. The local number
            // below is typed without any country prefix.
            shadowOf(entry).receiveResult(next(entry, SelectCountryActivity.class), Activity.RESULT_OK,
                    new Intent().putExtra("country_name", "Germany"));
            type(entry, R.id.et_account, "15123456789");
            type(entry, R.id.et_email, "secret1");
            entry.findViewById(R.id.btn_login).performClick();
            String unknown = app.getString(R.string.account_not_exsit);
            waitUntil("the login answer", () -> unknown.equals(lastToast()));
            // The login manager must keep "49" from the chosen country even though the backend has
            // no such account.
            assertEquals("49", login().getCountryCode());
        } finally {
            // Both international mode and the login config's test mode are set back to false so
            // later tests run in the default mode.
            AppModel.INSTANCE.setInternational(false);
            LoginConfig.INSTANCE.setTestMode(false);
        }
    }

    @Test
    public void qqButtonSendsTheSignInRequestAndLogsNobodyIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The request count is taken before the tap so the request at index before is the one this
        // tap sent.
        int before = com.tencent.tauth.c.requests().size();
        WXEntryActivity entry = start(WXEntryActivity.class, new Intent(app, WXEntryActivity.class));
        entry.findViewById(R.id.iv_qq_login).performClick();
        waitUntil("the QQ sign-in request", () -> com.tencent.tauth.c.requests().size() > before);
        assertNotNull(com.tencent.tauth.c.requests().get(before).scope);
        // Sending the request logs nobody in and leaves the login screen open.
        assertFalse(login().isLoggedIn());
        assertFalse(entry.isFinishing());
    }
}
