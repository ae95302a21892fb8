/*
 * A single comment: its author as a Rank, its text and its add time, stored exactly as given. Only
 * the constructor sets the fields, and there are no setters, so a ChannelInfo never changes after
 * it is built.
 */
package com.solnevia.android.live.domain.model;

/**
 * A comment; its id is the paging cursor.
 */
public class ChannelInfo {
    private String id;
    private Rank rank;
    private String content;
    private String addTime;

    public ChannelInfo(String id, Rank rank, String content, String addTime) {
        this.id = id;
        this.rank = rank;
        this.content = content;
        this.addTime = addTime;
    }

    public String getId() {
        return id;
    }

    public Rank getRank() {
        return rank;
    }

    public String getContent() {
        return content;
    }

    public String getAddTime() {
        return addTime;
    }
}
