package com.solnevia.android.live.runtime.gift;

import com.solnevia.android.live.domain.model.SongInfo;

import java.util.LinkedList;

/**
 * Queue of counted gifts shown in the screen's two gift slots, one gift per slot at a time.
 * Used on the main thread only.
 */
public class DynamicGiftQueue {

    private static final int SLOT_COUNT = 2;

    private final LinkedList<SongInfo> pending = new LinkedList<SongInfo>();
    private final GiftAnimItem[] slots = new GiftAnimItem[SLOT_COUNT];
    private GiftAnimItem.GiftAnimListener listener;

    private final GiftAnimDoneCallback doneCallback = new GiftAnimDoneCallback() {
        @Override
        public void onDone() {
            showNext();
        }
    };

    /**
     * append false puts the gift ahead of those waiting, so the user's own gift shows next.
     */
    public void enqueue(SongInfo gift, GiftAnimItem.GiftAnimListener listener, boolean append) {
        this.listener = listener;
        if (append) {
            pending.addLast(gift);
        } else {
            pending.addFirst(gift);
        }
        showNext();
    }

    private void showNext() {
        for (int i = 0; i < SLOT_COUNT && !pending.isEmpty(); i++) {
            if (slots[i] == null || slots[i].isFinished()) {
                slots[i] = new GiftAnimItem(pending.removeFirst());
                listener.showStaticGift(slots[i], slots[i].getGift(), doneCallback);
            }
        }
    }
}
