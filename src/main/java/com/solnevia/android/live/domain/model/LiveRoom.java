package com.solnevia.android.live.domain.model;

/**
 * A room as a viewer sees it. maxViewers is the room id, roomCode the stream id, region the
 * channel id, status the follow state (0 not followed) and likeCount the current viewer count.
 */
public class LiveRoom {
    private int maxViewers;
    private String roomCode;
    private String region;
    private Rank rank;
    private int status;
    private ProfileInfo owner;
    private int likeCount;
    private Schedule schedule;
    private ShareInfo shareInfo;
    private boolean recording;

    public LiveRoom() {
    }

    public LiveRoom(int maxViewers, String roomCode, String region, Rank rank, int status, ProfileInfo owner,
                    int likeCount, Schedule schedule, ShareInfo shareInfo, boolean recording) {
        this.maxViewers = maxViewers;
        this.roomCode = roomCode;
        this.region = region;
        this.rank = rank;
        this.status = status;
        this.owner = owner;
        this.likeCount = likeCount;
        this.schedule = schedule;
        this.shareInfo = shareInfo;
        this.recording = recording;
    }

    public int getMaxViewers() {
        return maxViewers;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public String getRegion() {
        return region;
    }

    public Rank getRank() {
        return rank;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ProfileInfo getOwner() {
        return owner;
    }

    public void setOwner(ProfileInfo owner) {
        this.owner = owner;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * The notice (coupon) shown once on entering the room.
     */
    public static class Schedule {
        private String title;
        private String content;

        public Schedule(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
