/*
 * Holds the reward animation reply. Its Item, with zip and animation URLs and play details, is the
 * type AnimationManager reads from Hawk under rewardAnimate.
 */
package com.solnevia.android.live.domain.server;

public class RewardAnimateInfo extends Result.Base {

    public Value v;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public String zipUrl;
        public String description;
        public String playTime;
        public String playNum;
        public String animateUrl;
    }
}
