/*
 * A LinearLayoutManager that can stop momentum scrolling on demand. While scrolling is disabled,
 * vertical scroll steps are refused only when the attached RecyclerView is settling. Scrolls in
 * any other state still go through.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ControlScrollLayoutManager extends LinearLayoutManager {

    /**
     * When this is null, the settling check never applies and scrolling is never blocked.
     */
    private RecyclerView recyclerView;
    private boolean scrollEnabled = true;

    public ControlScrollLayoutManager(Context context, RecyclerView recyclerView) {
        // Defaults to a vertical, non-reversed layout.
        this(context, VERTICAL, false, recyclerView);
    }

    public ControlScrollLayoutManager(Context context, int orientation, boolean reverseLayout, RecyclerView recyclerView) {
        super(context, orientation, reverseLayout);
        this.recyclerView = recyclerView;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // 禁止滚动时, 若列表正处于惯性滑动状态则不再滚动
        if (!scrollEnabled && null != recyclerView && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
            // Returning 0 reports that no distance was consumed, so the list does not move for
            // this step.
            return 0;
        }
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
