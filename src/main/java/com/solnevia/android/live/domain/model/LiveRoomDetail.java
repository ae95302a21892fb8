/*
 * An anchor's profile page, built in one call by DomainMapper.toAnchorProfile. Most counts and
 * flags stay strings, as the server sends them, while the room id and the two orientation values
 * are ints. Videos, replays and playlists use the nested classes Ranking, Stream and Viewer, whose
 * public fields the mapper fills one by one. The album, video and replay lists have setters that
 * replace the whole list, but the playlist list does not.
 */
package com.solnevia.android.live.domain.model;

import java.util.List;

/**
 * An anchor's profile page: coverUrl is the background image. When live is "1" the anchor is
 * live, in room liveRoomId.
 */
public class LiveRoomDetail {
    private Rank anchor;
    private String coverUrl;
    private String bio;
    private String coverColor;
    /**
     * Fan and follow counts stay text, so a caller has to parse them before doing arithmetic.
     */
    private String fansCount;
    private String followCount;
    private String live;
    private String liveTitle;
    private String liveOnlineCount;
    private int liveRoomId;
    /**
     * Both orientation values are kept as raw ints, with no conversion to a boolean as LiveRoom
     * does.
     */
    private int horizontal;
    private int appHorizontal;
    private List<ProfileInfo> albums;
    private List<Ranking> videos;
    private List<Stream> replays;
    private List<Viewer> playlists;

    /**
     * The sixteen arguments must follow this order. The four lists are stored by reference, so
     * later changes to the caller's lists show through here.
     */
    public LiveRoomDetail(Rank anchor, String coverUrl, String bio, String coverColor, String fansCount,
                          String followCount, String live, String liveTitle, String liveOnlineCount, int liveRoomId,
                          int horizontal, int appHorizontal, List<ProfileInfo> albums, List<Ranking> videos,
                          List<Stream> replays, List<Viewer> playlists) {
        this.anchor = anchor;
        this.coverUrl = coverUrl;
        this.bio = bio;
        this.coverColor = coverColor;
        this.fansCount = fansCount;
        this.followCount = followCount;
        this.live = live;
        this.liveTitle = liveTitle;
        this.liveOnlineCount = liveOnlineCount;
        this.liveRoomId = liveRoomId;
        this.horizontal = horizontal;
        this.appHorizontal = appHorizontal;
        this.albums = albums;
        this.videos = videos;
        this.replays = replays;
        this.playlists = playlists;
    }

    public Rank getAnchor() {
        return anchor;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getBio() {
        return bio;
    }

    public String getCoverColor() {
        return coverColor;
    }

    public String getFansCount() {
        return fansCount;
    }

    public String getFollowCount() {
        return followCount;
    }

    public String getLive() {
        return live;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public String getLiveOnlineCount() {
        return liveOnlineCount;
    }

    public int getLiveRoomId() {
        return liveRoomId;
    }

    public int getHorizontal() {
        return horizontal;
    }

    public int getAppHorizontal() {
        return appHorizontal;
    }

    public List<ProfileInfo> getAlbums() {
        return albums;
    }

    /**
     * Replaces the whole album list with the given reference. setVideos and setReplays work the
     * same way.
     */
    public void setAlbums(List<ProfileInfo> albums) {
        this.albums = albums;
    }

    public List<Ranking> getVideos() {
        return videos;
    }

    public void setVideos(List<Ranking> videos) {
        this.videos = videos;
    }

    public List<Stream> getReplays() {
        return replays;
    }

    public void setReplays(List<Stream> replays) {
        this.replays = replays;
    }

    public List<Viewer> getPlaylists() {
        return playlists;
    }

    /**
     * A video.
     */
    public static class Ranking {
        /**
         * All fields are public and mutable, and playCount stays a string as it arrives.
         */
        public String id;
        public String coverUrl;
        public String title;
        public String playCount;
        public String videoUrl;
        public String shareUrl;
        public String shareTitle;
        public String shareContent;
        public String weiboShareContent;
    }

    /**
     * A replay: replayUrl is the video URL and duration is in seconds.
     */
    public static class Stream {
        public String id;
        public String replayUrl;
        public String coverUrl;
        public String title;
        public String nick;
        /**
         * roomId is a String here, while LiveRoomDetail keeps liveRoomId as an int. The
         * orientation values are Strings as well.
         */
        public String roomId;
        public String attendCount;
        public String replayCount;
        public String horizontal;
        public String appHorizontal;
        /**
         * The only numeric field in a replay.
         */
        public int duration;
        public String shareTitle;
        public String shareUrl;
        public String shareContent;
        public String weiboShareContent;
    }

    /**
     * A playlist.
     */
    public static class Viewer {
        public String id;
        public String coverUrl;
        public String title;
        /**
         * Copied from the server's videoCnt.
         */
        public int videoCount;
    }
}
