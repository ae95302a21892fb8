package com.solnevia.android.live.runtime.gift;

import com.solnevia.android.live.domain.model.SongInfo;

import java.util.LinkedList;

/**
 * Plays animated gifts one after another on a worker thread: each is shown for its duration in
 * seconds, then ended. The thread runs while gifts are waiting.
 */
public class RewardPlayer {

    private final LinkedList<SongInfo> pending = new LinkedList<SongInfo>();
    private volatile DynamicGiftCallbacks.DynamicGiftListener listener;
    private boolean playing = false;

    /**
     * append false puts the gift ahead of those waiting, so the user's own gift plays next.
     */
    public synchronized void enqueue(SongInfo gift, DynamicGiftCallbacks.DynamicGiftListener listener, boolean append) {
        this.listener = listener;
        if (append) {
            pending.addLast(gift);
        } else {
            pending.addFirst(gift);
        }
        if (!playing) {
            playing = true;
            new Thread(playTask, "RewardPlayer").start();
        }
    }

    private synchronized SongInfo next() {
        SongInfo gift = pending.poll();
        if (gift == null) {
            playing = false;
        }
        return gift;
    }

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            SongInfo gift;
            while ((gift = next()) != null) {
                DynamicGiftCallbacks.DynamicGiftListener current = listener;
                current.showDynamicGift(gift);
                try {
                    Thread.sleep(gift.getDuration() * 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                current.onGiftEnd();
            }
        }
    };
}
