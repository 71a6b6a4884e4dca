/*
 * Applies a server login acknowledgement to the shared LoginInfoStore, and on success may also
 * save the account to the local account database. The method first decides whether the session
 * counts as a guest. It then copies the uid, session token, server list and media URL lists from
 * the ack into the store. For non-guests it also records the ticket and user state. The ack result
 * then sets password validity, which later decides whether LoginController.relogin is allowed. On
 * a successful non-guest login with account saving enabled, the calling thread blocks until the
 * account row has been removed and saved again.
 */
package com.duowan.mobile.login;

import android.util.Log;

import com.duowan.mobile.db.ResultCallback;
import com.duowan.mobile.model.LoginInfoStore;
import com.duowan.mobile.model.accountdb.AccountDBHelper;
import com.duowan.mobile.model.accountdb.AccountDao;
import com.duowan.mobile.net.CrashGuard;
import com.duowan.mobile.parser.LoginProtoParser;
import com.duowan.mobile.service.ConnectManager;
import com.duowan.mobile.uauth.UAuth;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.StringUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class LoginAckHandler {
    public static void handleLoginAck(final ConnectManager service,
            final LoginProtoParser.LoginAck ack, UserLoginRequest lr) {
        // When the ack carries a uid, guest status comes from ConnectManager.isExpiredTime on that
        // uid. Only when the uid is null does the request's own Guest type decide.
        boolean isGuest = ack.uid != null ? ConnectManager
                .isExpiredTime(ack.uid) : lr.getType() == LoginType.Guest;
        // Auto-reconnect stays on only after a successful login, so any failure result turns it
        // off.
        service.setAutoReconnect(ack.result == LoginProtoParser.LoginAckResult.LOGIN_SUCCESS);

        String username = lr.getUsername();
        String password = lr.getPassword();
        Logger.info("login", "Login for %s, result = %s", username, ack.result);
        Logger.debug("login", "Current user's uid = %d", ack.uid);

        LoginInfoStore credentials = LoginInfoStore.getInstance();
        // Marks a mobile login when the passport is a "1" followed by ten digits, optionally
        // followed by a run of y's or a run of s's. For example, "12345678901" and "12345678901yy"
        // match, while "12345678901ys" does not.
        credentials.setLoginAsMobile(ack.passport!=null && ack.passport.matches("1\\d{10}(y*|s*)"));
        credentials.updateCredentials(username, password, lr.getType());
        // A missing uid is stored as 0.
        credentials.setUid(ack.uid != null ? ack.uid : 0);
        credentials.setIspType(ack.client_isp);
        credentials.setSessionToken(ack.cookie);
        credentials.setServerList(ListUtils.nonNull(ack.media_proxy_entry));
        credentials
                .setLastErrorCode(ack.cookie_keyver != null ? ack.cookie_keyver
                        : 0);
        credentials.addDownloadMediaUrls(LoginInfoStore.MediaType.Image,
                ack.image_download_url_list);
        credentials.addUploadMediaUrls(LoginInfoStore.MediaType.Image,
                ack.image_upload_url_list);
        credentials.addDownloadMediaUrls(LoginInfoStore.MediaType.Picture,
                ack.picture_download_url_list);
        credentials.addUploadMediaUrls(LoginInfoStore.MediaType.Picture,
                ack.picture_upload_url_list);
        credentials.addDownloadMediaUrls(LoginInfoStore.MediaType.Voice,
                ack.voice_download_url_list);
        credentials.addUploadMediaUrls(LoginInfoStore.MediaType.Voice,
                ack.voice_upload_url_list);

        if (!isGuest) {
            // The ticket is chosen in order: udb, then passport, then the request's username.
            String ticket = ack.udb != null ? ack.udb
                    : ack.passport != null ? ack.passport : username;
            credentials.setTicket(ticket);
            credentials.setUserState(lr.getUserState());
            credentials.setOpenId(lr.getToken());
            if (ack.ticket != null) {
                Log.i("jdoe", "ticket in LoginAck for " + ticket
                        + ", length = " + ack.ticket.length);
                // UAuth receives the ticket chosen above, the request password and the raw ticket
                // bytes from the ack.
                UAuth.setTicket(ticket, password, ack.ticket);
            } else {
                Log.w("jdoe", "No ticket in LoginAck for " + username);
                Logger.warn("login", "there is no ticket in LoginAck");
            }
        }

        // Only the listed results touch password validity. Any other result leaves the previous
        // value in place.
        switch (ack.result) {
        case LOGIN_SUCCESS:
            credentials.setPasswordValid(true);
            Logger.debug(
                    "login",
                    "YYConnectImpl.setOnline, isGuest = %b, uid = %d, username = %s",
                    isGuest, ack.uid, username);

            if (!isGuest) {
                // Saving is skipped entirely unless CrashGuard's connection flags allow it. In
                // that case the store is still updated but nothing reaches the account database.
                if (CrashGuard.getInstance().getConnectionFlags().shouldSaveAccount()) {
                    final AccountDBHelper.AccountInfo acc = new AccountDBHelper.AccountInfo();
                    acc.uid = credentials.getUid();
                    acc.username = credentials.getAccount();
                    // The password goes through hashIfShort before it is stored, the same handling
                    // LoginRequest applies to non-third-party passwords.
                    acc.password = StringUtils
                            .hashIfShort(credentials.getPassword());
                    acc.passport = credentials.getTicket();

                    // the mobile number is the first 11 digits of a passport starting with "1"
                    String passport = acc.passport;
                    Logger.debug("StringUtil", "mobile user name %s", passport);
                    String mobile;
                    // The mobile number is kept only when the first 11 characters are all digits.
                    // For example, "12345678901x" gives "12345678901", while "1234abc5678901"
                    // gives an empty string.
                    if (passport != null && passport.startsWith("1") && passport.length() >= 11) {
                        mobile = passport.substring(0, 11);
                        if (!(mobile.length() == 11 && mobile.startsWith("1")
                                && StringUtils.isDigits(mobile))) {
                            mobile = "";
                        }
                    } else {
                        mobile = "";
                    }
                    acc.mobile = mobile;
                    acc.timeStamp = System.currentTimeMillis();
                    acc.setGenderDefault();

                    // The latch is released only in the save callback. That makes handleLoginAck
                    // return only after both the removal and the save have reported done; the wait
                    // has no timeout.
                    final CountDownLatch latch = new CountDownLatch(1);
                    // The save is chained inside the removal callback, so it starts only after the
                    // old row for this username has been handled.
                    AccountDao.getInstance().removeAccount(
                            acc.username, new ResultCallback() {
                                @Override
                                public void onDone(int resultCode) {
                                    // The account dump is diagnostic output and runs only when
                                    // CrashGuard is enabled. It has no effect on the save.
                                    if (CrashGuard.getInstance().isEnabled()) {
                                        List<AccountDBHelper.AccountInfo> accounts = AccountDao
                                                .getInstance().loadAccounts();
                                        if (ListUtils.isEmpty(accounts)) {
                                            Logger.debug(
                                                    LoginAckHandler.class,
                                                    "Empty accounts. %s",
                                                    "AfterDelete");
                                        } else {
                                            for (AccountDBHelper.AccountInfo acc : accounts) {
                                                Logger.debug(
                                                        LoginAckHandler.class,
                                                        "%s Account info %s",
                                                        "AfterDelete", acc);
                                            }
                                        }
                                    }

                                    AccountDao.getInstance()
                                            .saveAccount(acc, new ResultCallback() {
                                                @Override
                                                public void onDone(
                                                        int resultCode) {
                                                    // The latch is counted down before the diagnostic
                                                    // dump, so the waiting login thread is not held up
                                                    // by the reload of all accounts.
                                                    latch.countDown();
                                                    if (CrashGuard.getInstance().isEnabled()) {
                                                        List<AccountDBHelper.AccountInfo> accounts = AccountDao
                                                                .getInstance().loadAccounts();
                                                        if (ListUtils
                                                                .isEmpty(accounts)) {
                                                            Logger.debug(
                                                                    LoginAckHandler.class,
                                                                    "Empty accounts. %s",
                                                                    "AfterSave");
                                                        } else {
                                                            for (AccountDBHelper.AccountInfo acc : accounts) {
                                                                Logger.debug(
                                                                        LoginAckHandler.class,
                                                                        "%s Account info %s",
                                                                        "AfterSave",
                                                                        acc);
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                }
                            });

                    try {
                        // If interrupted, the exception is only logged and the method goes on to
                        // its final debug log without waiting further.
                        latch.await();
                    } catch (InterruptedException e) {
                        Logger.error(LoginAckHandler.class,
                                "Exception when operate account DB : %s", e);
                    }
                    Logger.debug(
                            "login",
                            "YYConnectImpl.saveAccountInfo, username = %s, passport = %s",
                            acc.username, acc.passport);
                }
            }
            break;
        case PASSWD_ERROR:
        // These five results mark the password invalid. LoginController.relogin then refuses to
        // run until a new login succeeds.
        case USER_NONEXIST:
        case USER_FREEZE:
        case USER_GLOBALBAN:
        case USER_KICK:
            credentials.setPasswordValid(false);
            break;
        }

    }

}
