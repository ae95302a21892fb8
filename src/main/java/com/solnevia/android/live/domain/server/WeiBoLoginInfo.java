/*
 * Holds id, avatar_hd, name and gender as strings, with no base class.
 */
package com.solnevia.android.live.domain.server;

public class WeiBoLoginInfo {
    public String id;
    public String avatar_hd;
    public String name;
    public String gender;
}
