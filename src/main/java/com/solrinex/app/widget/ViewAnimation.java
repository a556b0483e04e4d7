/*
 * Holds one static helper that fades a view to alpha 0 over 200 ms through its
 * ViewPropertyAnimator and sets it to GONE when the fade ends.
 */
package com.solrinex.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public abstract class ViewAnimation {

    /**
     * Fades the view to transparent, then hides it (GONE).
     */
    public static void fadeOut(final View v) {
        v.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
                // The view's animator keeps its listener for later animate() calls, so the
                // listener is cleared here; otherwise the next animation on this view would hide
                // it again.
                v.animate().setListener(null);
            }
        });
    }
}
