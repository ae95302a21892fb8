package com.solnevia.android.live.domain.model;

import java.util.List;

/**
 * An anchor's profile page. level is the anchor, password the background image, title the
 * signature, announcement the colour, cover the fan count and notice the follow count. When
 * category is "1" the anchor is live: region is the live title, province the viewer count,
 * viewerCount the room id, likeCount and shareCount the room's two landscape flags. viewers are
 * the albums, rankings the videos, streams the replays and moderators the playlists.
 */
public class LiveRoomDetail {
    private Rank level;
    private String password;
    private String title;
    private String announcement;
    private String cover;
    private String notice;
    private String category;
    private String region;
    private String province;
    private int viewerCount;
    private int likeCount;
    private int shareCount;
    private List<ProfileInfo> viewers;
    private List<Ranking> rankings;
    private List<Stream> streams;
    private List<Viewer> moderators;

    public LiveRoomDetail(Rank level, String password, String title, String announcement, String cover,
                          String notice, String category, String region, String province, int viewerCount,
                          int likeCount, int shareCount, List<ProfileInfo> viewers, List<Ranking> rankings,
                          List<Stream> streams, List<Viewer> moderators) {
        this.level = level;
        this.password = password;
        this.title = title;
        this.announcement = announcement;
        this.cover = cover;
        this.notice = notice;
        this.category = category;
        this.region = region;
        this.province = province;
        this.viewerCount = viewerCount;
        this.likeCount = likeCount;
        this.shareCount = shareCount;
        this.viewers = viewers;
        this.rankings = rankings;
        this.streams = streams;
        this.moderators = moderators;
    }

    public Rank getLevel() {
        return level;
    }

    public String getPassword() {
        return password;
    }

    public String getTitle() {
        return title;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getCover() {
        return cover;
    }

    public String getNotice() {
        return notice;
    }

    public String getCategory() {
        return category;
    }

    public String getRegion() {
        return region;
    }

    public String getProvince() {
        return province;
    }

    public int getViewerCount() {
        return viewerCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public List<ProfileInfo> getViewers() {
        return viewers;
    }

    public void setViewers(List<ProfileInfo> viewers) {
        this.viewers = viewers;
    }

    public List<Ranking> getRankings() {
        return rankings;
    }

    public void setRankings(List<Ranking> rankings) {
        this.rankings = rankings;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    public List<Viewer> getModerators() {
        return moderators;
    }

    /**
     * A video: rank is its id, userName the cover, userAvatar the title, giftCount the play
     * count, period the video URL, and region, totalScore, updateTime and extra the share URL,
     * title, text and Weibo text.
     */
    public static class Ranking {
        public String rank;
        public String userName;
        public String userAvatar;
        public String giftCount;
        public String period;
        public String region;
        public String totalScore;
        public String updateTime;
        public String extra;
    }

    /**
     * A replay: streamId is its id, anchorName the video URL, title the cover, pullUrl the title,
     * pushUrl the anchor's nickname, anchorAvatar the room id, cover and protocol the two view
     * counts, resolution and bitrate the two landscape flags, startTime the duration in seconds,
     * and quality, codec, ext1 and ext2 the share title, URL, text and Weibo text.
     */
    public static class Stream {
        public String streamId;
        public String anchorName;
        public String title;
        public String pullUrl;
        public String pushUrl;
        public String anchorAvatar;
        public String cover;
        public String protocol;
        public String resolution;
        public String bitrate;
        public int startTime;
        public String quality;
        public String codec;
        public String ext1;
        public String ext2;
    }

    /**
     * A playlist: avatar is its cover, role its title and score its video count.
     */
    public static class Viewer {
        public String id;
        public String avatar;
        public String role;
        public int score;
    }
}
