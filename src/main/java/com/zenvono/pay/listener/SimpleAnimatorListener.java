/*
 * Subclasses still have to implement onAnimationStart and onAnimationEnd, which this abstract
 * class leaves unimplemented from Animator.AnimatorListener.
 */
package com.zenvono.pay.listener;

import android.animation.Animator;

/**
 * An {@link Animator.AnimatorListener} for callers that only need start and end: cancel and
 * repeat do nothing.
 */
public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
