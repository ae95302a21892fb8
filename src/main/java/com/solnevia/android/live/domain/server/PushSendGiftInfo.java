/*
 * Holds one pushed gift record and is not a Result.Base: value wraps a ret code and an Item with
 * room, sender, gift ID, name, icon and count as strings.
 */
package com.solnevia.android.live.domain.server;

public class PushSendGiftInfo {

    public Value value;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public int roomID;
        public int uID;
        public String giftID;
        public String giftNum;
        public String name;
        public String nick;
        public String iconUrl;
        public String userpic;
        public long addtime;

    }
}
