package com.solnevia.android.live.domain.model;

/**
 * A comment: url is its id (the paging cursor), name its text, icon its time.
 */
public class ChannelInfo {
    private String url;
    private Rank rank;
    private String name;
    private String icon;

    public ChannelInfo(String url, Rank rank, String name, String icon) {
        this.url = url;
        this.rank = rank;
        this.name = name;
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public Rank getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
