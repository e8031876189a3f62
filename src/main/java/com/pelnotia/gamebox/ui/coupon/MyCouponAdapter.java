/*
 * Adds to the shared coupon card for the user's own coupons, in one of two modes fixed at
 * construction. In non-selectable mode, a status of 1 shows an active card, and any other status
 * shows a gray card with an overdue or used stamp. In selectable mode a checkbox appears for
 * status 1 coupons. The item whose id equals checkedId is checked and recorded in selectedCoupon
 * while it is bound.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;

/**
 * 我的优惠券列表
 */

public class MyCouponAdapter extends BaseCouponAdapter {

    /**
     * Compared with item.id during binding to decide which checkbox is checked. It is public so
     * the caller can set it.
     */
    public int checkedId = -99;
    /**
     * Filled only as a side effect of binding the checked row, so it is set only after that row
     * has been bound.
     */
    public CouponInfo selectedCoupon;

    private boolean selectable;

    public MyCouponAdapter(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public void bindItem(ViewHolder holder, final CouponInfo item, final int position) {
        super.bindItem(holder, item, position);

        TextView tvTag = holder.getView(R.id.tv_tag);
        CheckedTextView cbSelect = holder.getView(R.id.ctv_check);
        View head = holder.getView(R.id.box_head);
        View action = holder.getView(R.id.box_action);
        Button btnUse = holder.getView(R.id.btn_use_now);
        ImageView ivState = holder.getView(R.id.iv_state);

        tvTag.setText(item.status_text);
        // Visibility is reset here because the inactive branch below hides the tag and rows are
        // recycled.
        tvTag.setVisibility(View.VISIBLE);

        if (selectable) {
            btnUse.setVisibility(View.GONE);
            ivState.setVisibility(View.GONE);
            action.setVisibility(View.VISIBLE);
            head.setBackgroundResource(R.drawable.bg_coupon_head);
            // INVISIBLE rather than GONE keeps the checkbox's space, so cards without one still
            // line up.
            cbSelect.setVisibility(item.status == 1 ? View.VISIBLE : View.INVISIBLE);
            if (item.id == checkedId) {
                cbSelect.setChecked(true);
                selectedCoupon = item;
            } else {
                cbSelect.setChecked(false);
            }
        } else {
            cbSelect.setVisibility(View.GONE);
            btnUse.setVisibility(View.VISIBLE);
            if (item.status == 1) {
                head.setBackgroundResource(R.drawable.bg_coupon_head);
                action.setVisibility(View.VISIBLE);
                ivState.setVisibility(View.GONE);
            } else {
                tvTag.setVisibility(View.INVISIBLE);
                head.setBackgroundResource(R.drawable.bg_coupon_head_gray);
                action.setVisibility(View.INVISIBLE);
                ivState.setVisibility(View.VISIBLE);
                // Status 0 shows the overdue stamp, and any other status besides 1 shows the used
                // stamp.
                ivState.setImageResource(item.status == 0 ? R.drawable.ic_overdue : R.drawable.ic_used);
            }
        }

        btnUse.setTag(item);
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the coupon-center button, a game id above zero opens that game and anything
                // else opens the game area.
                int gameId = ((CouponInfo) v.getTag()).belong_game_id;
                if (gameId > 0) {
                    GameDetailActivity.start(gameId);
                } else {
                    MainActivity.startMainAtGameArea();
                }
            }
        });
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_mycoupon;
    }
}
