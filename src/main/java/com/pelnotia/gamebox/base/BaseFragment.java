/*
 * Base for the app's fragments: the subclass names a layout, which becomes the fragment's view,
 * and gets view shortcuts plus requests that are cancelled, along with its EventBus registration,
 * when the fragment is destroyed. The page hooks are empty here except onSelected, which reloads
 * the data through loadData. Loading and status bar helpers act on the host activity or on a given
 * view.
 */
package com.pelnotia.gamebox.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.util.AccountUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import http.HttpCall;

public abstract class BaseFragment extends Fragment implements HttpRequest.HttpCallback {

    private final List<HttpRequest> requests = new ArrayList<>();

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only for its layout params; the fragment manager attaches the
        // returned view itself, so attaching here as well would add it twice.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        // Cancels every request made through newRequest, then empties the list.
        for (HttpRequest request : requests) {
            request.cancelAll();
        }
        requests.clear();
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    /**
     * Loads the page's data; runs each time the page's tab is selected.
     */
    public void loadData() {
    }

    public void onSelected() {
        // Each selection loads again; a page that should load only once must guard inside
        // loadData.
        loadData();
    }

    public void onUnselected() {
    }

    public void onPageShow() {
    }

    public void onPageHide() {
    }

    /**
     * @return true when the fragment took the back press
     */
    public boolean onBackPressed() {
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View root = getView();
        // Null before onCreateView or after the view is destroyed; bindClick, showView and
        // hideView then do nothing.
        return root == null ? null : (T) root.findViewById(id);
    }

    public <T extends View> T bindClick(int id, View.OnClickListener listener) {
        T view = findView(id);
        if (view != null) view.setOnClickListener(listener);
        return view;
    }

    public <T extends View> T setText(int id, Object value) {
        T view = findView(id);
        CommonUtils.setViewValue(view, value);
        return view;
    }

    public void showView(int id) {
        View view = findView(id);
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public void hideView(int id) {
        View view = findView(id);
        if (view != null) view.setVisibility(View.GONE);
    }

    public void showLoading(boolean show) {
        Activity activity = getActivity();
        // Only a BaseActivity host has the loading cover; under any other host, or while detached
        // and getActivity returns null, the call does nothing.
        if (activity instanceof BaseActivity) ((BaseActivity) activity).showLoading(show);
    }

    /**
     * Gives the view standing for the status bar the status bar's height as top padding.
     */
    public void setStatusBarPadding(View statusBarView) {
        if (statusBarView == null) return;
        // Only the top padding changes; the other three are kept.
        statusBarView.setPadding(statusBarView.getPaddingLeft(), KeyboardUtils.getStatusBarHeight(),
                statusBarView.getPaddingRight(), statusBarView.getPaddingBottom());
    }

    public HttpRequest newRequest() {
        HttpRequest request = HttpRequest.create();
        requests.add(request);
        return request;
    }

    public Object getRequestTag() {
        return getClass().getName();
    }

    public Map<String, Object> commonParams() {
        return AccountUtils.getCommonParams();
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
    }

    @Override
    public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
        if (!isAdded()) return;
        response.showError();
    }
}
