/*
 * Push message envelope read from JSON with unknown fields ignored; mtype selects the kind and
 * seqId numbers the message. The predicates map mtype 0 to isMultiPlayerMessage, 1 to
 * isSysMessage, 2 to isActMessage and 3 to isJumpMessage, and any other value makes all four
 * false. Each nested subclass adds a data field of its own nested Data type, named to match those
 * predicates.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushData {

    private int mtype;
    private int seqId;

    public PushData() {
    }

    public int getMtype() {
        return mtype;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public boolean isSysMessage() {
        return mtype == 1;
    }

    public boolean isMultiPlayerMessage() {
        return mtype == 0;
    }

    public boolean isActMessage() {
        return mtype == 2;
    }

    public boolean isJumpMessage() {
        return mtype == 3;
    }

    /**
     * Only mtype is printed; seqId is left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Data{");
        sb.append("type=").append(mtype);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Inside each subclass the name Data means its own nested class, not the package's Data
     * response base, so these payloads do not inherit that base's fields.
     */
    public static class MultiPlayerPushData extends PushData {
        public Data data;

        public static class Data {
            /**
             * Values for the type field below, 0 through 3.
             */
            public static final int TYPE_ENTER_ROOM = 0;
            public static final int TYPE_GIVEN_UP = 1;
            public static final int TYPE_QUIT_ROOM = 2;
            public static final int TYPE_DISMISS_ROOM = 3;

            public int type;
            public boolean first;
            public String nick;
            public String room;
            public long uid;
        }
    }

    public static class SysPushData extends PushData {
        public Data data;

        public static class Data{
            public String msg;
            public long uid;
        }
    }

    public static class ActPushData extends PushData {
        public Data data;

        public static class Data{
            public String url;
            public String message;
            public long uid;
        }
    }

    public static class JumpData extends PushData {
        public Data data;

        public static class Data{
            public long uid;
            public String msg;
            public int jump;
        }
    }
}
