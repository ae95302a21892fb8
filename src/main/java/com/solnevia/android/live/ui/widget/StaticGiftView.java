/*
 * TextView that replays one scale animation to count up to a target, setting its text to "X n"
 * before each pass after the first. setNum stores the target and starts the first pass. Each
 * onAnimationEnd then either increments current and restarts, or, once current reaches num or
 * cancelAnimation was called, resets current to 1, notifies the listener and clears the cancel
 * flag. Each constructor loads the animation once, and it is reused for every pass.
 */
package com.solnevia.android.live.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.solnevia.android.live.R;

public class StaticGiftView extends TextView {
    /**
     * Count shown by the pass now running; it starts at 1 and returns to 1 when a run ends.
     */
    private int current = 1;
    private int num;

    private boolean cancel = false;

    private Animation scaleAnimation;

    private StaticGiftAnimationListener listener;

    public interface StaticGiftAnimationListener {
        void onAnimationEnd();
    }

    public StaticGiftView(Context context) {
        super(context);
        scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_scale);
    }

    public StaticGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_scale);
    }

    public StaticGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_scale);
    }

    public void setListener(StaticGiftAnimationListener listener) {
        this.listener = listener;
    }

    public void cancelAnimation() {
        // Only sets a flag: the running pass finishes, and the run then ends at its
        // onAnimationEnd.
        cancel = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }



    /**
     * The first pass keeps whatever text is already set. setNum(3) plays three passes (existing
     * text, "X 2", "X 3") and then calls the listener once; num of 1 or less gives a single pass.
     */
    public void setNum(int num) {
        this.num = num;
        startAnimation(scaleAnimation);
    }


    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (!cancel && current < num) {
            current++;
            setText("X " + current);
            startAnimation(scaleAnimation);
        } else {
            current = 1;
            if (listener != null) {
                listener.onAnimationEnd();
            }
            // Cleared so that the next setNum counts normally.
            cancel = false;
        }
    }
}
