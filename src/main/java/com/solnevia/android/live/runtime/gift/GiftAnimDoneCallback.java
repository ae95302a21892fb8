package com.solnevia.android.live.runtime.gift;

/**
 * Called by the screen when a gift's on-screen animation has ended.
 */
public interface GiftAnimDoneCallback {
    void onDone();
}
