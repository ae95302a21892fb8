/*
 * Boolean event; HeadsetPlugReceiver posts false when a headset is unplugged.
 */
package com.solnevia.android.live.event;

public class FlagHolder {
    private final boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
