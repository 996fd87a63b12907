/*
 * Subclasses add animators to the shared animatorSet in prepare; reset restores full opacity and
 * zero vertical offset.
 */
package com.brivivo.delivery.place.animator;

import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseViewAnimator {
    protected final AnimatorSet animatorSet = new AnimatorSet();

    protected abstract void prepare(View target);

    public void reset(View target) {
        target.setAlpha(1);
        target.setTranslationY(0);
    }
}
