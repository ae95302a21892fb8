package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * Serializable with a fixed id of 1. The Rank owner must be Serializable too, or writing an
 * instance fails once owner is set.
 */
public class PlayHistory implements Serializable {
  private static final long serialVersionUID = 1L;

  private String id;
  private String name;
  private long timestamp;
  private Rank owner;
  private int rewardCount;
  private String label;

  public PlayHistory() {}
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public long getTimestamp() {
    return timestamp;
  }
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
  public Rank getOwner() {
    return owner;
  }
  public void setOwner(Rank owner) {
    this.owner = owner;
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
