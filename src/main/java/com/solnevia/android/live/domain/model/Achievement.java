package com.solnevia.android.live.domain.model;

/**
 * The logged-in user. Role 1 is a listener and role 2 a musician; badgeUrl is the live cover,
 * category the profile cover and reward the cover video.
 */
public class Achievement extends Rank {
    private int role;
    private int gender;
    private String badgeUrl;
    private String category;
    private String reward;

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

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public void setBadgeUrl(String badgeUrl) {
        this.badgeUrl = badgeUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
