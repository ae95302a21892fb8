package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * What a share sends: title, link, text, and the description the Weibo share appends to the
 * title.
 */
public class ShareInfo implements Serializable {
    private String title;
    private String url;
    private String content;
    private String description;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
