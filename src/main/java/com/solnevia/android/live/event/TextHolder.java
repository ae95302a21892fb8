/*
 * Event wrapping one final string set at construction.
 */
package com.solnevia.android.live.event;

public class TextHolder {
    private final String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
