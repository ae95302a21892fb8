package com.solnevia.android.live.domain.model;

/**
 * One row of a ranking: the user and the amount shown beside them.
 */
public class CountedItem {
    private Rank user;
    private String amount;

    public CountedItem(Rank user, String amount) {
        this.user = user;
        this.amount = amount;
    }

    public Rank getUser() {
        return user;
    }

    public String getAmount() {
        return amount;
    }
}
