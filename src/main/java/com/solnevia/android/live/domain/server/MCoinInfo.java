package com.solnevia.android.live.domain.server;

/**
 * Holds a response with a single mcoin value kept as a String.
 */
public class MCoinInfo extends Result.Base {
  public Value v;

  public static class Value {
    public int ret;
    public Item data;
  }

  public static class Item {
    public String mcoin;
  }
}
