/*
 * Models the one-to-one call protocol in Java. The native parser returns an instance of a
 * YYCallProto subclass; its getUri gives a Type constant that tells the caller which subclass to
 * cast to and which fields are filled. Replies that carry a status use a nested enum whose
 * valueOf(int) turns the native int into a constant and returns null for unknown codes. The two
 * enums at the end go the other way: value() gives the int code a caller supplies when building a
 * request. doDataParser is the single entry point, and it only forwards to
 * CallProtoNative.nativeParse.
 */
package com.duowan.mobile.parser;

import com.duowan.mobile.protocol.IProto;

import java.util.List;

public class CallProtoParser extends BaseNativeParser {

    /**
     * Root of the call messages. A bare YYCallProto reports INVALID_PROTOCOL_VALUE, and every
     * subclass below overrides getUri with its own constant, so the tag alone identifies the
     * concrete class.
     */
    public static class YYCallProto implements IProto {
        @Override
        public Type getUri() {
            return Type.INVALID_PROTOCOL_VALUE;
        }

        static public enum Type {
            INVALID_PROTOCOL_VALUE,
            SESSION_1ON1_CALL_ACK,
            SESSION_1ON1_JOIN_ACK,
            SESSION_1ON1_CALL_RESPONSE,
            SESSION_1ON1_CANCEL_ACK,
            SESSION_1ON1_EVENT,
            SESSION_1ON1_INCOMING_CALL_REQ
        }
    }

    public static class Session1On1CallAck extends YYCallProto {

        public Result result;

        public Integer callee_uid;

        public Integer top_sid;

        @Override
        public Type getUri()
        {
            return Type.SESSION_1ON1_CALL_ACK;
        }

        /**
         * Codes 0 to 3 equal the declaration order; valueOf(int) returns null for any other code,
         * so a result field may be null even when the message decoded.
         */
        public enum Result {
            SUCCESS,
            UNKNOWN_ERROR,
            INVALID_REQ,
            SERVER_FAILURE;

            public static Result valueOf(int value)
            {
                switch (value) {
                    case 0:
                        return SUCCESS;
                    case 1:
                        return UNKNOWN_ERROR;
                    case 2:
                        return INVALID_REQ;
                    case 3:
                        return SERVER_FAILURE;
                    default:
                        return null;
                }
            }
        }
    }

    public static class Session1On1JoinAck extends YYCallProto {

        public Result result;

        public Integer asid;

        public Integer top_sid;

        public Integer peer_id;

        public Integer time_stamp;

        /**
         * Elements reuse the login parser's ServerInfo type rather than a call-specific one.
         */
        public List<LoginProtoParser.ServerInfo> media_proxy;

        @Override
        public Type getUri()
        {
            return Type.SESSION_1ON1_JOIN_ACK;
        }

        /**
         * A separate Result type from the call ack's, with the same 0 to 3 numbering but different
         * meanings; values of one cannot be assigned to the other.
         */
        public enum Result {
            SUCCESS,
            FAIL_SMANAGER,
            FAIL_SIGNAL,
            BROKEN_SIGNAL;

            public static Result valueOf(int value)
            {
                switch (value) {
                    case 0:
                        return SUCCESS;
                    case 1:
                        return FAIL_SMANAGER;
                    case 2:
                        return FAIL_SIGNAL;
                    case 3:
                        return BROKEN_SIGNAL;
                    default:
                        return null;
                }
            }
        }

    }

    public static class Session1On1CallResponse extends YYCallProto {


        public Response response;

        public Integer callee_uid;

        /**
         * 0 maps to ACCEPT and 1 to REJECT; any other code gives null.
         */
        public enum Response {
            ACCEPT,
            REJECT;

            public static Response valueOf(int value)
            {
                switch (value) {
                    case 0:
                        return ACCEPT;
                    case 1:
                        return REJECT;
                    default:
                        return null;
                }
            }
        }

