/*
 * A live room from a viewer's side, built by DomainMapper.toLiveRoom through the full constructor.
 * Room id, stream id, channel id, notice, share info and orientation never change after
 * construction. Host, follow state, album and online count have setters, so they can be updated
 * while the viewer stays in the room.
 */
package com.solnevia.android.live.domain.model;

/**
 * A room as a viewer sees it. follow is the follow state (0 not followed).
 */
public class LiveRoom {
    private int roomId;
    private String streamId;
    private String channelId;
    private Rank host;
    private int follow;
    private ProfileInfo album;
    private int onlineCount;
    /**
     * Null when the server reply carried no coupon.
     */
    private Schedule notice;
    private ShareInfo shareInfo;
    /**
     * Derived in DomainMapper, and true only for the server's horizontal orientation value.
     */
    private boolean horizontal;

    /**
     * The empty constructor leaves the ids and follow state at 0, the references null and
     * horizontal false.
     */
    public LiveRoom() {
    }

    public LiveRoom(int roomId, String streamId, String channelId, Rank host, int follow, ProfileInfo album,
                    int onlineCount, Schedule notice, ShareInfo shareInfo, boolean horizontal) {
        this.roomId = roomId;
        this.streamId = streamId;
        this.channelId = channelId;
        this.host = host;
        this.follow = follow;
        this.album = album;
        this.onlineCount = onlineCount;
        this.notice = notice;
        this.shareInfo = shareInfo;
        this.horizontal = horizontal;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getChannelId() {
        return channelId;
    }

    public Rank getHost() {
        return host;
    }

    public void setHost(Rank host) {
        this.host = host;
    }

    public int getFollow() {
        return follow;
    }

    /**
     * Stores the new follow state as given. The class does not check the value.
     */
    public void setFollow(int follow) {
        this.follow = follow;
    }

    public ProfileInfo getAlbum() {
        return album;
    }

    public void setAlbum(ProfileInfo album) {
        this.album = album;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public Schedule getNotice() {
        return notice;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * The notice (coupon) shown once on entering the room.
     */
    public static class Schedule {
        /**
         * The coupon's title and content are set once in the constructor and have no setters.
         */
        private String title;
        private String content;

        public Schedule(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
