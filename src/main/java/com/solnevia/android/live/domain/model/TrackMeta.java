package com.solnevia.android.live.domain.model;

/**
 * Plain holder for one track's display and playback data. Fields are public and also have
 * accessors, so either route can change them, and nothing is checked or copied.
 */
public class TrackMeta {
  public String name;
  public String artist;
  public String album;
  public String lyric;
  public String cover;
  public String url;

  /**
   * Parameter order differs from SongInfo: lyric comes before cover and url here, so swapping the
   * constructor call passes values into the wrong fields.
   */
  public TrackMeta(String name, String artist, String album, String lyric, String cover, String url) {
    this.name = name;
    this.artist = artist;
    this.album = album;
    this.lyric = lyric;
    this.cover = cover;
    this.url = url;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getArtist() {
    return artist;
  }

  public void setArtist(String artist) {
    this.artist = artist;
  }

  public String getAlbum() {
    return album;
  }

  public void setAlbum(String album) {
    this.album = album;
  }

  public String getLyric() {
    return lyric;
  }

  public void setLyric(String lyric) {
    this.lyric = lyric;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getCover() {
    return cover;
  }

  public void setCover(String cover) {
    this.cover = cover;
  }
}
