/*
 * Serializable holder of one host room's setup: its identity and stream, the countdown flag, the
 * camera, microphone and beauty switches, the viewer count, and the attached album and share data.
 * Each field has a plain getter and setter with no checks, so ints start at 0, booleans at false
 * and references at null until set. Java serialization writes the referenced ProfileInfo and
 * ShareInfo along with the room, so both must stay Serializable, as they are here; ProfileInfo's
 * List of Rank needs the same, and Rank is Serializable too.
 */
package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * The host's own room. Countdown 1 asks for a countdown before publishing.
 */
public class PremiumLiveRoom implements Serializable {
    private int roomId;
    private String title;
    private String streamId;
    private int countdown;
    private boolean frontCamera;
    private boolean micEnabled;
    private boolean beautyEnabled;
    private int onlineCount;
    /**
     * Serialized together with the room when it is passed as an extra, along with the album's
     * rewarder list.
     */
    private ProfileInfo album;
    private ShareInfo shareInfo;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void setMicEnabled(boolean micEnabled) {
        this.micEnabled = micEnabled;
    }

    public boolean isBeautyEnabled() {
        return beautyEnabled;
    }

    public void setBeautyEnabled(boolean beautyEnabled) {
        this.beautyEnabled = beautyEnabled;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public ProfileInfo getAlbum() {
        return album;
    }

    public void setAlbum(ProfileInfo album) {
        this.album = album;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }
}
