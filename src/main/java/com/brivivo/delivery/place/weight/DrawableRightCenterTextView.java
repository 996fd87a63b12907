/*
 * Draws a single-line text view whose text and right drawable sit together in the middle of its
 * width, by squeezing the layout width to the block and shifting the canvas.
 */
package com.brivivo.delivery.place.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Centres its text and its right drawable together, horizontally.
 */
public class DrawableRightCenterTextView extends TextView {
    public DrawableRightCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null) {
            float bodyWidth = getPaint().measureText(getText().toString()) + getCompoundDrawablePadding() + right.getIntrinsicWidth();
            // For a width of 300, text of 100, padding of 8 and a drawable of 24, the block is
            // 132, which leaves a space of 168.
            int space = (int) Math.max(0, getWidth() - bodyWidth);
            // The right padding takes up the spare width, so the drawable is placed right after
            // the text, and any left padding is dropped. Padding is only set again when it
            // differs, so later draws leave it alone.
            if (getPaddingLeft() != 0 || getPaddingRight() != space) {
                setPadding(0, getPaddingTop(), space, getPaddingBottom());
            }
            // Half the spare width moves the block to the middle: with the numbers above, it spans
            // 84 to 216.
            canvas.translate(space / 2f, 0);
        }
        super.onDraw(canvas);
    }
}
