package com.solnevia.android.live.domain.server;

import java.util.List;

/**
 * Holds a list response; each Item pairs an int uID with an int forbidUser under an int roomID,
 * along with a nick and userpic.
 */
public class ForbidInfo extends Result.Base {
  public Value v;

  public static class Value {
    public int ret;
    public List<Item> data;
  }

  public static class Item {
    public int id;
    public int uID;
    public int forbidUser;
    public String nick;
    public String userpic;
    public int roomID;
  }
}
