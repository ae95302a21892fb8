/*
 * Groups an album with its song list and comments. Album and songs are fixed at construction,
 * while comments and commentCount have setters and can be replaced later. The count is kept as
 * text and is never derived from the comment list's size.
 */
package com.solnevia.android.live.domain.model;

import java.util.List;

/**
 * A digital album with its songs, comments and comment count.
 */
public class SessionData {
    private ProfileInfo album;
    private List<ProfileCard> songs;
    private List<ChannelInfo> comments;
    private String commentCount;

    public SessionData(ProfileInfo album, List<ProfileCard> songs, List<ChannelInfo> comments,
                       String commentCount) {
        this.album = album;
        this.songs = songs;
        this.comments = comments;
        this.commentCount = commentCount;
    }

    public ProfileInfo getAlbum() {
        return album;
    }

    public List<ProfileCard> getSongs() {
        return songs;
    }

    public List<ChannelInfo> getComments() {
        return comments;
    }

    public void setComments(List<ChannelInfo> comments) {
        this.comments = comments;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }
}
