/*
 * Holds recharge records: v carries ret and a list of Items, each with amount, id and body strings
 * and a long createdTime.
 */
package com.solnevia.android.live.domain.server;

import java.util.List;

public class RechargeRecordInfo extends Result.Base {
    public Value v;

    public static class Item {
        public String amount;
        public String id;
        public String body;
        public long createdTime;
    }

    public static class Value {
        public int ret;
        public List<Item> data;
    }
}
