/*
 * Holds the Java shapes of the group message protocol: int constants for online report kinds, a
 * Type tag enum, four message classes and a content holder. Each message class implements IProto
 * through AppGroupProto, and its getUri returns a fixed Type constant, so a receiver can switch on
 * that tag before it casts. Unlike the other parser classes here, this one does not extend
 * BaseNativeParser and has no doDataParser, so decoding goes through AppGroupMsgNative.parse
 * directly.
 */
package com.duowan.mobile.parser;

import com.duowan.mobile.protocol.IProto;

import java.util.List;

public class AppGroupMsgParser {
    /**
     * Plain int constants rather than an enum, so any int can be passed where they are used and
     * nothing here converts a code back to a name; LOGIN to QUIT take 0 to 3, and NONE sits apart
     * at 255.
     */
    public interface GroupOnlineType
    {
        final static int LOGIN = 0;
        final static int LOGOUT = 1;
        final static int ADD = 2;
        final static int QUIT = 3;
        final static int NONE = 255;
    }

    public static abstract class AppGroupProto implements IProto
    {
        /**
         * Each message class maps to exactly one of these constants through its getUri, which is
         * the only way the classes below identify themselves.
         */
        public static enum Type
        {
            GROUP_CHAT_MSG,
            GROUP_CHAT_MSG_ACK,
            GET_GROUP_MSG_RESP,
            ONLINE_REPORT_RES
        }
    }

    public static class GroupChatMsg extends AppGroupProto
    {
        public Long m_uSeqID;
        public Long m_uGroupID;
        public Integer m_uReTryCnt;
        public Integer m_uSenderUID;
        public Integer m_uAppID;
        public CommonAppMsgContent m_stAppContent;

        @Override
        public Object getUri()
        {
            return Type.GROUP_CHAT_MSG;
        }
    }

    public static class GroupChatMsgAck extends AppGroupProto
    {
        public Long m_uSeqID;
        public Long m_uGroupID;
        public Integer m_uSenderUID;
        public Integer m_uAppID;

        @Override
        public  Object getUri()
        {
            return Type.GROUP_CHAT_MSG_ACK;
        }
    }

    public static class GetGroupMsgResp extends AppGroupProto{

        public Long m_uGroupID;
        public Integer m_uReqUID;
        public Integer m_uTaskID;
        public Integer m_uAppID;
        public List<CommonAppMsgContent> m_vecAppContent;

        @Override
        public Object getUri()
        {
            return Type.GET_GROUP_MSG_RESP;
        }

    }

    public static class OnlineReportRes extends AppGroupProto{
        public Long  m_uSeqID;
        public Integer m_eReportType;
        public Integer m_uAppID;
        public Integer m_uUID;

        @Override
        public Object getUri()
        {
            return Type.ONLINE_REPORT_RES;
        }

    }

    /**
     * Not an IProto: a bare value holder that appears inside GroupChatMsg, as list elements in
     * GetGroupMsgResp, and as the content argument of AppGroupMsgNative.toGroupChatMsg.
     */
    public static class CommonAppMsgContent{
        public Integer m_uContentFlag;
        public Long m_uTimestamp;
        public byte[] m_strContent;
    }
}
