/*
 * Coupon picker shown as a child of SelPayTypeFragment. It loads the coupons for a game and
 * payment amount, lets the user tick one usable coupon or the no-coupon option, and hands the
 * result back to the parent. The selection lives in the adapter's checkedId and selectedCoupon:
 * -99 marks no coupon and -1 marks nothing chosen. finishWithSelection calls the parent's
 * onCouponSelected and removes this fragment through the parent's child fragment manager, so the
 * fragment must be added there.
 */
package com.pelnotia.gamebox.opensdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.ui.coupon.MyCouponAdapter;

import http.HttpCall;

import java.util.List;

public class CouponFragment extends BaseFragment implements View.OnClickListener, BaseListAdapter.OnItemClickListener {

    private CheckedTextView unuseCheckBox;
    private RecyclerView couponList;
    private MyCouponAdapter couponAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.gzhm_uisdk_frag_coupon;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no game or price to query, so it reports an error and closes
        // at once.
        if (getArguments() == null) {
            Toaster.showRes(R.string.tip_data_error);
            finishWithSelection();
            return;
        }
        bindClick(R.id.iv_close, this);
        unuseCheckBox = bindClick(R.id.ctv_unuse, this);
        couponList = findView(R.id.rcv_coupon);
        couponAdapter = new MyCouponAdapter(true);
        couponList.setLayoutManager(new LinearLayoutManager(getContext()));
        couponList.setAdapter(couponAdapter);
        couponAdapter.setOnItemClickListener(this);
        // Restores the parent's current selection, so reopening the picker shows the same coupon
        // or the no-coupon tick.
        couponAdapter.checkedId = getArguments().getInt("selected");
        // -99 表示不使用优惠券
        unuseCheckBox.setChecked(couponAdapter.checkedId == -99);

        // 取消item更新动画
        try {
            ((SimpleItemAnimator) couponList.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            // Reached when the list's animator is missing or is not a SimpleItemAnimator; the list
            // then keeps animating item changes.
            e.printStackTrace();
        }

        // Request 1140 asks for the coupons for this game and pay amount, with the loading box
        // shown while it runs.
        HttpRequest request = newRequest();
        request.setPath("coupon/lists");
        request.setId(1140);
        request.setLoadingView(findView(R.id.box_loading));
        request.putParam("game_id", getArguments().getString("gameId"));
        request.putParam("pay_amount", getArguments().getInt("price"));
        request.execute(this);
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        List<CouponInfo> list = response.getList(CouponInfo.class);
        // An empty or null result swaps the coupon box for the empty view, but the result is still
        // handed to the adapter.
        if (CommonUtils.isEmpty(list)) {
            hideView(R.id.box_coupon);
            showView(R.id.box_empty);
        }
        couponAdapter.setData(list);

        // 添加Footer
        if (couponAdapter.getCount() > 2) {
            View footer = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer_coupon, couponList, false);
            couponAdapter.addFooter(footer);
        }
        couponAdapter.refresh();
    }

    @Override
    public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
        // A failed load shows the same empty view as an empty list.
        hideView(R.id.box_coupon);
        showView(R.id.box_empty);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // 不抵扣
        if (viewId == R.id.ctv_unuse) {
            // Unticking sets checkedId to -1 and does not refresh the list.
            if (unuseCheckBox.isChecked()) {
                unuseCheckBox.setChecked(false);
                couponAdapter.checkedId = -1;
            } else {
                // Ticking clears any chosen coupon and refreshes so a previously checked row is
                // redrawn.
                unuseCheckBox.setChecked(true);
                couponAdapter.checkedId = -99;
                couponAdapter.selectedCoupon = null;
                // 刷新列表
                couponAdapter.refresh();
            }
        }
        // 返回
        else if (viewId == R.id.iv_close) {
            finishWithSelection();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        CouponInfo couponInfo = couponAdapter.getItem(position);
        // Only coupons with status 1 react. Tapping the checked coupon again clears it: with
        // checkedId 7, a tap on coupon 7 gives -1.
        if (couponInfo != null && couponInfo.status == 1) {
            if (couponInfo.id == couponAdapter.checkedId) {
                couponAdapter.checkedId = -1;
                couponAdapter.selectedCoupon = null;
            } else {
                // Picking a coupon unticks no-coupon, so the two choices stay exclusive.
                couponAdapter.selectedCoupon = couponInfo;
                unuseCheckBox.setChecked(false);
                couponAdapter.checkedId = couponInfo.id;
            }

            // 刷新列表
            couponAdapter.refresh();

        }
    }

    /**
     * Reports the adapter's current selection to the parent and removes this fragment. With no
     * parent fragment it does nothing and the fragment stays.
     */
    private void finishWithSelection() {
        SelPayTypeFragment target = (SelPayTypeFragment) getParentFragment();
        if (target != null) {
            target.onCouponSelected(couponAdapter.checkedId, couponAdapter.selectedCoupon);
            FragmentTransaction tx = target.getChildFragmentManager().beginTransaction();
            tx.remove(this);
            tx.commit();
        }
    }

    /**
     * Packs the game id, integer pay amount and current selection into the arguments read in
     * onViewCreated. Passing -99 starts with no-coupon ticked.
     */
    public static CouponFragment newInstance(String gameId, int price, int selected) {
        CouponFragment f = new CouponFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putInt("price", price);
        bundle.putInt("selected", selected);
        f.setArguments(bundle);
        return f;
    }
}
