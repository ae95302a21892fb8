/*
 * Holds one room response: v wraps an Item with the host's profile, the room state, stream URLs
 * and ids, follow and orientation ints, an album, share texts, an online user list and a coupon.
 * The ORIENTATION and FOLLOW constants give the int values that horizontal and follow can be
 * compared against.
 */
package com.solnevia.android.live.domain.server;

import java.util.List;

public class LiveRoomInfo extends Result.Base {
    /**
     * Both 0 constants equal the default of an unset int, so a response without horizontal or
     * follow reads as portrait and not followed.
     */
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    public static final int FOLLOW_NO_FOLLOW = 0;
    public static final int FOLLOW_FOLLOWED = 1;
    public static final int FOLLOW_INTER_FOLLOWED = 2;

    public Value v;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public int uID;
        public String nick;
        public String userpic;
        public String bio;
        public int roomID;
        public long createTime;
        public int status;
        public String title;
        public int onlineCnt;
        public int viewCnt;
        public String rtmpUrl;
        public String hlsUrl;
        public String picUrl;
        public String streamAlias;
        public String streamID;
        public int follow;
        public int hardwareAccelerate;
        public DigitalAlbumInfo.ServerAlbum album;
        public String channelID;
        public int horizontal;
        public String shareTitle;
        public String shareContent;
        public String shareUrl;
        public String wbShareContent;
        public List<OnlineItem> online;
        public Coupon coupon;
    }

    public static class Coupon {
        public int type;
        public String title;
        public String content;
    }

    public static class OnlineItem {
        public int uID;
        public String nick;
        public String userpic;
    }
}
