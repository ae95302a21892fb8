/*
 * Defines the shared reply shape. The other reply classes extend Base, Code adds a CodeInfo with
 * ret, an err string and an Item, and RESULT_OK is 0.
 */
package com.solnevia.android.live.domain.server;

public class Result {

    public static final int RESULT_OK = 0;

    public static class Base {
        public String C;
        public String s;
    }

    public static class Code extends Base {
        public CodeInfo v;
    }

    /**
     * CodeInfo and Item are inner classes, so building one with new needs an enclosing Result.
     */
    public class CodeInfo {
        public int ret;
        public Item roomInfo;
        public String err;
    }

    public class Item {
        public String nick;
        public String userpic;
    }
}
