/*
 * Wraps a response whose v holds an int ret and a single String data.
 */
package com.solnevia.android.live.domain.server;

public class AliPayOrderInfo extends Result.Base {
  public Value v;

  public static class Value {
    public int ret;
    public String data;
  }
}
