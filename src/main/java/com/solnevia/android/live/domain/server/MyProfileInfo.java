package com.solnevia.android.live.domain.server;

import java.util.List;

/**
 * Holds a profile response: counts as Strings, a follow list, an album list, a bio, a gender and a
 * boolean live.
 */
public class MyProfileInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public int uID;
        public String nick;
        public String userpic;
        public String fansCnt;
        public String followCnt;
        public String musicAlbumCnt;
        public List<Follow> followList;
        public List<MusicAlbum> musicAlbum;
        public String bio;
        public String gender;
        /**
         * live is a boolean here, while Follow.live just below is a String.
         */
        public boolean live;
    }

    /**
     * This nested Follow is a different class from the top-level Follow response; inside
     * MyProfileInfo the name refers to this one.
     */
    public static class Follow {
        public String fuID;
        public String live;
        public String nick;
        public String userpic;
    }

    public static class MusicAlbum {
        public String id;
        public String uID;
        public String title;
        public String summary;
        public String coverUrl;
        public String coverID;
        public String addtime;
        public String status;
    }
}
