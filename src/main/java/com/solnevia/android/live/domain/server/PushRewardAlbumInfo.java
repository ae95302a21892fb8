/*
 * Holds one pushed album-reward record and is not a Result.Base: value wraps a ret code and an
 * Item with room, user, album title, cover, total and mcoin.
 */
package com.solnevia.android.live.domain.server;

public class PushRewardAlbumInfo   {

    public Value value;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public int roomID;
        public int uID;
        public int total;
        public String nick;
        public String title;
        public String coverUrl;
        public String userpic;
        public long addtime;
        public int mcoin;

    }
}
