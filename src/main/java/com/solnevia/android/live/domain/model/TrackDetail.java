/*
 * Holds one replay entry: ids for the replay, anchor and room, the anchor's nick and avatar, the
 * video and cover URLs, a duration, an orientation value, a view count and share texts. The
 * constructor sets all fourteen fields, and each field has a plain getter and setter with no
 * checks or copies. Being Serializable, an instance can be written out whole and read back.
 */
package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * Its serialVersionUID is fixed at 1. The view count is kept as a String rather than a number, and
 * duration is the only int field.
 */
public class TrackDetail implements Serializable {
    /**
     * Because the id stays 1, adding or removing a field later does not block reading data written
     * before; fields absent from that data come back as null or 0.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every id here is a String, roomId included, while TrackState keeps roomId as an int, so
     * moving a room id between the two needs a conversion.
     */
    private String replayId;
    private String anchorAvatar;
    private String videoUrl;
    private String cover;
    private String anchorId;
    private String anchorNick;
    private String roomId;
    /**
     * A plain int with no unit or range enforced; a negative value is stored unchanged.
     */
    private int duration;
    private String shareTitle;
    private String shareUrl;
    /**
     * horizontal is a String rather than a boolean or int, so any orientation test has to compare
     * its text.
     */
    private String horizontal;
    private String viewCount;
    /**
     * shareContent and weiboShareContent are kept apart, and each is read and written on its own.
     */
    private String shareContent;
    private String weiboShareContent;

    /**
     * Fourteen positional arguments, thirteen of them Strings. Only duration, in eighth place, is
     * typed differently, so a misordered call compiles. The order is replayId, anchorAvatar, videoUrl,
     * cover, anchorId, anchorNick, roomId, duration, shareTitle, shareUrl, horizontal, viewCount,
     * shareContent, weiboShareContent.
     */
    public TrackDetail(String replayId, String anchorAvatar, String videoUrl, String cover,
                       String anchorId, String anchorNick, String roomId, int duration, String shareTitle,
                       String shareUrl, String horizontal, String viewCount, String shareContent,
                       String weiboShareContent) {
        this.replayId = replayId;
        this.anchorAvatar = anchorAvatar;
        this.videoUrl = videoUrl;
        this.cover = cover;
        this.anchorId = anchorId;
        this.anchorNick = anchorNick;
        this.roomId = roomId;
        this.duration = duration;
        this.shareTitle = shareTitle;
        this.shareUrl = shareUrl;
        this.horizontal = horizontal;
        this.viewCount = viewCount;
        this.shareContent = shareContent;
        this.weiboShareContent = weiboShareContent;
    }

    public String getReplayId() {
        return replayId;
    }

    public void setReplayId(String replayId) {
        this.replayId = replayId;
    }

    public String getAnchorAvatar() {
        return anchorAvatar;
    }

    public void setAnchorAvatar(String anchorAvatar) {
        this.anchorAvatar = anchorAvatar;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getAnchorNick() {
        return anchorNick;
    }

    public void setAnchorNick(String anchorNick) {
        this.anchorNick = anchorNick;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getHorizontal() {
        return horizontal;
    }

    public void setHorizontal(String horizontal) {
        this.horizontal = horizontal;
    }

    public String getViewCount() {
        return viewCount;
    }

    /**
     * Stores the text as given; nothing checks that it is numeric.
     */
    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getWeiboShareContent() {
        return weiboShareContent;
    }

    public void setWeiboShareContent(String weiboShareContent) {
        this.weiboShareContent = weiboShareContent;
    }
}
