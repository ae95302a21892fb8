package com.solnevia.android.live.domain.model;

/**
 * Has no default constructor and no serialization. All four values come in through the
 * constructor, which stores them unchecked.
 */
public class ShareInfo2 {
    private String title;
    private String mCoin;
    private String artist;
    private String cover;

    /**
     * Argument order is title, mCoin, artist, cover, and all four are Strings, so a reordering
     * compiles without any warning.
     */
    public ShareInfo2(String title, String mCoin, String artist, String cover) {
        this.title = title;
        this.mCoin = mCoin;
        this.artist = artist;
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMCoin() {
        return mCoin;
    }

    public void setMCoin(String mCoin) {
        this.mCoin = mCoin;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
