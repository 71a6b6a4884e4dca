/*
 * Drives anonymous guest login. sendRequest builds a guest packet from the device id, network type
 * and initialization flag, and hands it to the shared connection. handleProto takes the matching
 * GUEST_LOGIN_ACK, turns its result into a retry decision and passes it to the policy callback
 * through notifyPolicy. LoginTask posts the start and end of each attempt as codes 2 and 3.
 * Retries are unlimited because allowsRetry is true and the inherited maximum is -1, and
 * nextPolicy keeps the same instance.
 */
package com.duowan.mobile.login.policy;

import android.content.Context;

import com.duowan.mobile.login.LoginAckHandler;
import com.duowan.mobile.login.LoginRequest;
import com.duowan.mobile.login.LoginResult;
import com.duowan.mobile.login.LoginType;
import com.duowan.mobile.login.UserLoginRequest;
import com.duowan.mobile.net.CrashGuard;
import com.duowan.mobile.parser.LoginProto;
import com.duowan.mobile.parser.LoginProtoParser.GuestLoginAck;
import com.duowan.mobile.parser.LoginProtoParser.YYLoginProto;
import com.duowan.mobile.protocol.IProto;
import com.duowan.mobile.utils.DeviceId;
import com.duowan.mobile.utils.LoginReport;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkUtils;

public final class GuestLoginTask extends LoginTask {

    @Override
    public final LoginType getLoginType() {
        return LoginType.Guest;
    }

    @Override
    public final int getStartCode() {
        return 2;
    }

    @Override
    public final int getEndCode() {
        return 3;
    }

    @Override
    protected final boolean allowsRetry() {
        return true;
    }

    @Override
    public final LoginPolicy nextPolicy() {
        return this;
    }

    /* ************************** LoginPolicy 实现 ************************** */

    @Override
    public final void sendRequest(LoginRequest request) {
        // The request argument is not read: the guest packet is built from device state alone,
        // with the network type sent as its decimal string.
        Context context = CrashGuard.getInstance().getContext();
        String deviceId = DeviceId.getDeviceId();
        String network = String.valueOf(NetworkUtils.getNetworkType(context));
        boolean initialized = CrashGuard.getInstance().isInitialized();
        byte[] packet = LoginProto.toGuestLoginReq(deviceId, network, initialized);
        loginService.sendData(packet);
    }

    @Override
    public final boolean handleProto(IProto proto) {
        boolean handled = false;
        YYLoginProto.Type uri = (YYLoginProto.Type) proto.getUri();

        if (uri == YYLoginProto.Type.GUEST_LOGIN_ACK) {
            GuestLoginAck data = (GuestLoginAck) proto;
            Logger.debug(this, "DoLoginTask.GuestLoginAckHandler.onProto");

            // The ack goes to the shared handler with the fixed GUEST request before the retry
            // decision is made.
            LoginAckHandler.handleLoginAck(loginService, data, UserLoginRequest.GUEST);

            // Only LOGIN_SUCCESS and PROXY_OUT_OF_DATE end the attempt; every other result,
            // rejections included, yields RETRY.
            RetryAction action = RetryAction.END;
            switch (data.result) {
            case LOGIN_SUCCESS:
            case PROXY_OUT_OF_DATE:
                break;
            default:
                action = RetryAction.RETRY;
                break;
            }
            notifyPolicy(data.result, action);

            handled = true;
        }

        return handled;
    }

    @Override
    public final void onUserEvent(Object event) {
        super.onUserEvent(event);
        // listenerRef is non-null only between startLogin and onLoginResult, so events outside an
        // attempt are posted by the parent but not reported.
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
            listener.endReport(event, result);
        }
    }

}
