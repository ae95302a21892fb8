package com.solnevia.android.live.domain.server;

import java.util.List;

/**
 * Holds a list response in which each Item names a user by int uID, nick and userpic.
 */
public class FansContributionInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public List<Item> data;
    }

    public static class Item {
        public int uID;
        public String nick;
        public String userpic;
        /**
         * backTotal is an int here but a String in DigitalAlbumInfo.ServerAlbum.
         */
        public int backTotal;
        public String mcoinAmount;
    }
}
