/*
 * Before FrameLayout measures, one measure spec is replaced by an EXACTLY spec computed from the
 * other; with a ratio of 0 or less the layout measures as a plain FrameLayout.
 */
package com.pelnotia.gamebox.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout of a fixed aspect ratio (height / width): the fixed side is measured as usual and
 * the other follows it.
 */
public class RectLayout extends FrameLayout {

    public static final int FIXED_WIDTH = 0;
    public static final int FIXED_HEIGHT = 1;

    /**
     * FIXED_WIDTH by default; any value other than FIXED_WIDTH acts as FIXED_HEIGHT.
     */
    private int fixedSide = FIXED_WIDTH;
    /**
     * Starts at 0, so the ratio has no effect until setRatio sets a positive value.
     */
    private float ratio;

    public RectLayout(Context context) {
        super(context);
    }

    public RectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFixedSide(int fixedSide) {
        this.fixedSide = fixedSide;
        requestLayout();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            if (fixedSide == FIXED_WIDTH) {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                // Width 300 with ratio 0.5 gives height 150; the cast truncates, so width 301 also
                // gives 150.
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (width * ratio), View.MeasureSpec.EXACTLY);
            } else {
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                // Height 200 with ratio 0.5 gives width 400.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (height / ratio), View.MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
