/*
 * Holds one pushed follow record: value wraps a ret code and an Item naming the room and the user
 * with nick and avatar.
 */
package com.solnevia.android.live.domain.server;

public class PushFollowInfo  extends Result.Base {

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

    }
}
