/*
 * Fades a view out while it slides down by its own height; before layout, height 0 leaves only the
 * fade.
 */
package com.brivivo.delivery.place.animator;

import android.animation.ObjectAnimator;
import android.view.View;

public class FadeOutDownAnimator extends BaseViewAnimator {
    @Override
    protected void prepare(View target) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(target, View.ALPHA, 1, 0),
                ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0, target.getHeight()));
    }
}
