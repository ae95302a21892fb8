package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * What a share sends: title, link, text, and the text the Weibo share appends to the title
 * (weiboShareContent).
 */
public class ShareInfo implements Serializable {
    private String title;
    private String url;
    private String content;
    private String weiboShareContent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWeiboShareContent() {
        return weiboShareContent;
    }

    public void setWeiboShareContent(String weiboShareContent) {
        this.weiboShareContent = weiboShareContent;
    }
}
