/*
 * Contract for a player that plays one Track at a time, reports a coarse state, forwards playback
 * events to a single PlayerListener and exposes its underlying MediaPlayer.
 */
package com.solnevia.android.live.player;

import android.media.MediaPlayer;

public interface PlayerEngine {

    public enum PlayerState {
        Play, Pause, Finish, Unknown
    }


    PlayerState getState();

    void setListener(PlayerListener listener);

    void play(Track track);

    boolean isPlaying();


    void stop();

    void pause();

    void resume();

    void release();

    MediaPlayer getMediaPlayer();
}
