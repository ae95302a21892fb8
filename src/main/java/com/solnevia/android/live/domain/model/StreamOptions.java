package com.solnevia.android.live.domain.model;

/**
 * One barrage line. Mode 1 is a system notice, 2 a user comment; text is the line, progress the
 * replay second it belongs to, autoPlay highlights a notice, looping marks a user who rewarded
 * the album and muted one who sent gifts.
 */
public class StreamOptions {
    private int mode;
    private Rank rank;
    private String text;
    private int progress;
    private boolean autoPlay;
    private boolean looping;
    private boolean muted;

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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
