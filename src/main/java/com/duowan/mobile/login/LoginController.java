/*
 * Entry point for the login module. It parses login protocol packets, hands commands to a
 * LoginManager and reacts to server-pushed login events and state-change acks. The controller also
 * acts as the manager's PolicyProvider, so each request type it starts is mapped back to a policy
 * by getPolicyByRequest. Password validity in LoginInfoStore gates relogin. Server login events
 * other than SERVER_BROKEN clear that validity, stop the service and are reposted on the EventBus.
 */
package com.duowan.mobile.login;

import com.duowan.mobile.login.policy.GuestLoginTask;
import com.duowan.mobile.login.policy.LoginPolicy;
import com.duowan.mobile.login.policy.UnlimitedRetryLoginPolicy;
import com.duowan.mobile.login.policy.UserLoginPolicy;
import com.duowan.mobile.model.LoginInfoStore;
import com.duowan.mobile.parser.BaseNativeParser;
import com.duowan.mobile.parser.LoginProto;
import com.duowan.mobile.parser.LoginProtoParser;
import com.duowan.mobile.protocol.IProto;
import com.duowan.mobile.protocol.ProtoListener;
import com.duowan.mobile.protocol.ProtoParser;
import com.duowan.mobile.service.ConnectManager;
import com.duowan.mobile.service.EventBus;
import com.duowan.mobile.service.YService;
import com.duowan.mobile.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class LoginController implements PolicyProvider, ProtoListener,
        ProtoParser {

    static {
        // The native library is loaded once, when the class is initialized and before any
        // controller exists.
        YService.loadNativeLibrary("yylogin");
    }

    private final ConnectManager service;

    private final LoginProtoParser parser = new LoginProtoParser();

    private final LoginManager manager;

    /**
     * Set when the server kicks the user out, and cleared again by each login or accepted relogin.
     */
    private final AtomicBoolean kickedOut = new AtomicBoolean();

    /**
     * When a successful SET_MY_STATE_ACK arrives, a non-null value here replaces the state on both
     * the current request and the store.
     */
    private AtomicReference<BaseNativeParser.UserStateDetail> pendingStateDetail = new AtomicReference<BaseNativeParser.UserStateDetail>();

    public LoginController(ConnectManager service) {
        this.service = service;
        // The manager receives this controller as its PolicyProvider, so policies come from
        // getPolicyByRequest.
        manager = new LoginManager(this, service.getConnection());
    }

    public final void register() {
        // Registration makes this object both the protocol parser and the listener for login
        // packets.
        YService.registerModel(this);
        YService.registerListener(this);
    }

    public final void login(UserLoginRequest lr) {
        kickedOut.set(false);
        manager.login(lr);
    }

    public final void cancelLogin() {
        // Cancelling only happens while a task is running, which avoids posting a CANCELED result
        // to an idle policy.
        if (manager.isOnline()) {
            manager.cancel();
        }
    }

    public final void relogin() {
        LoginInfoStore credentials = LoginInfoStore.getInstance();
        if (credentials.isPasswordValid()) {
            kickedOut.set(false);
            manager.relogin();
        } else {
            Logger.info("login", "account is invalid, ignore relogin request");
        }
    }

    public final LoginType getLoginType() {
        return manager.getLoginType();
    }

    public final void logout() {
        // The manager is reset before the logout request is sent, so a running login task is
        // cancelled and dropped first. Auto-reconnect is then turned off so the logout is not
        // undone.
        manager.reset();
        service.sendData(LoginProto.toLogoutReq());
        service.setAutoReconnect(false);
        YService.getInstance().syncLogout();
    }

    @Override
    public final IProto parseProto(byte[] content) {
        return parser.doDataParser(content);
    }

    public final boolean dispatchProto(IProto p) {
        // Returns true only when the current task's policy consumed the packet; false when there
        // is no task.
        return manager.dispatchProto(p);
    }

    @Override
    public final void onProto(IProto p) {
        if (p.getUri() == LoginProtoParser.YYLoginProto.Type.LOGIN_EVENT) {
            // Any login event first cancels the running login task.
            manager.cancel();

            LoginProtoParser.LoginEvent event = (LoginProtoParser.LoginEvent) p;
            if (event.event == LoginProtoParser.LoginAckResult.SERVER_BROKEN) {
                // A broken server connection retries through relogin, which still requires a valid
                // password.
                relogin();
            } else {
                // Every other event ends the session: the task is dropped, the service stops and
                // the password is marked invalid so no automatic relogin follows. Event 7 then
                // carries the event and the kick note.
                manager.reset();
                service.stop();
                if (event.event == LoginProtoParser.LoginAckResult.KICK_OUT) {
                    kickedOut.set(true);
                }

                LoginInfoStore.getInstance().setPasswordValid(false);
                Logger.info("login", "LoginEventHandler.onProto, event = %s",
                        event.event);
                EventBus.post(ConnectManager.class, 7,
                        event.event, event.kick_note);
            }
        } else if (p.getUri() == LoginProtoParser.YYLoginProto.Type.SET_MY_STATE_ACK) {
            LoginProtoParser.SetMyStateAck ack = (LoginProtoParser.SetMyStateAck) p;
            LoginRequest lr = manager.getCurrentRequest();
            // The current request must be a UserLoginRequest for this cast; with no current
            // request the state is null.
            BaseNativeParser.UserStateDetail state = lr != null ? ((UserLoginRequest) lr)
                    .getUserState() : null;
            if (ack.result == LoginProtoParser.SetMyStateAck.Result.SUCCESS) {
                BaseNativeParser.UserStateDetail pending = pendingStateDetail.get();
                if (pending != null) {
                    state = pending;
                    if (lr != null) {
                        ((UserLoginRequest) lr).setUserState(state);
                    }
                    LoginInfoStore.getInstance().setUserState(state);
                }
            }
            // Event 9 is posted on failure as well, carrying the request's previous state instead
            // of the pending one.
            EventBus.post(ConnectManager.class, 9, state);
        }
    }

    @Override
    public final LoginPolicy getPolicyByRequest(LoginRequest lr) {
        LoginPolicy policy = null;
        // Types with no case here (None, UserRelogin, Other) yield null, and LoginManager.login
        // then starts nothing.
        switch (lr.getType()) {
        case Guest:
            policy = new GuestLoginTask();
            break;
        case ThirdParty:
        case User:
            policy = new UserLoginPolicy();
            break;
        case ThirdPartyAuto:
        case UserAuto:
            policy = new UnlimitedRetryLoginPolicy();
            break;
        }
        return policy;
    }

}
