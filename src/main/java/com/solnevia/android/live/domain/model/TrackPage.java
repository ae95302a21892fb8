package com.solnevia.android.live.domain.model;

import java.util.List;

/**
 * Fields are package-private, so classes in this package can bypass the setters. Nothing ties
 * remainingGifts, remainingBarrages and time to the length of barrages.
 */
public class TrackPage {
    List<LiveConfig> gifts;
    List<StreamOptions> barrages;
    int time;
    int remainingBarrages;
    int remainingGifts;

    /**
     * The constructor order is gifts, barrages, time, remainingBarrages, remainingGifts. The three
     * ints are adjacent, so mixing them up compiles silently.
     */
    public TrackPage(List<LiveConfig> gifts, List<StreamOptions> barrages, int time, int remainingBarrages, int remainingGifts) {
        this.gifts = gifts;
        this.barrages = barrages;
        this.time = time;
        this.remainingBarrages = remainingBarrages;
        this.remainingGifts = remainingGifts;
    }

    public List<StreamOptions> getBarrages() {
        return barrages;
    }

    public void setBarrages(List<StreamOptions> barrages) {
        this.barrages = barrages;
    }

    public int getRemainingGifts() {
        return remainingGifts;
    }

    public void setRemainingGifts(int remainingGifts) {
        this.remainingGifts = remainingGifts;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public List<LiveConfig> getGifts() {
        return gifts;
    }

    public void setGifts(List<LiveConfig> gifts) {
        this.gifts = gifts;
    }

    public int getRemainingBarrages() {
        return remainingBarrages;
    }

    public void setRemainingBarrages(int remainingBarrages) {
        this.remainingBarrages = remainingBarrages;
    }
}
