/*
 * Event pairing a navigation action, of which OnNext is the only value, with a PlaylistItem; both
 * fields are final.
 */
package com.solnevia.android.live.event;

import com.solnevia.android.live.player.PlaylistItem;

public class NavigationEvent {
    public enum NavigationAction {
        OnNext
    }

    private final NavigationAction action;
    private final PlaylistItem item;

    public NavigationEvent(NavigationAction action, PlaylistItem item) {
        this.action = action;
        this.item = item;
    }
}
