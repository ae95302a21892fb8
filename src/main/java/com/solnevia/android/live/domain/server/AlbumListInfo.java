/*
 * Maps an album list response: v holds an int ret and a list of Item, each with an id, title,
 * summary, cover URL and uID.
 */
package com.solnevia.android.live.domain.server;

import java.util.List;

public class AlbumListInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public List<Item> data;
    }

    public static class Item {
        public int id;
        public String title;
        public String summary;
        public String coverUrl;
        public int uID;
    }
}
