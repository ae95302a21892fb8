/*
 * Event pairing one barrage line, a StreamOptions, with a room id; both fields are final and set
 * once.
 */
package com.solnevia.android.live.event;

import com.solnevia.android.live.domain.model.StreamOptions;

public class ItemPosition {
    private final StreamOptions item;
    private final int roomId;

    public ItemPosition(StreamOptions item, int roomId) {
        this.item = item;
        this.roomId = roomId;
    }

    public StreamOptions getItem() {
        return item;
    }

    public int getRoomId() {
        return roomId;
    }
}
