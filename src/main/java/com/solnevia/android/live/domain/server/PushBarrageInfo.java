/*
 * Holds one pushed barrage message as parsed fields: value wraps a ret code and an Item carrying
 * the room, sender, text, add time and avatar.
 */
package com.solnevia.android.live.domain.server;

public class PushBarrageInfo extends Result.Base {

    public Value value;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public int roomID;
        public String content;
        public int uID;
        public String nick;
        public long addtime;
        public String userpic;
        public int backGift;
        public int backAlbum;

    }
}
