/*
 * Holds replay data: v carries ret and one Item. Its lists hold ReplayAnimation and ReplayBarrage
 * entries, each with a time, and two remaining counts.
 */
package com.solnevia.android.live.domain.server;

import java.util.List;

public class ReplayDataInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public int time;
        public List<ReplayAnimation> backs;
        public List<ReplayBarrage> comments;
        public int remainsBackCnt;
        public int remainsCnt;
    }

    /**
     * Declared as inner rather than static classes, so creating one with new needs an enclosing
     * ReplayDataInfo instance.
     */
    public class ReplayBarrage {
        public String nick;
        public int uID;
        public String userpic;
        public int time;
        public String content;
    }

    public class ReplayAnimation {
        public String nick;
        public int uID;
        public String userpic;
        public String giftID;
        public String giftType;
        public int itemType;
        public String num;
        public String name;
        public int time;
    }
}
