/*
 * Home-screen card whose code picks its kind, as the class note says. The full constructor fills
 * all twelve fields. Afterwards only rank, coverUrl and videoUrl can change, each through its
 * setter.
 */
package com.solnevia.android.live.domain.model;

/**
 * A card of the home screen. Code 1 is a live room, 3 the host's own prepare card.
 */
public class SessionState {
    private int code;
    private Rank rank;
    private String title;
    private int onlineCount;
    private String coverUrl;
    private int roomId;
    private int horizontal;
    private int appHorizontal;
    private int albumUpdated;
    private int videoUpdated;
    private String coverColor;
    private String videoUrl;

    /**
     * Bare card: only code is set, so getRank, getTitle, getCoverUrl and getCoverColor return null
     * and the numeric getters return 0.
     */
    public SessionState(int code) {
        this.code = code;
    }

    /**
     * Arguments map one to one onto the fields in declaration order; no value is checked or
     * converted.
     */
    public SessionState(int code, Rank rank, String title, int onlineCount, String coverUrl, int roomId,
                        int horizontal, int appHorizontal, int albumUpdated, int videoUpdated, String coverColor, String videoUrl) {
        this.code = code;
        this.rank = rank;
        this.title = title;
        this.onlineCount = onlineCount;
        this.coverUrl = coverUrl;
        this.roomId = roomId;
        this.horizontal = horizontal;
        this.appHorizontal = appHorizontal;
        this.albumUpdated = albumUpdated;
        this.videoUpdated = videoUpdated;
        this.coverColor = coverColor;
        this.videoUrl = videoUrl;
    }

    public int getCode() {
        return code;
    }

    public Rank getRank() {
        return rank;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getHorizontal() {
        return horizontal;
    }

    public int getAppHorizontal() {
        return appHorizontal;
    }

    public int getAlbumUpdated() {
        return albumUpdated;
    }

    public int getVideoUpdated() {
        return videoUpdated;
    }

    public String getCoverColor() {
        return coverColor;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
