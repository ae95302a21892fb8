package com.solnevia.android.live.domain.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so every field type, including each TrackItem in tracks, must stay Serializable or
 * writing an instance throws NotSerializableException.
 */
public class AlbumDetail implements Serializable {
    private String description;
    private String artist;
    private String album;
    private String cover;
    private List<TrackItem> tracks;
    private String lyric;
    private int duration;
    private String url;
    private String tag;
    private String thumb;

    /**
     * The tracks list is stored by reference, not copied, so later changes to the caller's list
     * show through getTracks().
     */
    public AlbumDetail(String description, String artist, String album, String cover,
                     List<TrackItem> tracks, String lyric, int duration, String url,
                     String tag, String thumb) {
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.cover = cover;
        this.tracks = tracks;
        this.lyric = lyric;
        this.duration = duration;
        this.url = url;
        this.tag = tag;
        this.thumb = thumb;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public List<TrackItem> getTracks() {
        return tracks;
    }

    public void setTracks(List<TrackItem> tracks) {
        this.tracks = tracks;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Declares no serialVersionUID, so the id is computed from the class shape and any field
     * change makes older serialized forms unreadable.
     */
    public static class TrackItem implements Serializable {
        public String id;
        public int position;
        public String title;
        public String subtitle;
        public String artist;
        public String album;
        public String genre;
        public String language;
        public int duration;
        public String note;
        public int rating;

        /**
         * Stores every argument as given, with no check on position or duration and no null
         * handling.
         */
        public TrackItem(String id, int position, String title, String subtitle,
                         String artist, String album, String genre, String language,
                         int duration, String note) {
            this.id = id;
            this.position = position;
            this.title = title;
            this.subtitle = subtitle;
            this.artist = artist;
            this.album = album;
            this.genre = genre;
            this.language = language;
            this.duration = duration;
            this.note = note;
        }
    }

}
