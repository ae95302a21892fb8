/*
 * Holds a gift ranking reply: v carries ret and a list of Items, each with roomID, uID, nick,
 * userpic and mcoin as a string.
 */
package com.solnevia.android.live.domain.server;

import java.util.List;

public class SendGiftRankInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public List<Item> data;
    }

    public static class Item {
        public int roomID;
        public int uID;
        public String nick;
        public String userpic;
        public String mcoin;
    }
}
