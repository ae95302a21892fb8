package com.solnevia.android.live.domain.server;

import java.util.List;

/**
 * Holds a response listing users, each with an int uID, a nick and a userpic.
 */
public class EnterRoomUserInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public List<EnterRoomUserInfo.Item> data;
    }

    public static class Item {
        public int uID;
        public String nick;
        public String userpic;
    }
}
