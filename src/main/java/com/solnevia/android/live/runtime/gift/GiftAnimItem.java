package com.solnevia.android.live.runtime.gift;

import com.solnevia.android.live.domain.model.SongInfo;

/**
 * One gift handed by DynamicGiftQueue to a display slot; the slot is free again once the item
 * is finished.
 */
public class GiftAnimItem {

    /**
     * Shows a counted gift in a free slot; when the animation
     * ends it marks the item finished and calls the callback.
     */
    public interface GiftAnimListener {
        void showStaticGift(GiftAnimItem item, SongInfo gift, GiftAnimDoneCallback callback);
    }

    private SongInfo gift;
    private boolean finished = false;

    public GiftAnimItem(SongInfo gift) {
        this.gift = gift;
    }

    public SongInfo getGift() {
        return gift;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
