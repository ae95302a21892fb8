/*
 * Holds a song entry's description, icon URL, count, avatar, nickname and animation name, all set
 * together in the constructor, plus a duration that is set separately.
 */
package com.solnevia.android.live.domain.model;

/**
 * Not Serializable, unlike AlbumDetail and TrackDetail, so Java object serialization cannot write
 * it.
 */
public class SongInfo {
    /**
     * duration is not a constructor argument, so it holds 0 until setDuration is called.
     */
    private int duration;
    private String description;
    private String iconUrl;
    /**
     * count is a String, so a caller must parse it before doing any arithmetic.
     */
    private String count;
    private String avatar;
    private String nickname;
    private String animationName;

    /**
     * Argument order is description, iconUrl, count, avatar, nickname, animationName.
     */
    public SongInfo(String description, String iconUrl, String count, String avatar, String nickname, String animationName) {
        this.description = description;
        this.iconUrl = iconUrl;
        this.count = count;
        this.avatar = avatar;
        this.nickname = nickname;
        this.animationName = animationName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAnimationName() {
        return animationName;
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }
}
