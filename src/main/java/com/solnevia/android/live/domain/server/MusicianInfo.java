/*
 * Holds a listing response: v wraps an Item with two MusicianItem lists, live and musician, and a
 * PlayListItem list. The class does not extend Result.Base.
 */
package com.solnevia.android.live.domain.server;

import java.util.List;

public class MusicianInfo {
    /**
     * MusicianItem's live field is an int that can be matched against these, and an unset one
     * reads as NOT_LIVE.
     */
    public static final int NOT_LIVE = 0;
    public static final int LIVE = 1;

    public Value v;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public List<MusicianItem> live;
        public List<MusicianItem> musician;
        public List<PlayListItem> playlists;
    }

    /**
     * Unlike the other nested classes, PlayListItem is not static, so each instance needs an
     * enclosing MusicianInfo to be created.
     */
    public class PlayListItem {
        public String playlistID;
        public String coverUrl;
        public String title;
        public String subtitle1;
        public String subtitle2;
        public String bgcolor;
        public String musician;
    }

    public static class MusicianItem {
        public int uID;
        public String nick;
        public int status;
        public String title;
        public long addtime;
        public long updatetime;
        public int viewCnt;
        public int itemType;
        public int coverID;
        public String coverUrl;
        public int roomID;
        public String videoUrl;
        public int sortNum;
        public int albumUpdated;
        public int videoUpdated;
        public int horizontal;
        public String coverColor;
        public int appHorizontal;

        public int live;
        public String liveDate;
        public int onlineCnt;
    }
}
