/*
 * Event with a single final room id set once.
 */
package com.solnevia.android.live.event;

public class CountHolder {
    private final int roomId;

    public CountHolder(int roomId) {
        this.roomId = roomId;
    }
}
