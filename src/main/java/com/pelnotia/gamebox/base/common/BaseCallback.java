/*
 * Works one list block: the caller hands it the layout root, a layout manager, an adapter and
 * listeners, then reports each load through showLoading, showContent, showEmpty, showError and
 * setHasMore. Exactly one of the list, empty, error and loading views is visible at a time.
 * Load-more is asked for when the list's end is in view, both on downward scrolls and after the
 * layout that follows a new page; the optional footer marks the last page.
 */
package com.pelnotia.gamebox.base.common;

import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;

/**
 * Drives the list block of layout simple_recycleview: the list with pull-to-refresh and load-more,
 * and the loading, empty and error views.
 */
public class BaseCallback {
    private final View root;
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final View emptyView;
    private final ImageView emptyImage;
    private final TextView emptyText;
    private final View errorView;
    private final View loadingView;
    private final Drawable defaultEmptyImage;
    private final CharSequence defaultEmptyText;

    private BaseListAdapter adapter;
    private View headerView;
    private int footerLayout;
    private View footerView;
    private boolean footerEnabled;
    private boolean loadMoreEnabled = true;
    private boolean hasMore;
    private boolean showEmpty = true;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Set when a page arrives; the next layout then checks whether the list already shows its end.
     */
    private boolean checkPending;

    public BaseCallback(View root) {
        this.root = root;
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.simple_rcv_refresh);
        recyclerView = (RecyclerView) root.findViewById(R.id.simple_rcv_list);
        emptyView = root.findViewById(R.id.simple_rcv_empty);
        emptyImage = (ImageView) root.findViewById(R.id.simple_rcv_empty_image);
        emptyText = (TextView) root.findViewById(R.id.simple_rcv_empty_text);
        errorView = root.findViewById(R.id.simple_rcv_error);
        loadingView = root.findViewById(R.id.simple_rcv_loading);
        // Read before any setter runs, so these hold the layout's own image and text for reset.
        defaultEmptyImage = emptyImage.getDrawable();
        defaultEmptyText = emptyText.getText();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no refresh listener the spinner stops at once, so a pull never leaves it
                // running.
                if (onRefreshListener != null) onRefreshListener.onRefresh();
                else refreshLayout.setRefreshing(false);
            }
        });
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once per page: setHasMore sets the flag and this clears it before checking,
                // so later layouts do not ask again.
                if (!checkPending) return;
                checkPending = false;
                checkLoadMore();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Upward scrolls are ignored; a scroll of 0, as reported after a layout change,
                // still checks.
                if (dy >= 0) checkLoadMore();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
        // A header set before the adapter is carried over here.
        adapter.setHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        updateFooter();
    }

    public void setHeaderView(View view) {
        headerView = view;
        if (adapter != null) adapter.setHeaderView(view);
    }

    /**
     * The footer shown after the last page, while the footer is enabled.
     */
    public void setFooterLayout(int layoutId) {
        // The old footer is taken out before its view is dropped, so the next updateFooter
        // inflates the new layout.
        if (footerView != null && adapter != null) adapter.removeFooter(footerView);
        footerLayout = layoutId;
        footerView = null;
        updateFooter();
    }

    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
        updateFooter();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        updateFooter();
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * Shows the refresh indicator and asks the refresh listener to reload.
     */
    public void refresh() {
        refreshLayout.setRefreshing(true);
        if (onRefreshListener != null) onRefreshListener.onRefresh();
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * Whether another page can be loaded. While there is, reaching the end of the list asks the
     * load-more listener for it; the check also runs after the next layout, for a list shorter
     * than the screen.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // When there is more, the next layout runs a check; requestLayout makes that layout happen
        // even when the new page changed nothing on screen, as with a short list that still fits.
        checkPending = hasMore;
        updateFooter();
        recyclerView.requestLayout();
    }

    private void checkLoadMore() {
        if (loadMoreEnabled && hasMore && onLoadMoreListener != null && adapter != null
                && adapter.getCount() > 0 && !recyclerView.canScrollVertically(1)) {
            onLoadMoreListener.onLoadMore();
        }
    }

    private void updateFooter() {
        if (adapter == null) return;
        // The footer shows only at the end of the data: hasMore true with load-more enabled hides
        // it, hasMore false shows it once the list has items, and an empty list never shows it.
        boolean show = footerEnabled && footerLayout != 0 && adapter.getCount() > 0
                && !(hasMore && loadMoreEnabled);
        if (show && footerView == null) {
            // Inflated once and reused until setFooterLayout drops it.
            footerView = LayoutInflater.from(root.getContext()).inflate(footerLayout, recyclerView, false);
        }
        if (footerView == null) return;
        if (show) adapter.addFooter(footerView);
        else adapter.removeFooter(footerView);
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public void setEmptyImage(int drawableId) {
        emptyImage.setImageResource(drawableId);
    }

    public void setEmptyText(int stringId) {
        emptyText.setText(stringId);
    }

    /**
     * Puts the empty view's image and text back to those of the layout.
     */
    public void reset() {
        emptyImage.setImageDrawable(defaultEmptyImage);
        emptyText.setText(defaultEmptyText);
    }

    public void setOnEmptyClickListener(View.OnClickListener listener) {
        emptyView.setOnClickListener(listener);
    }

    public void setOnErrorClickListener(View.OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(refreshLayout);
    }

    /**
     * With a header the list stays shown, so the header remains usable.
     */
    public void showEmpty() {
        // Refreshes the footer first, so an adapter that has run empty loses it.
        updateFooter();
        // setShowEmpty(false) keeps the list shown as well, just as a header does.
        show(showEmpty && headerView == null ? emptyView : refreshLayout);
    }

    public void showError() {
        // Stops a pull-to-refresh spinner that would otherwise keep running behind the error view.
        refreshLayout.setRefreshing(false);
        show(errorView);
    }

    private void show(View view) {
        refreshLayout.setVisibility(view == refreshLayout ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(view == emptyView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(view == errorView ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(view == loadingView ? View.VISIBLE : View.GONE);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
