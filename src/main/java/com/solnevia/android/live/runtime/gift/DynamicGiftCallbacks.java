package com.solnevia.android.live.runtime.gift;

import com.solnevia.android.live.domain.model.SongInfo;

public class DynamicGiftCallbacks {

    /**
     * Called by RewardPlayer off the main thread: showDynamicGift starts the frame animation named
     * by the gift's animationName, onGiftEnd hides it after the gift's duration.
     */
    public interface DynamicGiftListener {
        void showDynamicGift(SongInfo gift);

        void onGiftEnd();
    }
}
