/*
 * Defines the message classes the connection layer receives, the enums it sends, and the
 * statistics record it uploads. Received frames come from ConnectProtoNative.nativeParse as
 * YYConnectProto subclasses, and their getUri returns a Type constant to dispatch on. Nested
 * Result enums turn native int codes into constants, and valueOf returns null for unknown codes.
 * PCS messages form a second, independent hierarchy under PCSProto with their own Type enum, and
 * ImAppBaseInfo and StatisticsPack are plain holders outside IProto. doDataParser covers only the
 * YYConnectProto family.
 */
package com.duowan.mobile.parser;

import com.duowan.mobile.protocol.IProto;

import java.util.List;

public class ConnectProtoParser extends BaseNativeParser {
    /**
     * A bare YYConnectProto reports INVALID_PROTOCOL_VALUE, and each subclass overrides getUri
     * with its own constant.
     */
    public static class YYConnectProto implements IProto{

        @Override
        public Type getUri()
        {
            return Type.INVALID_PROTOCOL_VALUE;
        }


        /**
         * One constant per YYConnectProto subclass below; PCSExchangeKeyRes is tagged through
         * PCSProto.Type instead and never appears here.
         */
        public static enum Type {
            INVALID_PROTOCOL_VALUE,
            EXCHANGE_KEY_ACK,
            HEART_BEAT_REQ,
            HEART_BEAT_ACK,
            TRANSMIT_DATA_NOTIFY,
            SHUTDOWN_NOTIFY,
            ISP_TYPE_CHANGED,
            UPDATE_IGNORE_PUSH_ACK,
            GET_TICKET_ACK,
            ANTI_REQUEST,
        }
    }

    public static class ExchangeKeyAck extends YYConnectProto{
        public Result result;
        public Integer server_version;
        public Integer gateway_tts;
        public byte[] encrypted_rc4_key;
        public List<String> gateway_list;
        public Integer heartbeat_interval;

        @Override
        public Type getUri()
        {
            return Type.EXCHANGE_KEY_ACK;
        }


        /**
         * Codes 0 to 2 in declaration order; any other code gives null.
         */
        public enum Result {
            SUCCESS,
            UNKNOWN_ERROR,
            INVALID_REQ,
            ;

            public static Result valueOf(int value)
            {
                switch (value) {
                    case 0:
                        return SUCCESS;
                    case 1:
                        return UNKNOWN_ERROR;
                    case 2:
                        return INVALID_REQ;
                    default:
                        return null;
                }
            }
        }

    }

    public static class HeartBeatReq extends YYConnectProto{
        public Integer local_time;
        public byte[] challenge;

        @Override
        public Type getUri()
        {
            return Type.HEART_BEAT_REQ;
        }


    }

    public static class HeartBeatAck extends YYConnectProto{
        public Integer local_time;
        public byte[] response;

        @Override
        public Type getUri()
        {
            return Type.HEART_BEAT_ACK;
        }


    }

    /**
     * Codes run from 1 to 10 in declaration order, and none uses 0.
     */
    public enum TransmitType
    {
        TRANSMIT_SOC(1),
        TRANSMIT_XMAN(2),
        IM_XMAN(3),
        TRANSMIT_KUAINAN(4),
        TRANSMIT_JOB(5),
        SESSION_SERVICE(6),
        IM_APP(7),
        ONLINE_PRIV(8),
        IM_VIP(9),
        IM_COMMON_MSG(10);

        private int value;

        public final int value()
        {
            return this.value;
        }

        TransmitType(int ret){
            this.value = ret;
        }

        /**
         * Unlike the switch-based valueOf methods elsewhere, this scans values() and compares each
         * code, so a newly added constant is found without editing this method. For example, 7
         * returns IM_APP after seven comparisons, while 0 or 11 checks all ten and returns null.
         */
        static public TransmitType valueOf(int value)
        {
            for (TransmitType t : TransmitType.values()) {
                if (t.value() == value) {
                    return t;
                }
            }
            return null;
        }
    }

    public static class TransmitDataNotify extends YYConnectProto{
        public Integer from_uid;
        public TransmitType type;
        public byte[] data;
        public Object extraData;

        @Override
        public Type getUri()
        {
            return Type.TRANSMIT_DATA_NOTIFY;
        }

    }

    public static class ShutdownNotify extends YYConnectProto{
        public Integer dead_after_seconds;

        @Override
        public Type getUri()
        {
            return Type.SHUTDOWN_NOTIFY;
        }

    }

    public static class IspTypeChanged extends YYConnectProto{
        /**
         * BaseNativeParser.IspType is reachable unqualified because ConnectProtoParser extends
         * BaseNativeParser.
         */
        public IspType type;

        @Override
        public Type getUri()
        {
            return Type.ISP_TYPE_CHANGED;
        }

    }

    public static class UpdateIgnorePushAck extends YYConnectProto{

        public Result result;
        public PushType type;
        public Boolean is_ignore;

        @Override
        public Type getUri()
        {
            return Type.UPDATE_IGNORE_PUSH_ACK;
        }


        /**
         * 0 is SUCCESS, 1 INVALID_REQ and 2 NOT_LOGIN; other codes give null.
         */
        public enum Result
        {
            SUCCESS,
            INVALID_REQ,
            NOT_LOGIN;

