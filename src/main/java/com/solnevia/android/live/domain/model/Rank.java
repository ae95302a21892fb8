/*
 * Mutable user record, Serializable so it can travel inside Serializable holders such as
 * ProfileInfo and Purchase. The three-argument constructor leaves signature null. The no-argument
 * one leaves every field at its default (id 0, strings null) for the setters to fill.
 */
package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * A user as shown in lists, barrages and rankings: id, nickname, avatar and signature.
 */
public class Rank implements Serializable {
    private int userId;
    private String nickname;
    private String avatar;
    private String signature;

    public Rank() {
    }

    public Rank(int userId, String nickname, String avatar) {
        this.userId = userId;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
