package com.solnevia.android.live.event;

/**
 * Posted when a recharge was paid.
 */
public class EmptyNetworkEvent {
}
