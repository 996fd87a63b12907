/*
 * Options stay in the composer until playOn. playOn sets any pivot, resets and prepares the view,
 * then applies duration, interpolator and listener before starting. The returned YoYoString keeps
 * the animator and the view, so stop can cancel the set and, if asked, restore the view.
 */
package com.brivivo.delivery.place.animator;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Plays a BaseViewAnimator on a view: YoYo.with(animator).duration(ms)...playOn(view).
 * A pivot of Float.MAX_VALUE keeps the view's centre.
 */
public final class YoYo {

    public static AnimationComposer with(BaseViewAnimator animator) {
        return new AnimationComposer(animator);
    }

    public static final class AnimationComposer {
        private final BaseViewAnimator animator;
        /**
         * Used when duration is never called: 1000 ms.
         */
        private long duration = 1000;
        private float pivotX = Float.MAX_VALUE, pivotY = Float.MAX_VALUE;
        private Interpolator interpolator;
        private Animator.AnimatorListener listener;

        private AnimationComposer(BaseViewAnimator animator) {
            this.animator = animator;
        }

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationComposer pivot(float pivotX, float pivotY) {
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            return this;
        }

        public AnimationComposer interpolate(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public AnimationComposer withListener(Animator.AnimatorListener listener) {
            this.listener = listener;
            return this;
        }

        public YoYoString playOn(View target) {
            if (pivotX != Float.MAX_VALUE) target.setPivotX(pivotX);
            if (pivotY != Float.MAX_VALUE) target.setPivotY(pivotY);
            // Reset runs before prepare, so the set starts from full alpha and zero offset, and
            // prepare reads the current height for the slide distance.
            animator.reset(target);
            animator.prepare(target);
            animator.animatorSet.setDuration(duration);
            // Interpolator and listener are applied only when given; otherwise the set keeps its
            // own default interpolator.
            if (interpolator != null) animator.animatorSet.setInterpolator(interpolator);
            if (listener != null) animator.animatorSet.addListener(listener);
            animator.animatorSet.start();
            return new YoYoString(animator, target);
        }
    }

    public static final class YoYoString {
        private final BaseViewAnimator animator;
        private final View target;

        private YoYoString(BaseViewAnimator animator, View target) {
            this.animator = animator;
            this.target = target;
        }

        public void stop(boolean reset) {
            animator.animatorSet.cancel();
            // With reset false the view stays wherever the cancelled animation left it.
            if (reset) animator.reset(target);
        }
    }
}
