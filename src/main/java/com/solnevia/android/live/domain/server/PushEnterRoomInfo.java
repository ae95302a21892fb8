/*
 * Holds one pushed room-entry record: value wraps a ret code and an Item with the room, user,
 * avatar, online count and add time.
 */
package com.solnevia.android.live.domain.server;

public class PushEnterRoomInfo extends Result.Base {

    public Value value;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public int roomID;
        public int uID;
        public String nick;
        public String userpic;
        public int onlineCnt;
        public long addtime;

    }
}
