package com.solnevia.android.live.domain.server;

/**
 * Holds a response whose Item carries one int, follow, and nothing else.
 */
public class Follow extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public int follow;
    }
}
