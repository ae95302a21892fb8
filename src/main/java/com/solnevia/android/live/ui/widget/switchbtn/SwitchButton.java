/*
 * CompoundButton keeps the checked state and flips it on click. This class only sets the default
 * size and paints from isChecked on each draw.
 */
package com.solnevia.android.live.ui.widget.switchbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Toggle drawn in code: a rounded track, coloured when checked, with a white thumb at the left
 * (off) or right (on). A tap toggles it.
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = Color.parseColor("#16E5D0");
    private static final int COLOR_OFF = Color.parseColor("#CCCCCC");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If the view were not clickable, taps would not reach CompoundButton's click handling,
        // which toggles the state.
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Repaints so the track colour and the thumb's side follow the new state.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 50 x 30 dp, e.g. 150 x 90 px at density 3, unless the parent's measure spec
        // limits or fixes the size.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        track.set(0, 0, getWidth(), height);
        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float cx = isChecked() ? getWidth() - radius : radius;
        // With a height of 90, the radius is 45 and the thumb radius is 45 - 6 = 39, which leaves
        // a 6 px ring of track around the thumb.
        canvas.drawCircle(cx, radius, radius - height / 15, paint);
    }
}
