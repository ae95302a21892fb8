/*
 * Event pairing a PlayHistory with a room id; both fields are final and set once in the
 * constructor.
 */
package com.solnevia.android.live.event;

import com.solnevia.android.live.domain.model.PlayHistory;

public class PlaylistPosition {
    private final PlayHistory playlist;
    private final int roomId;

    public PlaylistPosition(PlayHistory playlist, int roomId) {
        this.playlist = playlist;
        this.roomId = roomId;
    }

    public PlayHistory getPlaylist() {
        return playlist;
    }

    public int getRoomId() {
        return roomId;
    }
}
