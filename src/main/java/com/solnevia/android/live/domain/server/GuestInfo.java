/*
 * Holds a response with one user's int uID, nick and int role.
 */
package com.solnevia.android.live.domain.server;

public class GuestInfo extends Result.Base {
  /**
   * 0 is also the default of an unset int, so an Item whose role was never filled equals
   * ROLE_GUEST.
   */
  public static final int ROLE_GUEST = 0;

  public Value v;

  public static class Value {
    public int ret;
    public Item data;
  }

  public static class Item {
    public int uID;
    public String nick;
    public int role;
  }
}
