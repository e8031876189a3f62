package com.pelnotia.gamebox.base.anim;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener for those who only want the end.
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
}
