package com.solnevia.android.live.event;

import com.solnevia.android.live.domain.model.Rank;

/**
 * A viewer entered a room: the viewer, the room's viewer count and the room id.
 */
public class RangeItem {
    private final Rank user;
    private final int onlineCount;
    private final int roomId;

    public RangeItem(Rank user, int onlineCount, int roomId) {
        this.user = user;
        this.onlineCount = onlineCount;
        this.roomId = roomId;
    }

    public Rank getUser() {
        return user;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public int getRoomId() {
        return roomId;
    }
}
