package com.solnevia.android.live.domain.server;

/**
 * Holds an earnings response whose Item gives six totals and income figures, all as Strings, so
 * sums need parsing first.
 */
public class EarningsInfo extends Result.Base {
  public Value v;

  public static class Value {
    public int ret;
    public Item data;
  }

  public static class Item {
    public String availableTotal;
    public String availableMcoinTotal;
    public String historyTotal;
    public String todayIncome;
    public String yestodayIncome;
    public String monthIncome;
  }
}
