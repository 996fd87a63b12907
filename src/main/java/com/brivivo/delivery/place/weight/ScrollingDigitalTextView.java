/*
 * Animates a number's text from an old value to a new one over 600 ms, showing two decimals while
 * it runs and the caller's exact string at the end.
 */
package com.brivivo.delivery.place.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Shows an amount ("0.00") that rolls from the previous value to the new one.
 */
public class ScrollingDigitalTextView extends TextView {
    private ValueAnimator animator;

    public ScrollingDigitalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberString(String from, final String to) {
        // Cancelling an earlier run also fires its end listener, which briefly sets that run's
        // target text before the new run starts.
        if (animator != null) animator.cancel();
        float start, end;
        try {
            start = Float.parseFloat(from);
            end = Float.parseFloat(to);
        } catch (Exception e) {
            // If either value is not a number, the target string is shown as it is, with no
            // animation.
            setText(to);
            return;
        }
        // The pattern gives two decimals while the value moves: 3.456 shows as "3.46".
        final DecimalFormat format = new DecimalFormat("0.00");
        animator = ValueAnimator.ofFloat(start, end).setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(format.format(animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The final text is the caller's string, not the formatted one, so "12.5" stays
                // "12.5" and is not shown as "12.50".
                setText(to);
            }
        });
        animator.start();
    }
}
