package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * The host's own room. Quality 1 asks for a countdown before publishing; chatEnabled is the
 * front camera, recordable the microphone and autoRenew the beauty filter.
 */
public class PremiumLiveRoom implements Serializable {
    private int roomId;
    private String title;
    private String streamId;
    private int quality;
    private boolean chatEnabled;
    private boolean recordable;
    private boolean autoRenew;
    private int onlineCount;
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

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public boolean isRecordable() {
        return recordable;
    }

    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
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
