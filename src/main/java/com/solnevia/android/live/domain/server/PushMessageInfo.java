/*
 * Holds a push message reply: v carries ret and a list of MessageType entries, each pairing an int
 * type with one Item. Item gathers every field in one flat class shared by all types.
 */
package com.solnevia.android.live.domain.server;

import java.util.List;

public class PushMessageInfo {
    public Value v;

    public static class MessageType {
        public int type;
        public Item data;
    }

    public static class Item {
        public int roomID;
        public int uID;
        public String nick;
        public String userpic;
        public int backGift;
        public String giftID;
        public String giftNum;
        public String backTotal;
        public int backAlbum;
        public int id;
        public String name;
        public int total;
        public String content;
        public long addtime;
        public String mcoin;
        public String title;
        public String iconUrl;
        public String coverUrl;
        public int onlineCnt;
    }

    public static class Value {
        public int ret;
        public List<MessageType> data;
    }
}
