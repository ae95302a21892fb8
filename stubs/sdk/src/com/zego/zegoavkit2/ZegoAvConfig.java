// Stand-in for the Zego live-video kit's video quality config.
package com.zego.zegoavkit2;

public class ZegoAvConfig {

    public enum Level {
        High
    }

    private final Level level;

    public ZegoAvConfig(Level level) {
        this.level = level;
    }
}
