package com.solnevia.android.live.domain.model;

import java.util.List;

/**
 * The current user's own profile: the user, the albums they rewarded (viewers), the anchors they
 * follow (highlights) and the album count shown as title.
 */
public class AudienceInfo {
    private Rank rank;
    private List<ProfileInfo> viewers;
    private List<RankWithExtra> highlights;
    private String title;

    public AudienceInfo(Rank rank, List<ProfileInfo> viewers, List<RankWithExtra> highlights, String title) {
        this.rank = rank;
        this.viewers = viewers;
        this.highlights = highlights;
        this.title = title;
    }

    public Rank getRank() {
        return rank;
    }

    public List<ProfileInfo> getViewers() {
        return viewers;
    }

    public List<RankWithExtra> getHighlights() {
        return highlights;
    }

    public String getTitle() {
        return title;
    }
}
