package com.solnevia.android.live.domain.server;

/**
 * Holds a response naming one int roomID; the class does not extend Result.Base.
 */
public class PushCloseRoomInfo {

    public Value v;

    public static class Value {
        public Item data;
        public int ret;
    }

    public static class Item {
        public int roomID;
    }
}
