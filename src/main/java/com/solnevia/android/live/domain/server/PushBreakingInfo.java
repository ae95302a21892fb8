/*
 * Wraps a ret code and an Item that carries only a room ID; unlike most siblings it is not a
 * Result.Base.
 */
package com.solnevia.android.live.domain.server;

public class PushBreakingInfo {

    public Value value;

    public static class Value {
        public int ret;
        public PushBreakingInfo.Item data;
    }

    public static class Item {
        public int roomID;

    }
}
