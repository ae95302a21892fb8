/*
 * Holds one playlist response: v wraps an Item with a list of PlaylistVideoItem, the playlist's
 * title, musician id and share texts, and the musician's userpic, nick and bio.
 */
package com.solnevia.android.live.domain.server;

import java.util.List;

public class PlaylistInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public List<PlaylistVideoItem> playlistVideo;
        public PlaylistItem playlist;
        public MusicianItem musician;
    }

    public static class PlaylistVideoItem {
        public String videoUrl;
        public String videoTitle;
        public String coverUrl;
        /**
         * duration and musicianID are ints, while itemID and itemType are Strings.
         */
        public int duration;
        public String itemID;
        public String itemType;
        public int musicianID;
        public String userpic;
        public String nick;
        public String bio;
    }

    public static class PlaylistItem {
        public String title;
        public int musicianID;
        public String shareTitle;
        public String shareContent;
        public String shareUrl;
        public String wbShareContent;
    }

    /**
     * A different class from MusicianInfo.MusicianItem despite the same name; it holds only three
     * Strings.
     */
    public static class MusicianItem {
        public String userpic;
        public String nick;
        public String bio;
    }
}
