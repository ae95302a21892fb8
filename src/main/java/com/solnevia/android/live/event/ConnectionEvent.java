/*
 * Event with one final connection state, Connected, Disconnected or Error.
 */
package com.solnevia.android.live.event;

public class ConnectionEvent {
    public enum ConnectionState {
        Connected, Disconnected, Error
    }

    private final ConnectionState state;

    public ConnectionEvent(ConnectionState state) {
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }
}
