package com.solnevia.android.live.domain.model;

import java.util.List;

/**
 * The current user's own profile: the user, the albums they rewarded, the anchors they follow
 * and the album count.
 */
public class AudienceInfo {
    private Rank rank;
    private List<ProfileInfo> albums;
    private List<RankWithExtra> follows;
    private String albumCount;

    public AudienceInfo(Rank rank, List<ProfileInfo> albums, List<RankWithExtra> follows, String albumCount) {
        this.rank = rank;
        this.albums = albums;
        this.follows = follows;
        this.albumCount = albumCount;
    }

    public Rank getRank() {
        return rank;
    }

    public List<ProfileInfo> getAlbums() {
        return albums;
    }

    public List<RankWithExtra> getFollows() {
        return follows;
    }

    public String getAlbumCount() {
        return albumCount;
    }
}
