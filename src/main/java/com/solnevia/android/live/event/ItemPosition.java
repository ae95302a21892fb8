package com.solnevia.android.live.event;

import com.solnevia.android.live.domain.model.StreamOptions;

public class ItemPosition {
    private final StreamOptions item;
    private final int index;

    public ItemPosition(StreamOptions item, int index) {
        this.item = item;
        this.index = index;
    }

    public StreamOptions getItem() {
        return item;
    }

    public int getIndex() {
        return index;
    }
}
