/*
 * Holds an image upload reply and, unlike most reply classes here, does not extend Result.Base. v
 * carries ret and an Item with fileID, url, auth, fname and ctype.
 */
package com.solnevia.android.live.domain.server;

public class UploadImageInfo {

    public Value v;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public String fileID;
        public String url;
        public String auth;
        public String fname;
        public String ctype;
    }
}
