/*
 * An ImageView that passes its URL to ImageLoader and can clip its drawing to a rounded rectangle.
 * setCornerRadius turns dp into pixels and stores eight radii, and onDraw rebuilds the clip path
 * from the current size on every draw before the image is painted.
 */
package com.pelnotia.gamebox.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnotia.gamebox.base.util.ImageLoader;

/**
 * An ImageView that loads its image from a URL.
 */
public class VImageView extends ImageView {

    private final Path clipPath = new Path();
    /**
     * Eight pixel values, an x and y pair for each corner, in the order Path.addRoundRect expects;
     * null means no clipping.
     */
    private float[] radii;

    public VImageView(Context context) {
        super(context);
    }

    public VImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void load(String url) {
        ImageLoader.load(this, url);
    }

    /**
     * Rounds the image's corners; radii in dp, clockwise from the top left.
     */
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float d = getResources().getDisplayMetrics().density;
        // Each corner gets equal x and y radii, e.g. 8 dp at density 2.0 becomes 16 px for both.
        radii = new float[]{topLeft * d, topLeft * d, topRight * d, topRight * d,
                bottomRight * d, bottomRight * d, bottomLeft * d, bottomLeft * d};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radii != null) {
            clipPath.reset();
            // Built from getWidth and getHeight at draw time so a resize is followed; the clip has
            // to be set before super.onDraw paints.
            clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
