/*
 * Lists coupon-center coupons of one type page by page, with the type taken from newInstance's
 * argument. SimpleListFragment drives loading: it calls requestPage with the next page number,
 * parseList turns each response into CouponInfo items, and a CouponCenterAdapter binds them.
 * onCreate builds this fragment's own HttpRequest, which the adapter's claimer uses and
 * onDestroyView cancels.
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

public class CouponCenterFragment extends SimpleListFragment<CouponInfo> {

    private int listType;
    private HttpRequest request;

    /**
     * The type is kept in the arguments Bundle so it survives re-creation of the fragment;
     * onCreate reads it back into listType.
     */
    public static CouponCenterFragment newInstance(int type) {
        CouponCenterFragment f = new CouponCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("listType", type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected BaseListAdapter<CouponInfo> createAdapter() {
        // This passes the field request, not the one requestPage receives, so the adapter's
        // CouponClaimer works through the object cancelled below.
        return new CouponCenterAdapter(request);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_coupon;
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, CouponInfo item, int position) {

    }

    @Override
    protected List<CouponInfo> parseList(int requestId, ApiResponse response, HttpCall call) {
        return response.getList(CouponInfo.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels calls made through the fragment's own request, including claims started from the
        // adapter, once the view is gone.
        request.cancelAll();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            listType = getArguments().getInt("listType");
        }
        // A page size of 20 is handed to the base list logic.
        setPageSize(20);

        request = new HttpRequest();
        request.cancelFor(getActivity());
    }

    @Override
    public void setupList(BaseCallback callback) {
        super.setupList(callback);
        callback.setEmptyImage(R.drawable.ic_coupon_empty);
        // Adds 14dp of top padding, converted to pixels, and removes the header view.
        callback.getRecyclerView().setPadding(0, KeyboardUtils.dp2px(14), 0, 0);
        callback.setHeaderView(null);
        // Change animations are turned off so that the rebinds from expand and collapse redraw in
        // place without a cross-fade. The catch lets setup go on if the animator is not a
        // SimpleItemAnimator or is null.
        try {
            ((SimpleItemAnimator) callback.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int requestPage(int nextPage, HttpRequest request) {
        // listType is sent as "type" and nextPage as "page". The value that execute returns is
        // passed back to the base class.
        request.setPath("coupon/coupon_list");
        request.setId(1364);

        request.putParam("type", listType);
        request.putParam("page", nextPage);
        return request.execute(this);
    }
}
