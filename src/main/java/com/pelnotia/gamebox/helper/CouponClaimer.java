/*
 * Sends one claim for a coupon on the HttpRequest it was given. On success it copies the server's
 * coupon state into the same object and redraws its row. A failure only shows the response's error
 * and leaves the row as it was.
 */
package com.pelnotia.gamebox.helper;

import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.user.UserManager;

import http.HttpCall;

/**
 * Claims a coupon for the user (coupon/receive_coupon) and updates its row from the server's answer. A coupon that
 * costs coins changes the balance, so the user info is reloaded then.
 */
public class CouponClaimer {
    private final HttpRequest request;

    public CouponClaimer(HttpRequest request) {
        this.request = request;
    }

    public void claim(final BaseListAdapter<CouponInfo> adapter, final int position, final CouponInfo coupon) {
        // A null coupon sends nothing and changes nothing.
        if (coupon == null) return;
        request.setPath("coupon/receive_coupon");
        request.setId(1365);
        request.putParam("coupon_id", coupon.id);
        request.execute(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(int id, ApiResponse response, HttpCall call) {
                // The coupon object in the list is updated in place, so position must still point
                // at that coupon when the answer arrives.
                coupon.updateState(response.getData(CouponInfo.class));
                adapter.notifyItemChanged(position);
                if (response.msg != null && response.msg.length() > 0) Toaster.showText(response.msg);
                // The reload runs only for a coupon priced in coins, since only that kind changes
                // the user's balance.
                if (coupon.coin > 0) UserManager.syncUserInfo();
            }

            @Override
            public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
                response.showError();
            }
        });
    }
}
