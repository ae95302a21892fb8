package com.solnevia.android.live.domain.model;

/**
 * Unlike PlayHistory this is not Serializable and has remark instead of count, so the two cannot
 * be swapped where serialization is needed.
 */
public class PlayHistoryEntry {
  private String id;
  private String name;
  private long timestamp;
  private Rank owner;
  private String label;
  private String remark;

  public PlayHistoryEntry() {}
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
  public String getLabel() {
    return label;
  }
  public void setLabel(String label) {
    this.label = label;
  }
  public String getRemark() {
    return remark;
  }
  public void setRemark(String remark) {
    this.remark = remark;
  }
}
