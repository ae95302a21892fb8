/*
 * Serializable wrapper around one Track, which is itself Serializable, so an item can be
 * serialized whole.
 */
package com.solnevia.android.live.player;

import java.io.Serializable;

/**
 * 节目单元
 */
public class PlaylistItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private Track track;

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }
}
