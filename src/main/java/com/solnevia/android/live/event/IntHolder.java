/*
 * Event wrapping a single final int set at construction.
 */
package com.solnevia.android.live.event;

public class IntHolder {
    private final int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
