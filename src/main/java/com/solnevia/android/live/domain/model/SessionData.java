package com.solnevia.android.live.domain.model;

import java.util.List;

/**
 * A digital album with its songs (members), comments (channels) and comment count (sessionId).
 */
public class SessionData {
    private ProfileInfo host;
    private List<ProfileCard> members;
    private List<ChannelInfo> channels;
    private String sessionId;

    public SessionData(ProfileInfo host, List<ProfileCard> members, List<ChannelInfo> channels,
                       String sessionId) {
        this.host = host;
        this.members = members;
        this.channels = channels;
        this.sessionId = sessionId;
    }

    public ProfileInfo getHost() {
        return host;
    }

    public List<ProfileCard> getMembers() {
        return members;
    }

    public List<ChannelInfo> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelInfo> channels) {
        this.channels = channels;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
