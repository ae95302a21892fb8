package com.solnevia.android.live.event;

import com.solnevia.android.live.domain.model.Rank;

/**
 * A viewer entered a room: the viewer, the room's viewer count (start) and the room id (end).
 */
public class RangeItem {
    private final Rank track;
    private final int start;
    private final int end;

    public RangeItem(Rank track, int start, int end) {
        this.track = track;
        this.start = start;
        this.end = end;
    }

    public Rank getTrack() {
        return track;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
