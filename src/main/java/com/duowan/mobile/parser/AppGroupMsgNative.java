/*
 * Declares the JNI entry points for group messages: three methods encode an online report, a group
 * chat message or a history fetch into bytes, and parse turns received bytes back into an untyped
 * Object.
 */
package com.duowan.mobile.parser;

public class AppGroupMsgNative {

    public static native byte[] toOnlineReport(int req, int appId, int uid, int anchorUid, long[] groups);

    public static native byte[] toGroupChatMsg(int appId, int senderUid, long groupId, long msgSeqId, int retryCnt, AppGroupMsgParser.CommonAppMsgContent content);

    public static native byte[] toGetGroupMsg(int appId, long groupId, int reqUid, int cnt, long startSeq, int startTs, int retryCnt);

    public static native Object parse(byte[] data);
}
