package com.solnevia.android.live.domain.model;

import java.io.Serializable;
import java.util.List;

/**
 * A digital album: id, title, cover, the musician's name, the reward count and the users who
 * rewarded it. Passed between screens as a Serializable extra.
 */
public class ProfileInfo implements Serializable {
    private String id;
    private String title;
    private String coverUrl;
    private String anchorName;
    private String rewardCount;
    private List<Rank> rewarders;

    public ProfileInfo(String id, String title, String coverUrl, String anchorName,
                       String rewardCount, List<Rank> rewarders) {
        this.id = id;
        this.title = title;
        this.coverUrl = coverUrl;
        this.anchorName = anchorName;
        this.rewardCount = rewardCount;
        this.rewarders = rewarders;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getAnchorName() {
        return anchorName;
    }

    public String getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(String rewardCount) {
        this.rewardCount = rewardCount;
    }

    public List<Rank> getRewarders() {
        return rewarders;
    }
}
