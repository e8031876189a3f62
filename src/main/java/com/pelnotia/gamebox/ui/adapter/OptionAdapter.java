/*
 * Builds the fixed list of coin presets once, in the constructor, and binds each row as a coin
 * count and a price. The selection and maxCoin do not filter the rows; they only set each row's
 * selected and enabled state.
 */
package com.pelnotia.gamebox.ui.adapter;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.bean.PayOptionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The preset coin amounts to buy, each with its price at the given rate (money per coin). Presets
 * above the maximum are shown disabled.
 */
public class OptionAdapter extends BaseListAdapter<PayOptionInfo> {
    private static final int[] PRESET_COINS = {10, 50, 100, 200, 500, 1000};

    private final int maxCoin;
    private PayOptionInfo selected;

    public OptionAdapter(float rate, int maxCoin) {
        this.maxCoin = maxCoin;
        List<PayOptionInfo> options = new ArrayList<>();
        for (int i = 0; i < PRESET_COINS.length; i++) {
            PayOptionInfo option = new PayOptionInfo();
            // Ids start at 1 and follow the order of the presets.
            option.id = i + 1;
            option.getGold = PRESET_COINS[i];
            // Price is coins times rate: at a rate of 0.1, the 50-coin preset costs 5.0.
            option.money = PRESET_COINS[i] * rate;
            options.add(option);
        }
        setData(options);
    }

    /**
     * Highlights the option; null highlights none.
     */
    public void setSelected(PayOptionInfo option) {
        // Only stores the option; a row shows the change the next time it is bound.
        selected = option;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_pay_option;
    }

    @Override
    public void bindItem(ViewHolder holder, PayOptionInfo item, int position) {
        holder.setText(R.id.tv_gold, String.valueOf(item.getGold));
        // Two decimals in the device locale, so 5.0 shows as 5.00元.
        holder.setText(R.id.tv_money, String.format(Locale.getDefault(), "%.02f元", item.money));
        // Compared by identity, so setSelected must receive one of this adapter's own option
        // objects.
        holder.itemView.setSelected(item == selected);
        // With maxCoin 300, only the 500 and 1000 presets are disabled.
        holder.itemView.setEnabled(item.getGold <= maxCoin);
    }
}
