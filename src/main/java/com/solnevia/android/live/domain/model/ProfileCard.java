/*
 * Immutable song record: the constructor sets all five values once, and the class offers only
 * getters, so a changed song needs a new instance.
 */
package com.solnevia.android.live.domain.model;

/**
 * A song of a digital album.
 */
public class ProfileCard {
    private String title;
    private String mp3Url;
    private int duration;
    private String singer;
    private String lyric;

    public ProfileCard(String title, String mp3Url, int duration, String singer, String lyric) {
        this.title = title;
        this.mp3Url = mp3Url;
        this.duration = duration;
        this.singer = singer;
        this.lyric = lyric;
    }

    public String getTitle() {
        return title;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public int getDuration() {
        return duration;
    }

    public String getSinger() {
        return singer;
    }

    public String getLyric() {
        return lyric;
    }
}
