/*
 * Holds view, new-fan and new-mcoin counts as Strings; the class does not extend Result.Base.
 */
package com.solnevia.android.live.domain.server;

public class LiveResultStateInfo {
  public Value v;

  public static class Value {
    public int ret;
    public Item data;
  }

  public static class Item {
    public String viewCnt;
    public String newFansCnt;
    public String newMcoinsCnt;
  }
}
