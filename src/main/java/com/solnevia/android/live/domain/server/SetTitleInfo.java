/*
 * Holds share settings: v carries ret and an Item with share title, URL and content strings plus
 * wbShareContent.
 */
package com.solnevia.android.live.domain.server;

public class SetTitleInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public String shareTitle;
        public String shareUrl;
        public String shareContent;
        public String wbShareContent;
    }
}
