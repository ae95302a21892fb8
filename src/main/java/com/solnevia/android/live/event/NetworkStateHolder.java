/*
 * Event reporting the network type, Wifi, Mobile, Disconnected or Unknown, in a final field.
 */
package com.solnevia.android.live.event;

public class NetworkStateHolder {
    public enum NetworkType {
        Wifi, Mobile, Disconnected, Unknown
    }

    private final NetworkType state;

    public NetworkStateHolder(NetworkType state) {
        this.state = state;
    }

    public NetworkType getState() {
        return state;
    }
}
