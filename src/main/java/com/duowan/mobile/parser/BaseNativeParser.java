/*
 * Gives the protocol parsers a shared base: two int-coded enums that several message types reuse,
 * and one abstract hook that turns a received byte array into an IProto. Subclasses such as
 * CallProtoParser and ConnectProtoParser implement doDataParser by handing the bytes to their own
 * native parse. Each enum keeps its wire code next to the constant, and a static valueOf(int) maps
 * a code back, returning null for unknown codes instead of throwing.
 */
package com.duowan.mobile.parser;

import com.duowan.mobile.protocol.IProto;

public abstract class BaseNativeParser {
    /**
     * Codes are 0 followed by powers of two. valueOf(int) overloads the built-in valueOf(String)
     * and matches exact literals only, so a combined value such as 3 (1 plus 2) gives null, and it
     * does not consult the value field.
     */
    public enum IspType {
        ISP_AUTO_DETECT(0),
        ISP_CTL(1),
        ISP_CNC(2),
        ISP_CNII(4),
        ISP_EDU(8),
        ISP_WBN(16);

        public int value;

        IspType(int v){
            value = v;
        }

        public static IspType valueOf(int value)
        {
            switch (value) {
                case 0:
                    return ISP_AUTO_DETECT;
                case 1:
                    return ISP_CTL;
                case 2:
                    return ISP_CNC;
                case 4:
                    return ISP_CNII;
                case 8:
                    return ISP_EDU;
                case 16:
                    return ISP_WBN;
                default:
                    return null;

            }
        }
    }


    /**
     * Codes 0 to 5 coincide with declaration order. value() supplies the int that LoginProto
     * passes to its native state requests, and valueOf(int) gives null for anything outside 0 to
     * 5.
     */
    public enum UserStateDetail {
        STATE_ONLINE(0), // 当前在线
        STATE_HIDE(1), // 当前隐身
        STATE_OFFLINE(2), // 当前离线
        STATE_BUSY(3), // 忙碌
        STATE_LEAVE(4), // 离开
        STATE_GAMING(5);// 游戏中

        private int value;
        UserStateDetail(int value){
            this.value = value;
        }

        public final int value(){
            return value;
        }

        public static UserStateDetail valueOf(int value){
            switch (value){
                case 0:
                    return STATE_ONLINE;
                case 1:
                    return STATE_HIDE;
                case 2:
                    return STATE_OFFLINE;
                case 3:
                    return STATE_BUSY;
                case 4:
                    return STATE_LEAVE;
                case 5:
                    return STATE_GAMING;
                default:
                    return null;
            }
        }
    }

    public abstract IProto doDataParser(byte[] data);
}
