package com.solnevia.android.live.event;

import com.solnevia.android.live.domain.model.PlayHistoryEntry;

public class GiftPosition {
    private final PlayHistoryEntry gift;
    private final int index;

    public GiftPosition(PlayHistoryEntry gift, int index) {
        this.gift = gift;
        this.index = index;
    }

    public PlayHistoryEntry getGift() {
        return gift;
    }

    public int getIndex() {
        return index;
    }
}
