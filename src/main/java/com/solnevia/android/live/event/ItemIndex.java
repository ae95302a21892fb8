/*
 * Event pairing a user Rank with a room id; both fields are final and set once.
 */
package com.solnevia.android.live.event;

import com.solnevia.android.live.domain.model.Rank;

public class ItemIndex {
    private final Rank user;
    private final int roomId;

    public ItemIndex(Rank user, int roomId) {
        this.user = user;
        this.roomId = roomId;
    }

    public Rank getUser() {
        return user;
    }

    public int getRoomId() {
        return roomId;
    }
}
