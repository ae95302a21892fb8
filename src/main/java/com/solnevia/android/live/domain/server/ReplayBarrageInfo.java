/*
 * Holds one page of replay barrage: value wraps a ret code and an Item with a time, the count of
 * comments still remaining and a list of comments, each carrying its own time.
 */
package com.solnevia.android.live.domain.server;

import java.util.List;

public class ReplayBarrageInfo extends Result.Base {
    public Value value;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public int time;
        public int remainsCnt; // 剩余弹幕条数
        public List<ReplayBarrage> comments;
    }

    public class ReplayBarrage {
        public String nick;
        public int uID;
        public String content; // 弹幕
        public String userpic; // 用户头像
        public int time;
    }
}
