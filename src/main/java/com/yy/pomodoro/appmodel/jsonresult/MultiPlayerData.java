/*
 * Groups the room-related multiplayer response payloads as nested static classes; the outer class
 * holds no fields and is not itself a Data.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import java.util.List;

public class MultiPlayerData {
    public static class CreateRoomData extends Data {
        public String roomId;
        public int status;
    }

    public static class JoinRoomData extends Data {
        public String roomId;
        public int status;
        public int enterCount;

        public boolean owner;
    }

    public static class LeaveRoomData extends Data {
        public String roomId;
        public int status;
        /**
         * LeaveRoomData and RoomData both carry the room's participants as a Player list.
         */
        public List<Player> room;
    }

    public static class RoomData extends Data {
        public List<Player> room;
    }

    public static class RoomSnapshot extends Data{
        public static class Room{
            public boolean first;
            public String roomId;
            public long ownerId;
            public long createTime;
            public int status;

            /**
             * Values for Room.status in this class: 0 for valid, 1 for invalid.
             */
            public static final int STATUS_VALID = 0;
            public static final int STATUS_INVALID = 1;
        }

        public Room room;
    }
}
