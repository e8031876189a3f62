/*
 * Loads the user's coupons of one status page by page, sending listType from newInstance's
 * argument as "coupon_status". SimpleListFragment calls requestPage for each next page with a
 * request it supplies, parseList maps the response to CouponInfo items, and a non-selectable
 * MyCouponAdapter binds them. Unlike the coupon-center fragment, it creates no HttpRequest of its
 * own.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.os.Bundle;
import android.support.v7.widget.SimpleItemAnimator;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.BaseCallback;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.bean.CouponInfo;
import http.HttpCall;

import java.util.List;

public class MyCouponListFragment extends SimpleListFragment<CouponInfo> {

    private int listType;

    public static MyCouponListFragment newInstance(int type) {
        MyCouponListFragment f = new MyCouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("listType", type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected BaseListAdapter<CouponInfo> createAdapter() {
        // Non-selectable mode: use buttons and status stamps, no checkboxes.
        return new MyCouponAdapter(false);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_mycoupon;
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, CouponInfo item, int position) {

    }

    @Override
    protected List<CouponInfo> parseList(int requestId, ApiResponse response, HttpCall call) {
        return response.getList(CouponInfo.class);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            listType = getArguments().getInt("listType");
        }
        setPageSize(20);
    }

    @Override
    public void setupList(BaseCallback callback) {
        super.setupList(callback);
        callback.setEmptyImage(R.drawable.ic_coupon_empty);
        // Only the unused tab (type 1) gets its own empty text. All tabs share the empty image.
        if (listType == 1) {
            callback.setEmptyText(R.string.tip_coupon_empty);
        }
        callback.getRecyclerView().setPadding(0, KeyboardUtils.dp2px(14), 0, 0);
        // Turns off change animations so that expand and collapse redraw rows in place. The catch
        // covers an animator of another type or a null one.
        try {
            ((SimpleItemAnimator) callback.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int requestPage(int nextPage, HttpRequest request) {
        request.setPath("coupon/coupon_status");
        request.setId(1363);

        // Requests go to the status endpoint with id 1363, not the coupon-center list endpoint.
        request.putParam("coupon_status", listType);
        request.putParam("page", nextPage);
        return request.execute(this);
    }
}
