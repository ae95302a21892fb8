/*
 * Event carrying one ProfileInfo album in a final field, read through getItem.
 */
package com.solnevia.android.live.event;

import com.solnevia.android.live.domain.model.ProfileInfo;

public class ItemHolder {
    private final ProfileInfo item;

    public ItemHolder(ProfileInfo item) {
        this.item = item;
    }

    public ProfileInfo getItem() {
        return item;
    }
}
