package com.solnevia.android.live.domain.server;

import java.util.List;

/**
 * Holds a list response whose items each carry an id, name, price, mcoin and status, all as
 * Strings.
 */
public class ComboInfo extends Result.Base {
  public Value v;

  public static class Value {
    public int ret;
    public List<Item> data;
  }

  public static class Item {
    public String id;
    public String name;
    public String price;
    public String mcoin;
    public String status;
  }
}
