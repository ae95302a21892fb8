/*
 * Serializable data holder for one playable item: title, artist, duration, cover, media type, URL
 * and description. The URL is the only field PlayerEngineImpl reads, and it uses it as the data
 * source.
 */
package com.solnevia.android.live.player;

import java.io.Serializable;

public class Track implements Serializable {
    /**
     * Fixed, so serialized tracks stay readable as long as field names and types stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String title;
    private String artist;
    private int duration;
    private String coverUrl;
    private int mediaType;
    /**
     * Must be non-null and non-empty for PlayerEngineImpl to play the track; otherwise the engine
     * fires onReset and stops.
     */
    private String url;
    private String description;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
