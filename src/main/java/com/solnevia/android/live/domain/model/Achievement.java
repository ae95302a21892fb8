/*
 * The logged-in user, as DomainMapper.toCurrentUser builds it from the login reply. It adds role,
 * gender and three URLs (live cover, cover and video) to the id, nickname, avatar and signature it
 * inherits from Rank. All fields are filled through setters.
 */
package com.solnevia.android.live.domain.model;

/**
 * The logged-in user. Role 1 is a listener and role 2 a musician.
 */
public class Achievement extends Rank {
    private int role;
    private int gender;
    private String liveCoverUrl;
    private String coverUrl;
    private String videoUrl;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getLiveCoverUrl() {
        return liveCoverUrl;
    }

    public void setLiveCoverUrl(String liveCoverUrl) {
        this.liveCoverUrl = liveCoverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
