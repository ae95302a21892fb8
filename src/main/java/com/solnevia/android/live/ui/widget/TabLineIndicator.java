/*
 * Thin bar, one tab's share of the screen width, that moves under a tab row by changing its left
 * margin. smoothScroll starts a 300 ms Scroller run from the current margin to the target.
 * computeScroll, called during drawing, applies each intermediate x as the margin and invalidates
 * again until the run ends. setLeftMargin jumps straight to a position.
 */
package com.solnevia.android.live.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class TabLineIndicator extends View {

    private int width;
    /**
     * Bar thickness in raw pixels, not dp.
     */
    private int height = 6;

    private Paint mPaint;

    private LinearLayout.LayoutParams layoutParams;

    private Scroller mScroller;

    public TabLineIndicator(Context context, int tabCount) {
        super(context);
        mScroller = new Scroller(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Integer division: a 1080 px screen with 3 tabs gives 360 px, while 7 tabs give 154, with
        // 2 px left over. tabCount must be positive.
        width = getResources().getDisplayMetrics().widthPixels / tabCount;
        layoutParams = new LinearLayout.LayoutParams(width, height);
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.parseColor("#16E5D0"));
        canvas.drawRect(0, 0, width, height, mPaint);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setLeftMargin(mScroller.getCurrX());
            // Invalidating again schedules the next draw, which calls computeScroll for the
            // following step.
            postInvalidate();
        }
    }

    public void setLeftMargin(int margin){
        layoutParams.leftMargin = margin;
        setLayoutParams(layoutParams);
    }

    public void smoothScroll(int leftMargin) {
        // dx is measured from the current margin: moving from 0 to 360 slides 360 px over 300 ms.
        mScroller.startScroll(layoutParams.leftMargin, 0, leftMargin - layoutParams.leftMargin, 0, 300);
        postInvalidate();
    }
}