        @Override
        public Type getUri()
        {
            return Type.SESSION_1ON1_CALL_RESPONSE;
        }


    }

    public static class Session1On1CancelAck extends YYCallProto {

        public Result result;

        public Integer uid;

        @Override
        public Type getUri()
        {
            return Type.SESSION_1ON1_CANCEL_ACK;
        }

        /**
         * Numbered and named like Session1On1CallAck.Result, but it is a distinct type, so code
         * handling both needs two switches.
         */
        public enum Result {
            SUCCESS,
            UNKNOWN_ERROR,
            INVALID_REQ,
            SERVER_FAILURE;

            public static Result valueOf(int value)
            {
                switch (value) {
                    case 0:
                        return SUCCESS;
                    case 1:
                        return UNKNOWN_ERROR;
                    case 2:
                        return INVALID_REQ;
                    case 3:
                        return SERVER_FAILURE;
                    default:
                        return null;
                }
            }
        }
    }

    public static class Session1On1Event extends YYCallProto {

        public Event event;

        public Integer top_sid;

        public Integer peer_uid;

        @Override
        public Type getUri()
        {
            return Type.SESSION_1ON1_EVENT;
        }

        /**
         * Codes start at 1, not 0: 1 to 4 map to the constants named in the switch, while 0 and
         * any other code give null. Declaration order does not follow the codes, so ordinal() must
         * not be used as the wire value.
         */
        public enum Event {
            CANCELLED,
            HANG_UP,
            OUT_OF_SERVICE,
            PAUSE,
            BUSY;

            public static Event valueOf(int value)
            {
                switch (value) {
                    case 1:
                        return CANCELLED;
                    case 2:
                        return HANG_UP;
                    case 3:
                        return OUT_OF_SERVICE;
                    case 4:
                        return BUSY;
                    default:
                        return null;
                }
            }
        }

    }

    public static class Session1On1IncomingCallReq extends YYCallProto {

        public Integer version;

        public Integer caller_uid;

        public Integer top_sid;

        @Override
        public Type getUri()
        {
            return Type.SESSION_1ON1_INCOMING_CALL_REQ;
        }
    }

    /**
     * Carries its wire code explicitly: value() gives the int for an outgoing request and
     * valueOf(int) maps back. For example, FAIL_JOIN.value() is 1, valueOf(2) is BUSY, and
     * valueOf(3) is null.
     */
    public enum CancelReqReason {
        /**
         * 退出会话
         */
        EXIT(0),

        /**
         * 进入会话失败
         */
        FAIL_JOIN(1),

        /**
         * 请求对方忙
         */
        BUSY(2);

        private int value;
        public final int value() {
            return value;
        }

        CancelReqReason(int value) {
            this.value = value;
        }

        static public CancelReqReason valueOf(int value) {
            switch (value) {
                case 0:
                    return EXIT;
                case 1:
                    return FAIL_JOIN;
                case 2:
                    return BUSY;
                default:
                    return null;
            }
        }
    }

    /**
     * Same pattern as CancelReqReason: ACCEPT is 0 and REJECT is 1, and valueOf(int) returns null
     * for any other code.
     */
    public enum IncomingCallAckResponse {
        /**
         * 接听
         */
        ACCEPT(0),

        /**
         *  拒绝
         */
        REJECT(1);

        private int value;

        public final int value() {
            return value;
        }

        IncomingCallAckResponse(int ret) {
            this.value = ret;
        }

        static public IncomingCallAckResponse valueOf(int value) {
            switch (value) {
                case 0:
                    return ACCEPT;
                case 1:
                    return REJECT;
                default:
                    return null;
            }
        }
    }

    /**
     * Adds no logic; any YYCallProto the native side returns is passed on, and the caller
     * dispatches on its getUri.
     */
    @Override
    public IProto doDataParser(byte[] data) {
        return CallProtoNative.nativeParse(data);
    }
}
