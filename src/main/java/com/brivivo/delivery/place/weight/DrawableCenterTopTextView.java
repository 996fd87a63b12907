/*
 * Draws a text view whose top drawable and text lines sit as one block in the middle of the view's
 * height, by shifting the canvas before the normal draw.
 */
package com.brivivo.delivery.place.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Centres its top drawable and its text together, vertically.
 */
public class DrawableCenterTopTextView extends TextView {
    public DrawableCenterTopTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Top gravity makes the block start at the top padding, which is the position the offset
        // in onDraw is measured from.
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable top = getCompoundDrawables()[1];
        if (top != null) {
            float bodyHeight = top.getIntrinsicHeight() + getCompoundDrawablePadding() + getLineCount() * getLineHeight();
            // For a height of 200, a 48 px drawable, 8 px padding and two 20 px lines, the block
            // is 96 tall. With a top padding of 10, the shift is 52 - 10 = 42, so the block starts
            // at 52.
            canvas.translate(0, (getHeight() - bodyHeight) / 2 - getPaddingTop());
        }
        super.onDraw(canvas);
    }
}
