package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * A fan's contribution to an anchor: the fan and the amount, as text.
 */
public class Purchase implements Serializable {
    private Rank rank;
    private String amount;

    public Purchase(Rank rank, String amount) {
        this.rank = rank;
        this.amount = amount;
    }

    public Rank getRank() {
        return rank;
    }

    public String getAmount() {
        return amount;
    }
}
