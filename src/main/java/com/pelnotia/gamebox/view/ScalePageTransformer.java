/*
 * Scales each ViewPager page by its distance from the centre, and stops shrinking once a page is
 * one page width away.
 */
package com.pelnotia.gamebox.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks the side pages of a ViewPager: the centred page is full size, a page one width away is
 * minScale, in between it scales linearly.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    private final float minScale;

    public ScalePageTransformer(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        // This is a linear blend from 1 down to minScale. With minScale 0.8 and position -0.5, the
        // offset is 0.5 and the scale is 0.9; position 2 is clamped to offset 1, which gives 0.8.
        float scale = 1f - (1f - minScale) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
