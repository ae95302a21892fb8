package com.solnevia.android.live.domain.model;

/**
 * One row of a ranking: the user and the amount shown beside them.
 */
public class CountedItem {
    private Rank item;
    private String label;

    public CountedItem(Rank item, String label) {
        this.item = item;
        this.label = label;
    }

    public Rank getItem() {
        return item;
    }

    public String getLabel() {
        return label;
    }
}
