/*
 * TextView that turns every occurrence of given phrases into clickable links.
 * setTextWithClickableWords installs LinkMovementMethod and sets text built by addClickablePart.
 * addClickablePart wraps each match in a fresh span that hands clicks and drawing to the phrase's
 * own ClickableSpan. ClickableWord pairs a phrase with that span.
 */
package com.solnevia.android.live.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class ClickableTextView extends TextView {
    public ClickableTextView(Context context) {
        super(context);
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextWithClickableWords(String text, List<ClickableWord> clickableWords) {
        // Without LinkMovementMethod the spans would be drawn but taps on them would never reach
        // onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(addClickablePart(text, clickableWords), BufferType.SPANNABLE);
    }

    private SpannableStringBuilder addClickablePart(String str, List<ClickableWord> clickableWords) {
        // A null string yields a null builder; TextView.setText shows null as empty text.
        SpannableStringBuilder ssb = (null == str ? null : new SpannableStringBuilder(str));
        if (null != str) {
            // Phrases are applied in list order. Matching is exact and case-sensitive, and spans
            // from different phrases may overlap.
            for (ClickableWord clickableWord : clickableWords) {
                int idx = str.indexOf(clickableWord.getWord());
                // Every occurrence gets its own span that hands on to the word's span (setting
                // one span object again would only move it), scanning on from the end of each
                // match so matches never overlap.
                final ClickableSpan span = clickableWord.getClickableSpan();
                while (idx != -1) {
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            span.onClick(widget);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            span.updateDrawState(ds);
                        }
                    }, idx, idx + clickableWord.getWord().length(), 0);
                    // The search resumes after the match, so "aa" in "aaaa" is linked at 0–2 and
                    // 2–4, never at 1.
                    idx = str.indexOf(clickableWord.getWord(), idx + clickableWord.getWord().length());
                }
            }
        }
        return ssb;
    }

    /**
     * Immutable pairing of a phrase with the span that handles its clicks and styling.
     */
    public static class ClickableWord {
        private String word;
        private ClickableSpan clickableSpan;

        public ClickableWord(String word, ClickableSpan clickableSpan) {
            this.word = word;
            this.clickableSpan = clickableSpan;
        }

        public String getWord() {
            return word;
        }

        public ClickableSpan getClickableSpan() {
            return clickableSpan;
        }
    }
}
