package com.solnevia.android.live.domain.model;

/**
 * One barrage line. Mode 1 is a system notice, 2 a user comment; text is the line, second the
 * replay second it belongs to, highlighted colours a notice, albumRewarder marks a user who
 * rewarded the album and giftSender one who sent gifts.
 */
public class StreamOptions {
    private int mode;
    private Rank rank;
    private String text;
    private int second;
    private boolean highlighted;
    private boolean albumRewarder;
    private boolean giftSender;

    public StreamOptions(int mode) {
        this.mode = mode;
    }

    public StreamOptions(int mode, Rank rank, String text) {
        this.mode = mode;
        this.rank = rank;
        this.text = text;
    }

    public StreamOptions(int mode, int userId, String nickname, String avatar, String text) {
        this(mode, new Rank(userId, nickname, avatar), text);
    }

    public int getMode() {
        return mode;
    }

    public Rank getRank() {
        return rank;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isAlbumRewarder() {
        return albumRewarder;
    }

    public void setAlbumRewarder(boolean albumRewarder) {
        this.albumRewarder = albumRewarder;
    }

    public boolean isGiftSender() {
        return giftSender;
    }

    public void setGiftSender(boolean giftSender) {
        this.giftSender = giftSender;
    }
}
