package com.solnevia.android.live.domain.model;

/**
 * A card of the home screen. Code 1 is a live room, 3 the host's own prepare card. retries is the
 * room id, bitrate and fps the room's two landscape flags, height and width whether albums and
 * videos were updated, sessionId the card colour and token the cover video.
 */
public class SessionState {
    private int code;
    private Rank rank;
    private String message;
    private int progress;
    private String url;
    private int retries;
    private int bitrate;
    private int fps;
    private int height;
    private int width;
    private String sessionId;
    private String token;

    public SessionState(int code) {
        this.code = code;
    }

    public SessionState(int code, Rank rank, String message, int progress, String url, int retries,
                        int bitrate, int fps, int height, int width, String sessionId, String token) {
        this.code = code;
        this.rank = rank;
        this.message = message;
        this.progress = progress;
        this.url = url;
        this.retries = retries;
        this.bitrate = bitrate;
        this.fps = fps;
        this.height = height;
        this.width = width;
        this.sessionId = sessionId;
        this.token = token;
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

    public String getMessage() {
        return message;
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRetries() {
        return retries;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
