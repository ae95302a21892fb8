package com.solnevia.android.live.event;

/**
 * Posted when an album was rewarded.
 */
public class EmptyTrackEvent {
}
