/*
 * Holds a reply whose v carries ret and an Item with a single bio string.
 */
package com.solnevia.android.live.domain.server;

public class UserSignInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public String bio;
    }
}
