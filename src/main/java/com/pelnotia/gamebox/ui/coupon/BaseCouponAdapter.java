/*
 * Binds the coupon card fields that the coupon-center and my-coupon lists share, and keeps at most
 * one card's detail text expanded. Subclasses call super.bindItem first and then set up their own
 * views on the same row. The state shared between binding and clicks is selectedPosition: bindItem
 * reads it to show or hide the detail, and the arrow's click listener changes it and asks the list
 * to rebind the rows it affects.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.bean.CouponInfo;

public abstract class BaseCouponAdapter extends BaseListAdapter<CouponInfo> {

    /**
     * Adapter position of the expanded card, with -1 meaning none. It stores a position, not a
     * coupon, so it is read again on every bind.
     */
    private int selectedPosition = -1;

    public void bindItem(ViewHolder holder, final CouponInfo item, int position) {
        TextView tvTagRMB = holder.getView(R.id.tv_tag_rmb);
        TextView tvTagRebate = holder.getView(R.id.tv_tag_rebate);
        TextView tvValue = holder.getView(R.id.tv_coupon_value);
        TextView tvCondition = holder.getView(R.id.tv_condition);
        TextView tvName = holder.getView(R.id.tv_coupon_name);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvDetail = holder.getView(R.id.tv_detail);
        ImageView ivMore = holder.getView(R.id.iv_open_detail);

        // Type 3 shows the discount value with the rebate tag, and any other type shows the amount
        // with the RMB tag. Both tags are set in each branch because recycled rows keep their last
        // visibility.
        if (item.type == 3) {
            tvTagRebate.setVisibility(View.VISIBLE);
            tvTagRMB.setVisibility(View.GONE);
            tvValue.setText(item.discount);
        } else {
            tvTagRebate.setVisibility(View.GONE);
            tvTagRMB.setVisibility(View.VISIBLE);
            tvValue.setText(item.amount);
        }
        tvCondition.setText(item.condition);
        tvName.setText(item.title);
        tvTime.setText(item.between);
        tvDetail.setText(item.describe);

        // Both states are set explicitly for the same reason: reused rows would otherwise keep an
        // old expanded look. A rotation of 180 flips the arrow while the detail is open.
        if (selectedPosition == position) {
            tvDetail.setVisibility(View.VISIBLE);
            ivMore.setRotation(180);
        } else {
            tvDetail.setVisibility(View.GONE);
            ivMore.setRotation(0);
        }

        // 同一时间只展开一张优惠券的详情
        ivMore.setTag(position);
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: card 2 is open and card 5 is tapped. selectedPosition becomes 5, and
                // rows 5 and 2 are rebound, which opens 5 and closes 2. Tapping 5 again sets -1
                // and rebinds only row 5.
                int pos = (int) v.getTag();
                boolean isExpand = selectedPosition == pos;
                if (isExpand) {
                    selectedPosition = -1;
                    notifyItemChanged(pos);
                } else {
                    int cacheSelected = selectedPosition;
                    selectedPosition = pos;
                    notifyItemChanged(pos);
                    if (cacheSelected >= 0) notifyItemChanged(cacheSelected);
                }
            }
        });
    }
}
