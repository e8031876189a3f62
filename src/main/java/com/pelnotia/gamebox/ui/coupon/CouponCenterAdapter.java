/*
 * Adds claim controls to the shared coupon card for the coupon center. bindItem calls super first,
 * then wires a use button that opens the coupon's game or the game area, and sets the claim button
 * from day_limit and coin. A claim click passes this adapter, the position and the current item to
 * a CouponClaimer built from the HttpRequest given to the constructor.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.helper.CouponClaimer;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;

public class CouponCenterAdapter extends BaseCouponAdapter {

    /**
     * Built once per adapter from the constructor's request, and every claim click goes through
     * it.
     */
    private CouponClaimer claimer;

    public CouponCenterAdapter(HttpRequest request) {
        this.claimer = new CouponClaimer(request);
    }

    @Override
    public void bindItem(ViewHolder holder, final CouponInfo item, final int position) {
        super.bindItem(holder, item, position);

        final Button btnUse = holder.getView(R.id.btn_goto_use);
        ImageView ivState = holder.getView(R.id.iv_get_state);
        final Button btnGetCoupon = holder.getView(R.id.btn_get);
        TextView tvState = holder.getView(R.id.tv_state);

        btnUse.setTag(item);
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A game id above zero opens that game's detail page; zero or below falls back to
                // the game area.
                int gameId = ((CouponInfo) v.getTag()).belong_game_id;
                if (gameId > 0) {
                    GameDetailActivity.start(gameId);
                } else {
                    MainActivity.startMainAtGameArea();
                }
            }
        });

        // An is_coupon value of 1 shows the use button and the state icon; any other value hides
        // both.
        if (item.is_coupon == 1) {
            btnUse.setVisibility(View.VISIBLE);
            ivState.setVisibility(View.VISIBLE);
        } else {
            btnUse.setVisibility(View.GONE);
            ivState.setVisibility(View.GONE);
        }

        // A day_limit of 1 enables claiming, and the label shows the formatted coin price when
        // coin is above 0 and the free text otherwise. Any other value disables the button and
        // grays out the state text.
        if (item.day_limit == 1) {
            tvState.setText(ResUtils.getFormatted(R.string.tip_received_process, item.receive));
            tvState.setTextColor(ResUtils.getColor(R.color.color_main));
            btnGetCoupon.setEnabled(true);
            if (item.coin > 0) {
                btnGetCoupon.setText(ResUtils.getFormatted(R.string.tip_x_coin_get, CoinFormatter.format(item.coin)));
            } else {
                btnGetCoupon.setText(ResUtils.getText(R.string.free_to_get));
            }
        } else {
            tvState.setText(R.string.tip_no_enough_today);
            tvState.setTextColor(ResUtils.getColor(R.color.font_gray));
            btnGetCoupon.setEnabled(false);
            btnGetCoupon.setText(R.string.tip_no_enough);
        }

        btnGetCoupon.setTag(position);
        btnGetCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the tag at click time, and getItem(pos) gives the item
                // currently at that position.
                int pos = (int) v.getTag();
                claimer.claim(CouponCenterAdapter.this, pos, getItem(pos));
            }
        });
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_coupon;
    }
}
