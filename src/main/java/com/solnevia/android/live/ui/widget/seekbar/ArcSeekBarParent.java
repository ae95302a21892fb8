/*
 * Draws and drives a stepped semicircle picker. Helper methods derive the centre, radius and stop
 * angles from the view's current size and padding. onDraw paints the grey track, the coloured
 * progress arc and a dot for each stop, and onTouchEvent maps any touch point to the nearest stop.
 * Progress starts at 1 and is changed only by onTouchEvent; each change triggers a redraw and, if
 * a listener is set, a callback.
 */
package com.solnevia.android.live.ui.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Seek bar along the upper half of a circle with STEPS stops, from 1 at the left end to STEPS at
 * the right end. Dragging or tapping moves the thumb to the nearest stop and reports it.
 */
public class ArcSeekBarParent extends FrameLayout {

    public interface OnProgressChangedListener {
        void OnProgressChanged(int progress);
    }

    private static final int STEPS = 5;
    private static final int COLOR_PROGRESS = Color.parseColor("#16E5D0");
    private static final int COLOR_TRACK = Color.parseColor("#CCCCCC");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int progress = 1;
    private OnProgressChangedListener listener;

    public ArcSeekBarParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this the arc and dots would never be
        // painted.
        setWillNotDraw(false);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    private float thumbRadius() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        // The centre sits one thumb radius above the bottom padding, so the full-size dots at the
        // two ends of the arc are not clipped.
        return getHeight() - getPaddingBottom() - thumbRadius();
    }

    private float radius() {
        // The radius is limited by half the width and by the height above the centre, then shrunk
        // by a thumb radius so the dots stay inside the padding.
        return Math.min(getWidth() / 2f - getPaddingLeft(), centerY() - getPaddingTop()) - thumbRadius();
    }

    // Step 1 lies at 180 degrees (left), the last step at 360 degrees (right).
    private float angleOf(int step) {
        // With STEPS 5 each stop adds 45 degrees: step 1 is 180, step 3 is 270 (top, since screen
        // y points down), and step 5 is 360.
        return 180f + (step - 1) * 180f / (STEPS - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX(), cy = centerY(), r = radius();
        arc.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thumbRadius() / 2);
        paint.setColor(COLOR_TRACK);
        canvas.drawArc(arc, 180, 180, false, paint);
        paint.setColor(COLOR_PROGRESS);
        // The sweep runs from the left end to the current stop; at progress 1 it is 0 and only the
        // grey track shows.
        canvas.drawArc(arc, 180, angleOf(progress) - 180, false, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int step = 1; step <= STEPS; step++) {
            double angle = Math.toRadians(angleOf(step));
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            paint.setColor(step <= progress ? COLOR_PROGRESS : COLOR_TRACK);
            // Only the current stop gets the full thumb radius; the other stops are drawn at half
            // size.
            canvas.drawCircle(x, y, step == progress ? thumbRadius() : thumbRadius() / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - centerX();
        float dy = event.getY() - centerY();
        // Below the centre the angle is 0..180; it is pinned to the nearer end of the arc.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        } else {
            // An angle of exactly 0 (a touch level with the centre to the right) also lands here
            // and becomes 360.
            angle = dx < 0 ? 180 : 360;
        }
        // Example: a touch at 300 degrees gives (120 * 4 / 180) = 2.67, rounded to 3, plus 1,
        // which is step 4 at 315 degrees, the nearest stop.
        int step = (int) Math.round((angle - 180) * (STEPS - 1) / 180) + 1;
        // Dragging within one stop's range neither redraws nor calls the listener again.
        if (step != progress) {
            progress = step;
            invalidate();
            if (listener != null) {
                listener.OnProgressChanged(step);
            }
        }
        // Every event is consumed, including the initial ACTION_DOWN, so the following move events
        // keep reaching this view.
        return true;
    }
}
