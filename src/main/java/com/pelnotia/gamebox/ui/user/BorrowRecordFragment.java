/*
 * Base list of borrow and redeem records that renders each record into a fixed row layout.
 * Subclasses supply only the paged request and the parsing. requestPage records the page number
 * and delegates to buildRequest, and parseList delegates to parseRecords. Answers to the list
 * request are routed through onDataLoaded so a subclass can step in. setupList must run first,
 * since it creates listLayout around the list callback.
 */
package com.pelnotia.gamebox.ui.user;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseCallback;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.BorrowRecordInfo;

import java.util.List;

import http.HttpCall;

/**
 * A list of borrow and redeem records. Subclasses send the page request and pick the records out
 * of its answer.
 */
public abstract class BorrowRecordFragment extends SimpleListFragment<BorrowRecordInfo> {
    /**
     * Null until setupList runs.
     */
    protected ListLayout listLayout;
    /**
     * The page being loaded, 1 for the first.
     */
    protected int currentPage;

    /**
     * Fills the request for the given page and returns its id, which is returned unchanged from
     * requestPage.
     */
    protected abstract int buildRequest(int page, HttpRequest request);

    protected abstract List<BorrowRecordInfo> parseRecords(int requestId, ApiResponse response, HttpCall call);

    /**
     * Subclasses return false to turn off loading more; the value goes straight into
     * isLoadMoreEnabled whatever the request id.
     */
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_borrow_record;
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, BorrowRecordInfo item, int position) {
        holder.setText(R.id.tv_title, item.title);
        holder.setText(R.id.tv_desc, item.desc);
        holder.setText(R.id.tv_created_at, item.created_at);
        holder.setText(R.id.tv_loan_amount, item.loan_amount);
        holder.setText(R.id.tv_redeem_amount, item.redeem_amount);
    }

    @Override
    public void setupList(BaseCallback callback) {
        super.setupList(callback);
        listLayout = new ListLayout(callback);
    }

    @Override
    protected int requestPage(int page, HttpRequest request) {
        // Stored before the request is built, so currentPage already names the page in flight when
        // the answer arrives.
        currentPage = page;
        return buildRequest(page, request);
    }

    @Override
    protected List<BorrowRecordInfo> parseList(int requestId, ApiResponse response, HttpCall call) {
        return parseRecords(requestId, response, call);
    }

    @Override
    protected boolean isLoadMoreEnabled(int requestId) {
        return isPagingEnabled();
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        // Only the list request goes through onDataLoaded; answers to any other request id go
        // straight to the superclass handling.
        if (id == requestId) {
            onDataLoaded(id, response, call);
        } else {
            super.onSuccess(id, response, call);
        }
    }

    /**
     * A page of the list arrived; fills the list with its records.
     */
    public void onDataLoaded(int requestId, ApiResponse response, HttpCall call) {
        // Calls super.onSuccess rather than this class's onSuccess, which would route back here
        // and recurse.
        super.onSuccess(requestId, response, call);
    }

    @Override
    public void onRefresh() {
        // Pull to refresh and refresh() both end in reloadData, so overriding reloadData changes
        // both.
        reloadData();
    }

    /**
     * Loads the list again from page 1, with the loading view.
     */
    protected void reloadData() {
        loadData(false);
    }

    /**
     * Reloads the list; showRefreshing also shows the refresh indicator.
     */
    public void refresh(boolean showRefreshing) {
        // The null check covers calls made before setupList has supplied the callback.
        if (showRefreshing && listCallback != null) listCallback.setRefreshing(true);
        reloadData();
    }

    /**
     * Hides the loading view and the refresh indicator.
     */
    public void stopLoading() {
        if (listCallback == null) return;
        listCallback.setRefreshing(false);
        // Chooses the empty view when the adapter holds no items, otherwise the content view.
        if (adapter.getCount() == 0) {
            listCallback.showEmpty();
        } else {
            listCallback.showContent();
        }
    }

    /**
     * The list's pull modes, as flags: 1 pull to refresh, 2 load more at the end; 0 neither.
     */
    public static class ListLayout {
        private final BaseCallback callback;

        ListLayout(BaseCallback callback) {
            this.callback = callback;
        }

        /**
         * Tests each bit on its own. For example, 3 turns on both pulls, 2 only load more, and 0
         * turns both off.
         */
        public void setMode(int mode) {
            callback.setRefreshEnabled((mode & 1) != 0);
            callback.setLoadMoreEnabled((mode & 2) != 0);
        }
    }
}
