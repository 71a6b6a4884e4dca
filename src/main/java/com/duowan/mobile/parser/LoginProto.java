/*
 * Builds login, guest login, state and logout requests as bytes and declares the native parser for
 * login replies. The public builders collect device and network facts from CrashGuard,
 * NetworkUtils and VersionUtil, then pass them with the caller's arguments to private native
 * encoders. The public enum overloads turn UserStateDetail into its int code. Every builder reads
 * CrashGuard's singleton at call time, so the values sent reflect whatever that object holds at
 * that moment.
 */
package com.duowan.mobile.parser;

import com.duowan.mobile.net.CrashGuard;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkUtils;
import com.duowan.mobile.utils.StringUtils;
import com.duowan.mobile.utils.VersionUtil;

public class LoginProto {

    /**
     * Shorter overload for callers with no extra password data: it fixes hashType at 0, randKey at
     * null and encryptedPasswordLen at 0, then delegates.
     */
    public static byte[] toLoginReq(String hostName, String passwordHex, String mobileId, String clientVersion, boolean isAutoLogin, boolean isCrashLogin, int port, String authSession)
    {
        return toLoginReq(hostName, passwordHex, mobileId, clientVersion,isAutoLogin, 0, null, 0, isCrashLogin, port, authSession);
    }


    public static byte[] toLoginReq(String hostName, String passwordHex, String mobileId, String clientVersion, boolean isAutoLogin, int hashType, byte[] randKey, int encryptedPasswordLen, boolean isCrashLogin, int port, String authSession) {
        Logger.log("ProxyProtoNative", "send proto: LoginReq");
        String mobileIp = CrashGuard.getInstance().getClientIp();
        String carrier = CrashGuard.getInstance().getCarrier();

        // The password goes through StringUtils.hashIfShort before it is sent; the raw passwordHex
        // is never passed on.
        String hashedPassword = StringUtils.hashIfShort(passwordHex);
        String otl = mobileIp + clientVersion;
        String nt = getClientIp();
        String exInfo = CrashGuard.getInstance().getCrashLog();
        int crashCount = CrashGuard.getInstance().getCrashCount();
        int isOk = CrashGuard.getInstance().isProxyReady();
        String cdt=NetworkUtils.getNetworkName();
        String niItfs = NetworkUtils.getSimpleNetworkInfo();

        // Arguments are matched by position, not by the native parameter names: otl fills the slot
        // named mobileIp, carrier fills clientVersion, and the getClientIp result fills carrier.
        // isXp7 is always true, and crashCount goes into the slot named MOName.
        return toLoginReq(hostName, hashedPassword, mobileId, otl, carrier, isAutoLogin, nt, exInfo, hashType, randKey, encryptedPasswordLen, isCrashLogin, port, authSession, true, crashCount, isOk, cdt, niItfs);
    }

    /**
     * Sends detail.value(), for example STATE_BUSY as 3; a null detail throws
     * NullPointerException.
     */
    public static byte[] toSetMyStateReq(BaseNativeParser.UserStateDetail detail) {
        return toSetMyStateReq(detail.value());
    }

    public static byte[] toNotifyOnlineStatusReq(BaseNativeParser.UserStateDetail detail) {
        return toNotifyOnlineStatusReq(detail.value());
    }

    public static byte[] toGuestLoginReq(String serviceIdentity, String guestName, boolean isUrlRedirect)
    {
        Logger.log("ProxyProtoNative", "send proto: GuestLoginReq");
        String mobileIp = CrashGuard.getInstance().getClientIp();
        String carrier = CrashGuard.getInstance().getCarrier();

        // Here the IP is joined to the guest name rather than to a client version, again with no
        // separator.
        String otl = mobileIp + guestName;
        String nt = getClientIp();
        String exInfo = CrashGuard.getInstance().getCrashLog();
        int crashCount = CrashGuard.getInstance().getCrashCount();
        int isOk = CrashGuard.getInstance().isProxyReady();
        String cdt=NetworkUtils.getNetworkName();
        String niItfs = NetworkUtils.getSimpleNetworkInfo();

        // The slots are again positional: serviceIdentity goes into path, otl into deviceId,
        // carrier into mobileIp, the getClientIp result into carrier, and isUrlRedirect into
        // isAutoLogin.
        return toGuestLoginReq(serviceIdentity, otl, carrier, nt, exInfo, isUrlRedirect, crashCount, isOk, cdt, niItfs);
    }

    /**
     * Despite its name, this returns CrashGuard's network type string and falls back to the app's
     * version name when that string is empty by ListUtils.isEmpty.
     */
    private static String getClientIp() {
        String ip = CrashGuard.getInstance().getNetworkType();
        if (ListUtils.isEmpty(ip))
        {
            ip = VersionUtil.getVersionName();
        }

        return ip;
    }

    public static native byte[] toImageCodeAck(String nonce, String answer, String hashPwd);

    private static native byte[] toSetMyStateReq(int state);

    private static native byte[] toLoginReq(String hostName, String passwordHex, String mobileId, String mobileIp, String clientVersion, boolean isAutoLogin, String carrier, String exInfo, int hashType, byte[] randKey, int encryptedPasswordLen, boolean isCrashLogin, int port, String authSession, boolean isXp7, int MOName, int isConnectProxyReady, String cdt, String niItfs);

    public static native byte[] toLoginEventAck();

    public static native byte[] toCheckDkeyAck(int req, int timeStamp);

    public static native byte[] toLogoutReq();

    private static native byte[] toNotifyOnlineStatusReq(int state);

    private static native byte[] toGuestLoginReq(String path, String deviceId, String mobileIp, String carrier, String exInfo, boolean isAutoLogin, int MOName, int isOk, String cdt, String niItfs);

    public static native LoginProtoParser.YYLoginProto nativeParse(byte[] data);

}
