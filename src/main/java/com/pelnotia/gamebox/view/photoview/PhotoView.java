/*
 * Displays an image through two matrices: baseMatrix fits the drawable centred in the view, and
 * zoomMatrix holds the user's zoom and pan on top of it. Pinches and double taps go through
 * zoomBy, and drags post translations directly. Every change ends in apply, which pulls the
 * picture back within bounds and hands the combined matrix to the view. A new drawable or a new
 * view size rebuilds baseMatrix and drops any zoom.
 */
package com.pelnotia.gamebox.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its picture fitted to the view and lets it be zoomed by pinching (1x to
 * 3x) or by a double tap (1x / 2x), and dragged while zoomed. A single tap is a click.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scale type must be MATRIX, or the matrix set in apply would not be used for drawing.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: any zoom above 1x goes back to 1x, otherwise it zooms to 2x
                // around the tap. At 1.5x the factor is 1/1.5; at 1x it is 2.
                zoomBy((getScale() > 1f ? 1f : DOUBLE_TAP_SCALE) / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance scrolled since the last event, so negating them makes
                // the picture follow the finger; apply then keeps it from leaving the edges.
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    /**
     * Returns the zoom above the fitted size, where 1 means fitted. Zooming is always uniform, so
     * the x scale also stands for y.
     */
    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress, its fingers are kept from also counting as a drag or a
        // tap.
        if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
        // While zoomed in, a pager holding this view must not take the drag.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps the zoom to the range 1 to 3 and scales by the ratio actually allowed. At 2.5x a
        // factor of 1.6 would give 4, so the target becomes 3 and the step 1.2.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        apply();
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        // ImageView's constructor can set a drawable before this class's fields exist, so
        // zoomMatrix may still be null. Without a width or an intrinsic width there is nothing to
        // fit yet; a later onSizeChanged or setImageDrawable tries again.
        if (zoomMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) return;
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        baseMatrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoomMatrix.reset();
        apply();
    }

    /**
     * Keeps the zoomed picture covering the view where it is larger, centred where it is smaller.
     */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) return;
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        // The shift is folded into zoomMatrix so that later gestures start from the corrected
        // spot. The product is then rebuilt, because drawMatrix was built before the shift.
        zoomMatrix.postTranslate(fix(rect.left, rect.right, getWidth()), fix(rect.top, rect.bottom, getHeight()));
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    private static float fix(float start, float end, int size) {
        // Take a view 1000 wide. A picture spanning 0..600 fits, so it moves by 200 to sit
        // centred. One spanning 50..1550 leaves a gap on the left, so it moves by -50. One
        // spanning -800..700 leaves a gap on the right, so it moves by 300.
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
