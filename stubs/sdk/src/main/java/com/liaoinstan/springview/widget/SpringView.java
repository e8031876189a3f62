package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.liaoinstan.springview.container.DefaultHeader;

/**
 * Stand-in for the pull-to-refresh container of com.liaoinstan.springview (liaoinstan/SpringView),
 * which is not served. Dragging the content down while it is scrolled to its top pulls it; letting
 * go past the header's height starts a refresh (header shown, OnFreshListener.onRefresh), which
 * onFinishFreshAndLoad ends. callFresh starts one from code.
 */
public class SpringView extends FrameLayout {
    private final int touchSlop;
    private DefaultHeader header;
    private View headerView;
    private OnFreshListener listener;
    private boolean enableHeader = true;
    private boolean refreshing;
    private boolean dragging;
    private boolean pastLimit;
    private float downY;
    private float downX;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableHeader(boolean enableHeader) {
        this.enableHeader = enableHeader;
    }

    /**
     * Takes only a DefaultHeader here, whereas the library accepts any header handler.
     */
    public void setHeader(DefaultHeader header) {
        if (headerView != null) removeView(headerView);
        this.header = header;
        FrameLayout box = new FrameLayout(getContext());
        header.getView(LayoutInflater.from(getContext()), box);
        headerView = box;
        headerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the header as refreshing and asks the listener to refresh.
     */
    public void callFresh() {
        if (refreshing) return;
        refreshing = true;
        if (header != null) {
            headerView.setVisibility(VISIBLE);
            header.onStartAnim();
            moveContent(headerHeight());
        }
        if (listener != null) listener.onRefresh();
    }

    /**
     * Ends a refresh or load: the header hides and the content springs back.
     */
    public void onFinishFreshAndLoad() {
        refreshing = false;
        if (header != null) {
            header.onFinishAnim();
            headerView.setVisibility(GONE);
        }
        // The content jumps back at once; the library animates it back.
        moveContent(0);
    }

    private int headerHeight() {
        if (headerView.getHeight() == 0) headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return Math.max(headerView.getHeight(), headerView.getMeasuredHeight());
    }

    private void moveContent(float dy) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) child.setTranslationY(dy);
        }
    }

    private boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) return true;
        if (!(view instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) view;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child == headerView || child.getVisibility() != VISIBLE) continue;
            float cx = x + view.getScrollX() - child.getLeft();
            float cy = y + view.getScrollY() - child.getTop();
            if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight() && canScrollUp(child, cx, cy))
                return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableHeader || header == null || refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && dy > Math.abs(ev.getX() - downX) && !canScrollUp(this, downX, downY)) {
                    dragging = true;
                    pastLimit = false;
                    headerView.setVisibility(VISIBLE);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return super.onTouchEvent(ev);
        float pull = Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveContent(pull);
                boolean past = pull >= headerHeight();
                if (past != pastLimit) {
                    pastLimit = past;
                    header.onLimitDes(headerView, !past);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (pastLimit && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    callFresh();
                } else {
                    headerView.setVisibility(GONE);
                    moveContent(0);
                }
                break;
        }
        return true;
    }

    public interface OnFreshListener {
        void onRefresh();

        /**
         * Never called: this stub has no footer or pull-up loading, which the library's SpringView
         * offers.
         */
        void onLoadmore();
    }
}
