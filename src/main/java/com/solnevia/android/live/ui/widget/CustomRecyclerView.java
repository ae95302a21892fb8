/*
 * RecyclerView that declines touches landing on one chosen view while the list is near its top, so
 * that view keeps its own handling instead of dragging the list. setView names the view, and
 * onTouchEvent checks the first visible position, the touch point and the scroll of item 0. The
 * layout manager must be a LinearLayoutManager, because it is cast to one.
 */
package com.solnevia.android.live.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomRecyclerView extends RecyclerView {

    /**
     * With null, every touch goes straight to normal RecyclerView handling.
     */
    private View view; // 对点击事件不做处理的View

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (view != null) {
            float x = event.getX();
            float y = event.getY();
            //如果第一个Item可见，则判断是否下拉空白处
            //如果第一个Item不可见，就不进行处理，返回主类
            // An empty list (position -1) has no item 0 either, so it is handled the same way.
            if (((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() != 0) {
                return super.onTouchEvent(event);
            } else {
                // How far item 0 has scrolled above the top edge. With a view 200 px high, item 0
                // scrolled 150 px still drops the touch, while 250 px passes it on.
                float top = -getLayoutManager().findViewByPosition(0).getTop();
                //如果点击的区域是view这块区域，则返回false，且view不在滚动范围，就不进行处理
                if (!(x >= view.getLeft() && x <= view.getRight() && y <= view.getBottom() && y >= view.getTop() && top < view.getHeight())) {
                    return super.onTouchEvent(event);
                } else {
                    // Returning false declines the event, so the list neither scrolls nor consumes
                    // it.
                    return false;
                }
            }
        } else {
            return super.onTouchEvent(event);
        }
    }

}
