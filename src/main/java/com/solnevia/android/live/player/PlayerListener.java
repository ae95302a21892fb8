package com.solnevia.android.live.player;

/**
 * Callbacks from a PlayerEngine about the track it plays.
 */
public interface PlayerListener {

    /**
     * The engine stopped and released its player.
     */
    void onStop();

    /**
     * Playback of a track is starting.
     */
    boolean onStart();

    /**
     * The player was given up after an error.
     */
    void onReset();

    void onPause();

    void onResume();

    /**
     * The track played to its end.
     */
    void onFinish();

    void onBufferingUpdate(int percent);

    /**
     * Position and duration in milliseconds.
     */
    void onProgress(int position, int duration);

    void onTrackChanged(Track track);
}
