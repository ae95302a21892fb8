/*
 * Holds a WeChat Pay order reply: v carries ret and an Info with appid, partnerid, prepayid,
 * paysign, noncestr and timestamp, all kept as strings.
 */
package com.solnevia.android.live.domain.server;

public class WeChatPayOrderInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public Info data;
    }

    public static class Info {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String paysign;
        public String noncestr;
        public String timestamp;
    }
}
