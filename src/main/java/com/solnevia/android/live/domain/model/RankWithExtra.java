package com.solnevia.android.live.domain.model;

/**
 * A followed anchor; extra is "1" while the anchor is live.
 */
public class RankWithExtra extends Rank {
    private String extra;

    public RankWithExtra(int userId, String nickname, String avatar, String extra) {
        super(userId, nickname, avatar);
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }
}
