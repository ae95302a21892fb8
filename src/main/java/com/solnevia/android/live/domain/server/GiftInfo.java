package com.solnevia.android.live.domain.server;

import java.util.List;

/**
 * Holds a gift list response whose items keep every field as a String except playTime.
 */
public class GiftInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public List<GiftInfo.Item> data;
    }

    public static class Item {
        public String id;
        public String name;
        public String type;
        public String mcoin;
        public String zipUrl;
        public String iconUrl;
        public String description;
        public String addtime;
        public String status;
        public String iconID;
        public String zipID;
        public String animateID;
        public String playNum;
        public String animateUrl;
        /**
         * playTime is the only int, so an item that never had it set reads 0.
         */
        public int playTime;
    }
}
