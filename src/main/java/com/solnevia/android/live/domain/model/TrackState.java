/*
 * Holds the settings of one room: room id, title, share URL, camera facing, beauty flag, rotation,
 * and linked ProfileInfo and ShareInfo objects. All of them are set one by one through setters
 * after the empty constructor.
 */
package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * Writing an instance succeeds only if the ProfileInfo and ShareInfo it holds, when not null, are
 * Serializable as well.
 */
public class TrackState implements Serializable {

    private static final long serialVersionUID = 1L;

    private int roomId;
    private String title;
    private String shareUrl;
    /**
     * Starts false, so isFrontCamera returns false until setFrontCamera(true) is called.
     */
    private boolean frontCamera;
    private ProfileInfo album;
    private ShareInfo shareInfo;
    /**
     * Starts true, unlike the other booleans. A freshly built instance has beauty enabled until
     * setBeautyEnabled(false) is called.
     */
    private boolean beautyEnabled = true;
    /**
     * A plain int with no range check; it starts at 0, and any value passed is stored as given.
     */
    private int rotation;

    public TrackState() {}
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
    public String getShareUrl() {
        return shareUrl;
    }
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
    public boolean isFrontCamera() {
        return frontCamera;
    }
    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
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
    public boolean isBeautyEnabled() {
        return beautyEnabled;
    }
    public void setBeautyEnabled(boolean beautyEnabled) {
        this.beautyEnabled = beautyEnabled;
    }
    public int getRotation() {
        return rotation;
    }
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
