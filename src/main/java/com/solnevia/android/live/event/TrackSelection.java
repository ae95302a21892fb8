package com.solnevia.android.live.event;

import com.solnevia.android.live.domain.model.Rank;

public class TrackSelection {
    private final Rank track;
    private final int index;

    public TrackSelection(Rank track, int index) {
        this.track = track;
        this.index = index;
    }

    public Rank getTrack() {
        return track;
    }

    public int getIndex() {
        return index;
    }
}
