/*
 * Event holding one final string value set at construction.
 */
package com.solnevia.android.live.event;

public class NamedValue {
    private final String value;

    public NamedValue(String value) {
        this.value = value;
    }
}
