/*
 * Holds one history record with an id, album title, timestamp, sending Rank, reward count and
 * label; it is built empty and then filled through setters.
 */
package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * Serializable with a fixed id of 1. The Rank sender must be Serializable too, or writing an
 * instance fails once sender is set.
 */
public class PlayHistory implements Serializable {
  private static final long serialVersionUID = 1L;

  private String id;
  private String albumTitle;
  /**
   * A long with no unit fixed here; the value is stored exactly as set.
   */
  private long timestamp;
  private Rank sender;
  /**
   * Defaults to 0 when never set, so an unset count reads the same as zero rewards.
   */
  private int rewardCount;
  private String label;

  public PlayHistory() {}
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }
  public String getAlbumTitle() {
    return albumTitle;
  }
  public void setAlbumTitle(String albumTitle) {
    this.albumTitle = albumTitle;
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
  public int getRewardCount() {
    return rewardCount;
  }
  public void setRewardCount(int rewardCount) {
    this.rewardCount = rewardCount;
  }
  public String getLabel() {
    return label;
  }
  public void setLabel(String label) {
    this.label = label;
  }
}
