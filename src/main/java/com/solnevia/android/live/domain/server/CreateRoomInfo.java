package com.solnevia.android.live.domain.server;

/**
 * Holds a room creation response whose Item gives an int roomID, an int hardwareAccelerate and a
 * share URL.
 */
public class CreateRoomInfo extends Result.Base {
    public Value v;

    public static class Value{
        public int ret;
        public Item data;
    }

    public static class Item {
        public int roomID;

        public int hardwareAccelerate;

        public String shareUrl;
    }
}
