package com.solnevia.android.live.event;

import com.solnevia.android.live.domain.model.PlayHistory;

public class PlaylistPosition {
    private final PlayHistory playlist;
    private final int index;

    public PlaylistPosition(PlayHistory playlist, int index) {
        this.playlist = playlist;
        this.index = index;
    }

    public PlayHistory getPlaylist() {
        return playlist;
    }

    public int getIndex() {
        return index;
    }
}
