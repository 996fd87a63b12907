/*
 * Draws a filled bar whose width is the current share of 100, and hides itself once progress
 * reaches 100.
 */
package com.brivivo.delivery.place.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin page-load progress bar for the web screens; hides itself at 100.
 */
public class WebProgress extends View {
    private final Paint paint = new Paint();
    private int progress;

    public WebProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF0099FF);
    }

    public void show() {
        // Starts from an empty bar, so the previous page's progress is not shown again.
        progress = 0;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setWebProgress(int newProgress) {
        progress = newProgress;
        // Any value of 100 or more hides the bar.
        setVisibility(newProgress < 100 ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At a width of 1080 and a progress of 40, the bar is 432 px wide.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
