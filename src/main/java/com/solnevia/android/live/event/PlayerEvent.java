package com.solnevia.android.live.event;

/**
 * A player state change of the playlist named by message. OnProgress carries the position in
 * width and the duration in height, in milliseconds.
 */
public class PlayerEvent {
    public enum PlayerEventType {
        OnStart, OnPause, OnFinish, OnProgress
    }

    private final PlayerEventType type;
    private final String message;
    private int width;
    private int height;

    public PlayerEvent(PlayerEventType type, String message) {
        this.type = type;
        this.message = message;
    }

    public PlayerEventType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
