package ru.noties.scrollable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ru.noties:scrollable's ScrollableLayout (library not served). Children are measured
 * as in a FrameLayout and laid out one under the other; the layout itself scrolls from 0 to the
 * max scroll y (the header) before the content below takes the drag.
 */
public class ScrollableLayout extends FrameLayout {

    private final List<OnScrollChangedListener> listeners = new ArrayList<>();
    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private int maxScrollY;
    private boolean selfUpdateScroll;
    private final int touchSlop;
    private float lastY;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        canScrollVerticallyDelegate = delegate;
    }

    public void setMaxScrollY(int maxY) {
        maxScrollY = maxY;
    }

    public int getMaxScrollY() {
        return maxScrollY;
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * While true the layout leaves touches to its children and does not scroll by itself.
     */
    public void setSelfUpdateScroll(boolean value) {
        selfUpdateScroll = value;
    }

    /**
     * An animator (not started) that scrolls from the current y to scrollY.
     */
    public ValueAnimator animateScroll(final int scrollY) {
        final int startY = getScrollY();
        final int diff = scrollY - startY;
        ValueAnimator animator = ValueAnimator.ofFloat(0F, 1F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, startY + (int) (diff * animation.getAnimatedFraction() + .5F));
            }
        });
        return animator;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, maxScrollY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        super.onScrollChanged(l, t, oldL, oldT);
        if (t == oldT) return;
        for (OnScrollChangedListener listener : new ArrayList<>(listeners)) {
            listener.onScrollChanged(t, oldT, maxScrollY);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childTop = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, childTop, right - left, childTop + child.getMeasuredHeight());
            childTop += child.getMeasuredHeight();
        }
    }

    /**
     * A drag up moves the layout until the header is gone; a drag down moves it back once the
     * content can no longer scroll up.
     */
    private boolean takesDrag(float dy) {
        if (dy < 0) return getScrollY() < maxScrollY;
        return getScrollY() > 0 && (canScrollVerticallyDelegate == null || !canScrollVerticallyDelegate.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (selfUpdateScroll) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (Math.abs(dy) > touchSlop && takesDrag(dy)) {
                    dragging = true;
                    lastY = event.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selfUpdateScroll) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(0, (int) (lastY - event.getY()));
                lastY = event.getY();
                return true;
            default:
                // Letting go just ends the drag: there is no fling, which the library's layout
                // carries on with.
                dragging = false;
                return true;
        }
    }
}
