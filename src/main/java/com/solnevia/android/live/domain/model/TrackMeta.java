/*
 * Holds the six String values of one card, namely cover URL, playlist id, musician, subtitle,
 * background colour and title, all set together in the constructor.
 */
package com.solnevia.android.live.domain.model;

/**
 * A playlist card of the home screen. Fields are public and also have
 * accessors, so either route can change them, and nothing is checked or copied.
 */
public class TrackMeta {
  public String coverUrl;
  public String playlistId;
  public String musician;
  public String subtitle;
  /**
   * bgColor is kept exactly as passed; nothing here parses or validates it.
   */
  public String bgColor;
  public String title;

  /**
   * The order is coverUrl, playlistId, musician, subtitle, bgColor, title, all Strings, so swapped
   * arguments compile; title comes last here even though its accessors come before bgColor's.
   */
  public TrackMeta(String coverUrl, String playlistId, String musician, String subtitle, String bgColor, String title) {
    this.coverUrl = coverUrl;
    this.playlistId = playlistId;
    this.musician = musician;
    this.subtitle = subtitle;
    this.bgColor = bgColor;
    this.title = title;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }

  public String getPlaylistId() {
    return playlistId;
  }

  public void setPlaylistId(String playlistId) {
    this.playlistId = playlistId;
  }

  public String getMusician() {
    return musician;
  }

  public void setMusician(String musician) {
    this.musician = musician;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getBgColor() {
    return bgColor;
  }

  public void setBgColor(String bgColor) {
    this.bgColor = bgColor;
  }
}
