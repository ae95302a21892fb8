/*
 * Holds update details: v carries ret and an Item with msg, url and version strings.
 */
package com.solnevia.android.live.domain.server;

public class UpdateInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public String msg;
        public String url;
        public String version;
    }
}
