/*
 * Holds a login response whose Item carries the user's profile, three userpic variants, a token,
 * an int role and notification data.
 */
package com.solnevia.android.live.domain.server;

public class LoginInfo extends Result.Base {
    /**
     * role is an int to be matched against these; 0, the default for an unset int, matches
     * neither.
     */
    public static final int ROLE_CONSUMER = 1;
    public static final int ROLE_MUSICIAN = 2;

    public Value v;

    public static class Value {
        public int ret;
        public Item data;
    }

    public static class Item {
        public int uID;
        public String nick;
        public int gender;
        public String userpic;
        public String userpic_org;
        public String userpic_140;
        public int role;
        public String bio;
        public String token;
        public String coverUrl;
        public String utype;
        public String videoUrl;
        public String liveCoverUrl;
        public int notifyCnt;
        public String notifyUserpic;
    }
}
