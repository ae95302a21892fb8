package com.solnevia.android.live.event;

/**
 * Posted when the user changed the signature.
 */
public class SignatureChangedEvent {
}
