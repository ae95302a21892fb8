package com.solnevia.android.live.domain.model;

/**
 * The constructor leaves duration unset, so it reads 0 until setDuration is called.
 */
public class SongInfo {
    private int duration;
    private String name;
    private String artist;
    private String album;
    private String cover;
    private String url;
    private String lyric;

    /**
     * Argument order is name, artist, album, cover, url, lyric. This differs from TrackMeta, which
     * takes lyric before cover and url.
     */
    public SongInfo(String name, String artist, String album, String cover, String url, String lyric) {
        this.name = name;
        this.artist = artist;
        this.album = album;
        this.cover = cover;
        this.url = url;
        this.lyric = lyric;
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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }
}
