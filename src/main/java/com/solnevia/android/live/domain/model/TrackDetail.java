package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * Its serialVersionUID is fixed at 1. Year is kept as a String rather than a number, and duration
 * is the only int field.
 */
public class TrackDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String artist;
    private String album;
    private String cover;
    private String url;
    private String lyric;
    private String genre;
    private int duration;
    private String tag;
    private String thumb;
    private String note;
    private String year;
    private String language;
    private String format;

    /**
     * Fourteen positional arguments, thirteen of them Strings. Only duration, in eighth place, is
     * typed differently, so a misordered call compiles. The order is name, artist, album, cover,
     * url, lyric, genre, duration, tag, thumb, note, year, language, format.
     */
    public TrackDetail(String name, String artist, String album, String cover,
                       String url, String lyric, String genre, int duration, String tag,
                       String thumb, String note, String year, String language, String format) {
        this.name = name;
        this.artist = artist;
        this.album = album;
        this.cover = cover;
        this.url = url;
        this.lyric = lyric;
        this.genre = genre;
        this.duration = duration;
        this.tag = tag;
        this.thumb = thumb;
        this.note = note;
        this.year = year;
        this.language = language;
        this.format = format;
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

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
