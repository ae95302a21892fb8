package com.solnevia.android.live.domain.model;

/**
 * A gift or album reward in a replay: timeout is the second it plays at, retryCount 1 for an
 * album reward, bufferSize, version and channel the sender's id, nickname and avatar, appId the
 * gift id, logLevel the gift name and giftCount the number sent.
 */
public class LiveConfig {
    private int timeout;
    private int retryCount;
    private int bufferSize;
    private String version;
    private String channel;
    private String appId;
    private String logLevel;
    private String giftCount;

    public LiveConfig(int timeout, int retryCount, int bufferSize, String version, String channel,
                      String appId, String logLevel, String giftCount) {
        this.timeout = timeout;
        this.retryCount = retryCount;
        this.bufferSize = bufferSize;
        this.version = version;
        this.channel = channel;
        this.appId = appId;
        this.logLevel = logLevel;
        this.giftCount = giftCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public String getVersion() {
        return version;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public String getGiftCount() {
        return giftCount;
    }
}
