package com.solnevia.android.live.domain.server;

import java.util.List;

/**
 * Holds a list of records, each with Strings for ids, names, mcoin and icon URL.
 */
public class GiftRecordInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public List<Item> data;
    }

    public static class Item {
        public String id;
        public String itemType;
        public String mcoin;
        public String musicianNick;
        public String userNick;
        public String giftName;
        public String iconUrl;
        /**
         * addtime is a long here but a String in DigitalAlbumInfo's classes.
         */
        public long addtime;
    }
}
