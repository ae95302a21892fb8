package com.solnevia.android.live.event;

/**
 * Posted when feedback was sent.
 */
public class EmptyEvent {
}
