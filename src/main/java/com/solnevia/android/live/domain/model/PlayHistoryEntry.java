package com.solnevia.android.live.domain.model;

/**
 * Unlike PlayHistory this is not Serializable and has giftCount instead of rewardCount, so the
 * two cannot be swapped where serialization is needed.
 */
public class PlayHistoryEntry {
  private String id;
  private String giftName;
  private long timestamp;
  private Rank sender;
  private String giftId;
  private String giftCount;

  public PlayHistoryEntry() {}
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }
  public String getGiftName() {
    return giftName;
  }
  public void setGiftName(String giftName) {
    this.giftName = giftName;
  }
  public long getTimestamp() {
    return timestamp;
  }
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
  public Rank getSender() {
    return sender;
  }
  public void setSender(Rank sender) {
    this.sender = sender;
  }
  public String getGiftId() {
    return giftId;
  }
  public void setGiftId(String giftId) {
    this.giftId = giftId;
  }
  public String getGiftCount() {
    return giftCount;
  }
  public void setGiftCount(String giftCount) {
    this.giftCount = giftCount;
  }
}
