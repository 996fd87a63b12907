/*
 * Fades a view in while it slides down from one view-height above; before layout, height 0 leaves
 * only the fade.
 */
package com.brivivo.delivery.place.animator;

import android.animation.ObjectAnimator;
import android.view.View;

public class FadeInDownAnimator extends BaseViewAnimator {
    @Override
    protected void prepare(View target) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(target, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, -target.getHeight(), 0));
    }
}
