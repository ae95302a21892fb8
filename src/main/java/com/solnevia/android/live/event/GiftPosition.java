/*
 * Event pairing a PlayHistoryEntry with the id of the room it concerns; both fields are final and
 * set once.
 */
package com.solnevia.android.live.event;

import com.solnevia.android.live.domain.model.PlayHistoryEntry;

public class GiftPosition {
    private final PlayHistoryEntry gift;
    private final int roomId;

    public GiftPosition(PlayHistoryEntry gift, int roomId) {
        this.gift = gift;
        this.roomId = roomId;
    }

    public PlayHistoryEntry getGift() {
        return gift;
    }

    public int getRoomId() {
        return roomId;
    }
}
