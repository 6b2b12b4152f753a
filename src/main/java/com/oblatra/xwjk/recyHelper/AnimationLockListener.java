/*
 * Sets the adapter's package-private animationsLocked flag to true when an animator it listens to
 * ends, including after a cancel.
 */
package com.oblatra.xwjk.recyHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationLockListener extends AnimatorListenerAdapter {
    final RecyclerAdapter adapter;

    AnimationLockListener(final RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        adapter.animationsLocked = true;
    }
}
