/*
 * Declares the JNI bridge for the connection layer: builders for key exchange, ticket, heartbeat,
 * push settings, data transmit and statistics messages, plus parsers for incoming frames. Two Java
 * overloads take enums from ConnectProtoParser and unwrap them with value() before calling the
 * int-taking native methods. Three parsers return different types: nativeParse returns
 * YYConnectProto frames, parseImAppBaseInfo returns app payload wrappers, and parsePCSProto
 * returns an untyped Object.
 */
package com.duowan.mobile.parser;

public class ConnectProtoNative {

    public static native void initLogPath(final String path);

    public static native byte[] toExchangeKeyReq(byte[] clientRandom, byte[] clientPubKeyInDer);

    public static native byte[] toGetTicketReq(int appid, int imid);

    public static native byte[] toHeartBeatReq();

    public static native byte[] toAntiResponse(byte[] req);

    public static native byte[] toHeartBeatAck(byte[] challenge);

    /**
     * Unwraps the enum to its int code, for example SESSION_PUSH becomes 1; a null type throws
     * NullPointerException before the native call is reached.
     */
    public static byte[] toUpdateIgnorePushReq(ConnectProtoParser.PushType type, boolean isIgnore) {
        return toUpdateIgnorePushReq(type.value(), isIgnore);
    }

    public static native byte[] toUpdateIgnorePushReq(int type, boolean isIgnore);

    public static native byte[] toTransmitDataSend(int toUid, byte[] data, int type);

    /**
     * Same unwrapping for push id types, for example ANDROID_GCM is sent as 2; a null type also
     * throws here.
     */
    public static byte[] toUpdatePushIdEvent(String pushId, ConnectProtoParser.PushIdType type) {
        return toUpdatePushIdEvent(pushId, type.value());
    }

    public static native byte[] toUpdatePushIdEvent(String pushId, int type);

    public static native ConnectProtoParser.ImAppBaseInfo parseImAppBaseInfo(byte[] payload);

    public static native ConnectProtoParser.YYConnectProto nativeParse(byte[] data);

    public static native byte[] toPCSExchangeKey(byte[] encPubKey, byte[] random);

    public static native Object parsePCSProto(byte[] data);

    public static native byte[] toUploadStatistics(ConnectProtoParser.StatisticsPack pack);
}
