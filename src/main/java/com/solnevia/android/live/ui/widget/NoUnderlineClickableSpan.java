/*
 * ClickableSpan that draws its text without an underline, optionally in a chosen color and
 * typeface. Subclasses supply onClick.
 */
package com.solnevia.android.live.ui.widget;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class NoUnderlineClickableSpan extends ClickableSpan {
    /**
     * -1 marks that no color was chosen, in which case the paint keeps the color the TextView gave
     * it.
     */
    private int color = -1;
    private Typeface typeface = null;

    public void setColor(int color) {
        this.color = color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super.updateDrawState is not called, so neither the default link color nor the default
        // underline is applied. The text keeps its normal color unless setColor was used.
        ds.setUnderlineText(false);
        if (color != -1) {
            ds.setColor(color);
        }
        if (typeface != null) {
            ds.setTypeface(typeface);
        }
    }
}