            public static Result valueOf(int value)
            {
                switch (value) {
                    case 0:
                        return SUCCESS;
                    case 1:
                        return INVALID_REQ;
                    case 2:
                        return NOT_LOGIN;
                    default:
                        return null;
                }
            }
        }

    }

    /**
     * value() feeds ConnectProtoNative.toUpdateIgnorePushReq, and the ack's type field reuses this
     * enum, so a sent value and an acknowledged value can be compared directly.
     */
    public enum PushType
    {
        IM_PUSH(0),
        SESSION_PUSH(1)
        ;
        private int value;
        public final  int value(){
            return this.value;
        }

        PushType(int ret){
            value = ret;
        }

        static public PushType valueOf(int value)
        {
            switch (value) {
                case 0:
                    return IM_PUSH;
                case 1:
                    return SESSION_PUSH;
                default:
                    return null;
            }
        }
    }

    /**
     * value() is what ConnectProtoNative.toUpdatePushIdEvent sends: IOS 0, ANDROID 1, ANDROID_GCM
     * 2. valueOf(int) returns null for any other code.
     */
    public enum PushIdType
    {
        IOS(0),
        ANDROID(1),
        ANDROID_GCM(2);

        private int value;

        PushIdType(int ret){
            value = ret;
        }

        public final int value(){
            return this.value;
        }

        static public PushIdType valueOf(int value)
        {
            switch (value) {
                case 0:
                    return IOS;
                case 1:
                    return ANDROID;
                case 2:
                    return ANDROID_GCM;
                default:
                    return null;
            }
        }
    }

    /**
     * A record passed whole to ConnectProtoNative.toUploadStatistics. Every field is a boxed
     * Integer or a String, so each can be left null and none has a default; the field names are
     * kept exactly as written.
     */
    public static class StatisticsPack {
        public Integer evt;

        public Integer ctp;

        public Integer tuid;

        public Integer mod;

        public Integer to;

        public Integer rec;

        public Integer from;

        public Integer tnet;

        public Integer rtt;

        public Integer rttc;

        public Integer tts1;

        public Integer tts2;

        public Integer tts3;

        public Integer tts4;

        public Integer lac;

        public Integer err;

        public String sof;

        public Integer tts;

        public String szl;

        public String sjp;

        public String fip;

        public String ntm;

        public String sjm;

        public String act;

        public Integer sid;

        public Integer size;

        public Integer loc;

        public Integer typ;

        public Integer result;

        public String s1;

        public String s2;

        public String s3;

        public String s4;

        public String s5;

        public String s6;

        public String s7;

        public String s8;

        public String s9;

        public String s10;

        public Integer p1;

        public Integer p2;

        public Integer p3;

        public Integer p4;

        public Integer p5;

        public Integer p6;

        public Integer p7;

        public Integer p8;

        public Integer p9;

        public Integer p10;
    }

    public static class AntiRequest extends YYConnectProto{

        public Integer max_version;

        public byte[] req;

        @Override
        public Type getUri()
        {
            return Type.ANTI_REQUEST;
        }
    }

    public static class GetTicketAck extends YYConnectProto{

        public Result result;

        public byte[] ticket;

        public Integer expire;

        public Integer imid;

        public Integer appid;

        public Integer timestamp;

        /**
         * 0 is SUCCESS, 1 INVALID_REQ and 2 SERVER_ERROR; any other code gives null.
         */
        public enum Result
        {
            SUCCESS,
            INVALID_REQ,
            SERVER_ERROR;

            public static Result valueOf(int value)
            {
                switch (value) {
                    case 0:
                        return SUCCESS;
                    case 1:
                        return INVALID_REQ;
                    case 2:
                        return SERVER_ERROR;
                    default:
                        return null;
                }
            }
        }

        @Override
        public Type getUri()
        {
            return Type.GET_TICKET_ACK;
        }
    }

    /**
     * Not an IProto and not produced by doDataParser: only ConnectProtoNative.parseImAppBaseInfo
     * returns it, from a payload that has already been received.
     */
    public static class ImAppBaseInfo {
        public Long payloadType;
        public byte[] payload;
        public Integer appId;
        public byte[] context;
        public Long contextUri;
    }

    /**
     * Extends PCSProto rather than YYConnectProto, so nativeParse, whose return type is
     * YYConnectProto, can never yield it; it can only come back as the Object that parsePCSProto
     * returns.
     */
    public static class PCSExchangeKeyRes extends PCSProto {
        public byte[] encSessionKey;

        @Override
        public Type getUri() {
            return Type.PCS_EXCHANGE_KEY_RES;
        }
    }

    /**
     * Independent root for PCS messages, with its own Type enum; its values are not comparable
     * with YYConnectProto.Type.
     */
    public static abstract class PCSProto implements IProto {
        public enum Type {
            PCS_EXCHANGE_KEY_RES
        }
    }

    /**
     * Forwards to ConnectProtoNative.nativeParse and adds no logic of its own.
     */
    @Override
    public IProto doDataParser(byte[] data) {
        return ConnectProtoNative.nativeParse(data);
    }
}
