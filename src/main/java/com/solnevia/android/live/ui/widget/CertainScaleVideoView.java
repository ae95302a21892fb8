/*
 * VideoView whose height is always its measured width times ratio. The ratio comes from the first
 * CertainScaleVideoView styleable attribute when the view is inflated from XML, and is 1
 * otherwise.
 */
package com.solnevia.android.live.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.solnevia.android.live.R;

//会根据RATIO的设置显示比例的VideoView
public class CertainScaleVideoView extends VideoView {
    private float ratio = 1;

    public CertainScaleVideoView(Context context) {
        super(context);
    }

    public CertainScaleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CertainScaleVideoView);
        // A missing attribute leaves the ratio at 1, a square frame. The TypedArray is recycled
        // once the value is read.
        ratio = array.getFloat(0, 1);
        array.recycle();
    }

    //根据比例制定大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height constraint is ignored; both dimensions are forced to EXACTLY from
        // the width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows width only; for example width 1080 and ratio 0.5625 gives 607, with the
        // fraction truncated.
        int height = (int) (width * ratio);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
