/*
 * Player event tagged with a playlist name. Type and name are final. Position and duration stay 0
 * until setProgress fills them, so only events that received setProgress carry real progress
 * values.
 */
package com.solnevia.android.live.event;

/**
 * A player state change of the named playlist. OnProgress carries the position and the
 * duration, in milliseconds.
 */
public class PlayerEvent {
    public enum PlayerEventType {
        OnStart, OnPause, OnFinish, OnProgress
    }

    private final PlayerEventType type;
    private final String playlistName;
    private int position;
    private int duration;

    public PlayerEvent(PlayerEventType type, String playlistName) {
        this.type = type;
        this.playlistName = playlistName;
    }

    public PlayerEventType getType() {
        return type;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    /**
     * Both values are replaced together, e.g. setProgress(30000, 180000) for 30 s into a 180 s
     * track.
     */
    public void setProgress(int position, int duration) {
        this.position = position;
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }
}
