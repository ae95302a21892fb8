/*
 * Holds the reply to sending a gift: value wraps a ret code and a list of Items, each a gift with
 * ID, name, icon, mcoin string and add time.
 */
package com.solnevia.android.live.domain.server;

import java.util.List;

// 赠送礼物回包
public class SendGiftInfo extends Result.Base {
    public Value value;

    public static class Value {
        public int ret;
        public List<Item> data;
    }

    public static class Item {
        public String id;
        public String giftName;
        public String iconUrl;
        public String mcoin;
        public long addtime;
    }
}
