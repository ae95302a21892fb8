package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * A fan's contribution to an anchor: the fan and the amount, as text.
 */
public class Purchase implements Serializable {
    private Rank rank;
    private String title;

    public Purchase(Rank rank, String title) {
        this.rank = rank;
        this.title = title;
    }

    public Rank getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }
}
