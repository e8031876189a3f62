/*
 * Wires a BaseCallback-managed RecyclerView to a BaseListAdapter whose layout, binding and view
 * types come from the abstract methods, then pages data in through requestPage. Every page request
 * goes through sendPageRequest, which cancels the previous one and records its id and page number;
 * onSuccess and onFailure act only on the answer whose id matches and pass the rest to the base
 * fragment. Page 1 replaces the items, later pages append, and the state view follows the item
 * count.
 */
package com.pelnotia.gamebox.base.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import http.HttpCall;

/**
 * A list fragment that loads its items page by page: page 1 on start and on refresh, the next page
 * when the list is scrolled to its end. An empty page ends the list.
 */
public abstract class SimpleListFragment<T> extends BaseFragment implements BaseListAdapter.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, BaseCallback.OnLoadMoreListener {
    public static final int PAGE_SIZE = 20;
    /**
     * Shared by all instances, so each fragment starts with a distinct request id, 0x10001 for the
     * first, until requestPage supplies one.
     */
    private static int lastListRequestId = 0x10000;

    protected BaseListAdapter<T> adapter;
    protected BaseCallback listCallback;
    protected RecyclerView list;
    /**
     * The page last loaded, 1 for the first.
     */
    protected int page;
    /**
     * Id of the list's page request; requestPage's return value replaces it.
     */
    protected int requestId = ++lastListRequestId;
    protected int defaultPageSize = PAGE_SIZE;
    /**
     * The page being requested, 0 when none.
     */
    private int loadingPage;
    /**
     * False until a page answers with items, so onLoadMore does nothing before the first
     * successful load.
     */
    private boolean hasMore;
    /**
     * The request of the page being loaded; the next page request drops it, so a refresh never takes its answer.
     */
    private HttpRequest pageRequest;

    protected abstract int getItemLayout(int viewType);

    protected abstract void bindItem(BaseListAdapter.ViewHolder holder, T item, int position);

    protected abstract List<T> parseList(int requestId, ApiResponse response, HttpCall call);

    /**
     * Sends the request for a page (1 for the first) and returns its id.
     */
    protected abstract int requestPage(int page, HttpRequest request);

    protected int getItemViewType(T item) {
        return 0;
    }

    protected boolean isLoadMoreEnabled(int requestId) {
        return true;
    }

    protected boolean isItemClickable(int viewType) {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_recycleview;
    }

    protected BaseListAdapter<T> createAdapter() {
        return new BaseListAdapter<T>() {
            @Override
            public int getItemLayoutId(int viewType) {
                return getItemLayout(viewType);
            }

            @Override
            public void bindItem(ViewHolder holder, T item, int position) {
                SimpleListFragment.this.bindItem(holder, item, position);
            }

            @Override
            protected int getViewType(int position) {
                // Maps the data position to its item, so view types are chosen per item.
                return SimpleListFragment.this.getItemViewType(getItem(position));
            }
        };
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    protected View createHeaderView(ViewGroup parent) {
        return null;
    }

    /**
     * Called once the list is set up, before the first page is requested.
     */
    public void setupList(BaseCallback callback) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View root = view.findViewById(R.id.simple_rcv_root);
        // Falls back to the whole view when the layout has no simple_rcv_root.
        listCallback = new BaseCallback(root != null ? root : view);
        list = listCallback.getRecyclerView();
        listCallback.setLayoutManager(createLayoutManager());
        adapter = createAdapter();
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Rows whose view type isItemClickable rejects never reach onItemClick.
                if (isItemClickable(getItemViewType(adapter.getItem(position)))) {
                    SimpleListFragment.this.onItemClick(v, position);
                }
            }
        });
        listCallback.setHeaderView(createHeaderView(list));
        listCallback.setAdapter(adapter);
        listCallback.setOnRefreshListener(this);
        listCallback.setOnLoadMoreListener(this);
        listCallback.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listCallback.showLoading();
                // loadData() is a reload, so it does not call showLoading again; the line above
                // already did.
                loadData();
            }
        });
        // Runs after the adapter and listeners are attached and before the first request, so
        // subclasses can adjust the list before page 1 arrives.
        setupList(listCallback);
        loadData(false);
    }

    @Override
    public void onItemClick(View v, int position) {
    }

    /**
     * Requests page 1; a first load (isReload false) shows the loading view meanwhile.
     */
    public void loadData(boolean isReload) {
        if (listCallback == null) return;
        if (!isReload) listCallback.showLoading();
        sendPageRequest(1);
    }

    @Override
    public void loadData() {
        loadData(true);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Shows the refresh indicator and reloads the list from page 1.
     */
    public void refresh() {
        if (listCallback != null) listCallback.refresh();
    }

    @Override
    public void onLoadMore() {
        // One page at a time: reaching the end while a page is loading, or after an empty page, is
        // ignored.
        if (loadingPage == 0 && hasMore) sendPageRequest(page + 1);
    }

    private void sendPageRequest(int nextPage) {
        // Example: page 2 is loading and the user refreshes; its request is cancelled, requestId
        // and loadingPage move to page 1, and any late page-2 answer fails the id check in
        // onSuccess.
        if (pageRequest != null) pageRequest.cancelAll();
        pageRequest = newRequest();
        int id = requestPage(nextPage, pageRequest);
        // A non-positive id means nothing was sent, so the previous id and page state are kept.
        if (id > 0) {
            requestId = id;
            loadingPage = nextPage;
        }
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void setPageSize(int size) {
        defaultPageSize = size;
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        // Answers to the subclass's other requests, and stale page answers, go to the base
        // fragment instead.
        if (id != requestId || loadingPage == 0) {
            super.onSuccess(id, response, call);
            return;
        }
        // page advances only on success, so a failed page 3 is asked for again as page 3 on the
        // next scroll.
        page = loadingPage;
        loadingPage = 0;
        if (listCallback == null) return;
        List<T> items = parseList(id, response, call);
        // A null list counts as an empty page.
        if (items == null) items = new ArrayList<>();
        if (page == 1) {
            adapter.setData(items);
        } else {
            adapter.addAll(items);
        }
        // Page size is not checked: only an empty page, or isLoadMoreEnabled returning false,
        // stops further loading.
        hasMore = isLoadMoreEnabled(id) && !items.isEmpty();
        listCallback.setRefreshing(false);
        if (adapter.getCount() == 0) {
            listCallback.showEmpty();
        } else {
            listCallback.showContent();
        }
        listCallback.setHasMore(hasMore);
    }

    @Override
    public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
        if (id != requestId || loadingPage == 0) {
            super.onFailure(id, response, call, e);
            return;
        }
        loadingPage = 0;
        if (listCallback == null) return;
        listCallback.setRefreshing(false);
        // The error view, whose click reloads page 1, replaces the list only when nothing is
        // shown; otherwise the items stay and the base fragment handles the failure.
        if (adapter.getCount() == 0) {
            listCallback.showError();
        } else {
            super.onFailure(id, response, call, e);
        }
    }
}
