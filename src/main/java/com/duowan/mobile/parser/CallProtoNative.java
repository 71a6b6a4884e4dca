/*
 * Declares the JNI calls for one-to-one calls: three encode call setup messages into bytes, one
 * encodes a cancel, and nativeParse decodes incoming bytes into a YYCallProto.
 */
package com.duowan.mobile.parser;

public class CallProtoNative {

    public static native CallProtoParser.YYCallProto nativeParse(byte[] data);

    public static native byte[] toCallReq(int calleeUid, int sessionId);

    public static native byte[] toCancelReq(int sessionId, int reason);

    public static native byte[] toCallReady(int calleeUid, int sessionId);

    public static native byte[] toIncomingCallAck(int calleeUid, int sessionId);

}
