/*
 * A playable video together with the texts and image used when it is shared. Only the constructor
 * sets the fields, and there are no setters. It implements Serializable, so it can be passed as an
 * Intent extra.
 */
package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * A video to play, with what a share of it sends.
 */
public class DeviceInfo implements Serializable {
    private String id;
    private String coverUrl;
    private String videoUrl;
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private String weiboShareContent;
    private String shareImage;

    /**
     * All eight parameters are Strings, so the compiler cannot catch a swapped pair. The order is
     * id, cover, video URL, share URL, share title, share content, Weibo content, then share
     * image.
     */
    public DeviceInfo(String id, String coverUrl, String videoUrl, String shareUrl, String shareTitle,
                      String shareContent, String weiboShareContent, String shareImage) {
        this.id = id;
        this.coverUrl = coverUrl;
        this.videoUrl = videoUrl;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.weiboShareContent = weiboShareContent;
        this.shareImage = shareImage;
    }

    public String getId() {
        return id;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getWeiboShareContent() {
        return weiboShareContent;
    }

    public String getShareImage() {
        return shareImage;
    }
}
