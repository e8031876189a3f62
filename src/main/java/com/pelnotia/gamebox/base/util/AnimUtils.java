/*
 * Shows or hides a view with an animation loaded through ResUtils: showing sets VISIBLE before the
 * animation starts, and hiding sets GONE only when it ends.
 */
package com.pelnotia.gamebox.base.util;

import android.view.View;
import android.view.animation.Animation;

public class AnimUtils {

    public static void showWithAnim(View view, int animRes) {
        // -1 keeps the duration set in the animation resource.
        showWithAnim(view, animRes, -1);
    }

    /**
     * Makes the view visible and plays the animation; a negative duration keeps the animation's
     * own.
     */
    public static void showWithAnim(View view, int animRes, long duration) {
        // Made visible first, because a view that is not visible is not drawn while it animates.
        view.setVisibility(View.VISIBLE);
        Animation animation = ResUtils.loadAnimation(animRes);
        if (duration >= 0) animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public static void hideWithAnim(View view, int animRes) {
        hideWithAnim(view, animRes, -1, null);
    }

    /**
     * Plays the animation, then hides the view (GONE) and tells the listener, if any.
     */
    public static void hideWithAnim(final View view, int animRes, long duration, final Animation.AnimationListener listener) {
        Animation animation = ResUtils.loadAnimation(animRes);
        if (duration >= 0) animation.setDuration(duration);
        // Wrapping the caller's listener keeps the GONE step in onAnimationEnd and still forwards
        // all three callbacks.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (listener != null) listener.onAnimationStart(a);
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // GONE is set before the caller's onAnimationEnd runs, so that listener already
                // sees the view hidden.
                view.setVisibility(View.GONE);
                if (listener != null) listener.onAnimationEnd(a);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
                if (listener != null) listener.onAnimationRepeat(a);
            }
        });
        view.startAnimation(animation);
    }
}
