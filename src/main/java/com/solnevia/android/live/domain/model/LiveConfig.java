package com.solnevia.android.live.domain.model;

/**
 * A gift or album reward in a replay: time is the second it plays at, itemType 1 for an album
 * reward, and userId, nickname and avatar the sender's.
 */
public class LiveConfig {
    private int time;
    private int itemType;
    private int userId;
    private String nickname;
    private String avatar;
    private String giftId;
    private String giftName;
    private String giftCount;

    public LiveConfig(int time, int itemType, int userId, String nickname, String avatar,
                      String giftId, String giftName, String giftCount) {
        this.time = time;
        this.itemType = itemType;
        this.userId = userId;
        this.nickname = nickname;
        this.avatar = avatar;
        this.giftId = giftId;
        this.giftName = giftName;
        this.giftCount = giftCount;
    }

    public int getTime() {
        return time;
    }

    public int getItemType() {
        return itemType;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftCount() {
        return giftCount;
    }
}
