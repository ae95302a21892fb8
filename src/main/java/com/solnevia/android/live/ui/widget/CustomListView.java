/*
 * ListView that measures all its rows at once, so an enclosing ScrollView does the scrolling.
 */
package com.solnevia.android.live.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

//ListView不能二次滚动，现在的这个类可以在ScrollView的内部正常的使用
public class CustomListView extends ListView {
    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge bound makes ListView measure its full content height. The shift
        // keeps the size clear of the MeasureSpec mode bits.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        View.MeasureSpec.AT_MOST));
    }
}
