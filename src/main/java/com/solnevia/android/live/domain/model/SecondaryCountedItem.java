package com.solnevia.android.live.domain.model;

/**
 * A row of the gift ranking, shaped like CountedItem.
 */
public class SecondaryCountedItem extends CountedItem {

    public SecondaryCountedItem(Rank item, String label) {
        super(item, label);
    }
}
