/*
 * FrameLayout that takes over mostly horizontal drags from its children and reports short taps
 * through a listener. onInterceptTouchEvent records the down point and claims the gesture once a
 * move covers more distance in x than in y. onTouchEvent records its own down point, returns true
 * on it to keep receiving the gesture, and on an up less than 20 px from it on both axes passes
 * the event to DealClickEventListener. Raw screen coordinates are used throughout, so the
 * distances don't depend on where this layout sits.
 */
package com.solnevia.android.live.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

//此类用于解决FrameLayout中的GridView滑动冲突
public class HorizontalFrameLayout extends FrameLayout {
    /**
     * Down point seen by interception; it is kept apart from touchDownX/Y, which onTouchEvent
     * records separately.
     */
    private float downX;
    private float downY;

    private float touchDownX;
    private float touchDownY;

    /**
     * Optional; with null, taps are detected but not reported.
     */
    private DealClickEventListener listener;

    public interface DealClickEventListener {
        void onClickEvent(MotionEvent event);
    }

    public HorizontalFrameLayout(Context context) {
        super(context);
    }

    public HorizontalFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(DealClickEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                // Down (100,100) then move (130,110): dx 30 > dy 10, so the gesture is
                // intercepted. A move to (105,140) stays with the children, and equal distances
                // are not intercepted.
                if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                // Consuming the down is what lets this view receive the later up for the same
                // gesture.
                return true;
            case MotionEvent.ACTION_UP:
                float upX = event.getRawX();
                float upY = event.getRawY();
                float diffX = Math.abs(upX - touchDownX);
                float diffY = Math.abs(upY - touchDownY);
                // Strictly under 20 on each axis: a drift of (19,19) counts as a click, while
                // (20,0) does not.
                if (diffX < 20 && diffY < 20) {
                    if (listener != null) {
                        listener.onClickEvent(event);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
