package com.solnevia.android.live.domain.model;

/**
 * A followed anchor; live is "1" while the anchor is live.
 */
public class RankWithExtra extends Rank {
    private String live;

    public RankWithExtra(int userId, String nickname, String avatar, String live) {
        super(userId, nickname, avatar);
        this.live = live;
    }

    public String getLive() {
        return live;
    }
}
