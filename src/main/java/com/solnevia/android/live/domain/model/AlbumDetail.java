/*
 * Carries one album for display and sharing: its title, the musician's nick, bio, id and avatar,
 * share texts and links, and a list of TrackItem entries. The constructor fills every field at
 * once, and plain getters and setters read or replace single fields with no checks or copies. Each
 * TrackItem carries musician fields of its own, and nothing keeps them in step with the album's.
 * Both classes are Serializable, so an instance and its tracks can be written out in one piece.
 */
package com.solnevia.android.live.domain.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and a field change
 * stops instances written earlier from being read back.
 */
public class AlbumDetail implements Serializable {
    private String shareContent;
    private String musicianNick;
    private String musicianBio;
    private String title;
    /**
     * Serializing an album works only if the List object passed in is itself serializable, as
     * ArrayList is.
     */
    private List<TrackItem> tracks;
    private String shareUrl;
    private int musicianId;
    private String musicianAvatar;
    private String shareTitle;
    private String weiboShareContent;

    /**
     * The ten arguments run shareContent, musicianNick, musicianBio, title, tracks, shareUrl,
     * musicianId, musicianAvatar, shareTitle, weiboShareContent; eight are Strings, so swapping
     * two of them still compiles.
     */
    public AlbumDetail(String shareContent, String musicianNick, String musicianBio, String title,
                     List<TrackItem> tracks, String shareUrl, int musicianId, String musicianAvatar,
                     String shareTitle, String weiboShareContent) {
        this.shareContent = shareContent;
        this.musicianNick = musicianNick;
        this.musicianBio = musicianBio;
        this.title = title;
        this.tracks = tracks;
        this.shareUrl = shareUrl;
        this.musicianId = musicianId;
        this.musicianAvatar = musicianAvatar;
        this.shareTitle = shareTitle;
        this.weiboShareContent = weiboShareContent;
    }


    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getMusicianNick() {
        return musicianNick;
    }

    public void setMusicianNick(String musicianNick) {
        this.musicianNick = musicianNick;
    }

    public String getMusicianBio() {
        return musicianBio;
    }

    public void setMusicianBio(String musicianBio) {
        this.musicianBio = musicianBio;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes tracks changes this album
     * too.
     */
    public List<TrackItem> getTracks() {
        return tracks;
    }

    public void setTracks(List<TrackItem> tracks) {
        this.tracks = tracks;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getMusicianId() {
        return musicianId;
    }

    public void setMusicianId(int musicianId) {
        this.musicianId = musicianId;
    }

    public String getMusicianAvatar() {
        return musicianAvatar;
    }

    public void setMusicianAvatar(String musicianAvatar) {
        this.musicianAvatar = musicianAvatar;
    }

    public String getWeiboShareContent() {
        return weiboShareContent;
    }

    public void setWeiboShareContent(String weiboShareContent) {
        this.weiboShareContent = weiboShareContent;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    /**
     * Fields are public with no accessors, so any code holding an item can change it directly.
     */
    public static class TrackItem implements Serializable {
        public String coverUrl;
        /**
         * length and duration are separate ints, passed second and ninth to the constructor, and
         * nothing ties one to the other.
         */
        public int length;
        public String itemId;
        public String itemType;
        public String musicianNick;
        public String musicianAvatar;
        public String videoTitle;
        public String videoUrl;
        public int duration;
        public String musicianBio;
        /**
         * musicianId is not a constructor argument, so it stays 0 until assigned through the
         * field.
         */
        public int musicianId;

        /**
         * Stores every argument as given, with no check on length or duration and no null
         * handling.
         */
        public TrackItem(String coverUrl, int length, String itemId, String itemType,
                         String musicianNick, String musicianAvatar, String videoTitle, String videoUrl,
                         int duration, String musicianBio) {
            this.coverUrl = coverUrl;
            this.length = length;
            this.itemId = itemId;
            this.itemType = itemType;
            this.musicianNick = musicianNick;
            this.musicianAvatar = musicianAvatar;
            this.videoTitle = videoTitle;
            this.videoUrl = videoUrl;
            this.duration = duration;
            this.musicianBio = musicianBio;
        }
    }

}
