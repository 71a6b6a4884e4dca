/*
 * Account login driven by a username and password. writeLoginRequest remembers the request and
 * sends the login packet. handleProto claims a LOGIN_ACK only once such a request is pending,
 * sorts each result into end or retry, and marks the stored password invalid on rejections.
 * Image-code and dkey challenges get WAIT and are re-posted on the event bus. Retries are disabled
 * here, nextPolicy hands over to a new ReloginLoginPolicy, and subclasses reuse the request
 * writing and ack handling.
 */
package com.duowan.mobile.login.policy;

import android.content.Context;

import com.duowan.mobile.login.LoginAckHandler;
import com.duowan.mobile.login.LoginRequest;
import com.duowan.mobile.login.LoginResult;
import com.duowan.mobile.login.LoginType;
import com.duowan.mobile.login.UserLoginRequest;
import com.duowan.mobile.model.LoginInfoStore;
import com.duowan.mobile.net.CrashGuard;
import com.duowan.mobile.parser.LoginProto;
import com.duowan.mobile.parser.LoginProtoParser.CheckDkeyReq;
import com.duowan.mobile.parser.LoginProtoParser.ImageCodeReq;
import com.duowan.mobile.parser.LoginProtoParser.LoginAck;
import com.duowan.mobile.parser.LoginProtoParser.LoginAckResult;
import com.duowan.mobile.parser.LoginProtoParser.YYLoginProto;
import com.duowan.mobile.protocol.IProto;
import com.duowan.mobile.service.ConnectManager;
import com.duowan.mobile.service.EventBus;
import com.duowan.mobile.utils.DeviceId;
import com.duowan.mobile.utils.LoginReport;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkUtils;

import java.util.concurrent.atomic.AtomicReference;

/** 一般用户登录器，失败后不重试。 */
public class UserLoginPolicy extends LoginTask {

    /**
     * Last request written; it gates ack handling and supplies the username for error reports.
     */
    private AtomicReference<UserLoginRequest> pendingRequest = new AtomicReference<UserLoginRequest>();

    @Override
    public LoginType getLoginType() {
        return LoginType.User;
    }

    @Override
    public int getStartCode() {
        return 0;
    }

    @Override
    public int getEndCode() {
        return 1;
    }

    @Override
    protected boolean allowsRetry() {
        return false;
    }

    @Override
    protected int getMaxRetry() {
        return 0;
    }

    @Override
    public LoginPolicy nextPolicy() {
        // A new instance on each call, so its reconnect-delay cycle starts from zero.
        return new ReloginLoginPolicy();
    }

    /* ************************** LoginPolicy 实现 ************************** */

    @Override
    public void sendRequest(LoginRequest request) {
        // The request must be a non-null UserLoginRequest: it is dereferenced for logging and then
        // cast.
        Logger.debug(this, "LoginManager.UserLoginTask begin, name = %s", request.getUsername());
        writeLoginRequest((UserLoginRequest) request);
    }

    /**
     * 登录请求写入。
     * 
     * @param request 登录请求
     */
    protected final void writeLoginRequest(UserLoginRequest request) {
        // Stored before sending, so handleProto can match the ack that follows.
        pendingRequest.set(request);

        // 获取登录需要的参数，包括账号、密码和网络类型等信息
        Context context = CrashGuard.getInstance().getContext();
        String name = request.getUsername();
        String pwd = request.getPassword();
        String deviceId = DeviceId.getDeviceId();
        String network = String.valueOf(NetworkUtils.getNetworkType(context));
        boolean crashed = CrashGuard.getInstance().isCrashed();
        boolean initialized = CrashGuard.getInstance().isInitialized();
        String token = request.getToken();

        // 登录请求包为 LoginReq
        byte[] packet = LoginProto.toLoginReq(name, pwd, deviceId, network, crashed, initialized,
                request.getUserState().value(), token);
        loginService.sendData(packet);
        Logger.debug("login", "UserLoginPolicy.writeLoginProto, name = %s", request.getUsername());
    }

    @Override
    public final boolean handleProto(IProto proto) {
        boolean handled = false;
        YYLoginProto.Type uri = (YYLoginProto.Type) proto.getUri();
        UserLoginRequest request = pendingRequest.get();

        // An ack that arrives with no pending request is left unclaimed, and handleProto returns
        // false.
        if (uri == YYLoginProto.Type.LOGIN_ACK && request != null) {
            LoginAck data = (LoginAck) proto;
            Logger.info("login", "UserLoginPolicy.onLoginProto");
            LoginAckHandler.handleLoginAck(loginService, data, request);

            RetryAction action = RetryAction.END;
            boolean noRetry = false;
            // Success and proxy-out-of-date end quietly. The listed rejections end and mark the
            // password invalid, which also stops ReloginLoginPolicy from resending. Any other
            // result leaves noRetry false and becomes RETRY.
            switch (data.result) {
            case LOGIN_SUCCESS:
            case PROXY_OUT_OF_DATE:
                noRetry = true;
                break;
            case INVALID_REQ:
            case PASSWD_ERROR:
            case USER_NONEXIST:
            case USER_KICK:
            case USER_GLOBALBAN:
            case USER_FREEZE:
            case RETRY_VERIFY:
            case RETRY_FREEZE:
                LoginInfoStore.getInstance().setPasswordValid(false);
                noRetry = true;
                break;
            }
            if (!noRetry) {
                action = RetryAction.RETRY;
            }
            notifyPolicy(data.result, action);
            handled = true;
        } else if (uri == YYLoginProto.Type.IMAGE_CODE_REQ) {
            Logger.info("login", "UserLoginPolicy.onLoginProto, handle image code");
            ImageCodeReq data = (ImageCodeReq) proto;
            // The challenge reaches the callback as WAIT and the message is posted with code 10;
            // unlike the ack, it is claimed even with no pending request.
            notifyPolicy(LoginAckResult.IMAGE_CODE_REQ, RetryAction.WAIT);
            EventBus.post(ConnectManager.class, 10, data); // 回调出去

            handled = true;
        } else if (uri == YYLoginProto.Type.CHECK_DKEY_REQ) {
            Logger.info("login", "UserLoginPolicy.onLoginProto, check deky");
            CheckDkeyReq data = (CheckDkeyReq) proto;
            // Same pattern as the image-code challenge, posted with code 13.
            notifyPolicy(LoginAckResult.CHECK_DKEY_REQ, RetryAction.WAIT);
            EventBus.post(ConnectManager.class, 13, data);

            handled = true;
        }

        return handled;
    }

    @Override
    public final void onUserEvent(Object event) {
        super.onUserEvent(event);
        LoginReport listener = listenerRef.get();
        if (listener != null) {
            listener.beginReport(event);
        }
    }

    @Override
    public final void onUserEventError(Object event, LoginResult result) {
        super.onUserEventError(event, result);
        LoginReport listener = listenerRef.get();
        if (listener != null) {
            UserLoginRequest loginRequest = pendingRequest.get();
            // The username comes from the last pending request, or null if none was written; the
            // uid is read from the stored login info.
            String inputId = loginRequest == null ? null : loginRequest.getUsername();
            int userId = LoginInfoStore.getInstance().getUid();
            listener.endReportWithUid(event, inputId, userId, result);
        }
    }

}
