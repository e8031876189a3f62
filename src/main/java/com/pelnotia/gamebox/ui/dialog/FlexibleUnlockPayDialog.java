/*
 * Shows the price of unlocking locked coins, and on confirm hands the amount, channel and pay type
 * to PayHelper with itself as the callback. The callback adds the unlock_coin parameter to the
 * order and, once the order is created, closes the dialog and tells the listener. The fields are
 * read from the arguments in onViewCreated, so they are set only once the view exists.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.helper.PayHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Pays for unlocking locked coins at once: the price is the coins times the unlock rate. The order carries the
 * coins; the dialog closes once the order goes to the pay channel, and the screen confirms the paid order
 * (coin/payCallBack) when its PayEvent comes.
 */
public class FlexibleUnlockPayDialog extends BaseDialogFragment implements View.OnClickListener, PayHelper.PayCallback {
    /**
     * Pay type passed to PayHelper.pay for this order.
     */
    private static final String PAY_TYPE_UNLOCK = "6";

    private int coins;
    private float unlockPer;
    /**
     * Optional; set by the caller after newInstance and not kept in the arguments.
     */
    private OnPayCompleteListener payCompleteListener;

    public static FlexibleUnlockPayDialog newInstance(int coins, float unlockPer) {
        Bundle args = new Bundle();
        args.putInt("coins", coins);
        args.putFloat("unlockPer", unlockPer);
        FlexibleUnlockPayDialog dialog = new FlexibleUnlockPayDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnPayCompleteListener(OnPayCompleteListener listener) {
        payCompleteListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_flexible_unlock_pay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coins = getArguments().getInt("coins");
        unlockPer = getArguments().getFloat("unlockPer");
        // The price is a float product; for example, 100 coins at a rate of 0.5 shows 50.0, and
        // onClick charges the same product.
        setText(R.id.tv_message, getString(R.string.coins_unlock_pay_money, coins * unlockPer, coins));
        bindClick(R.id.btn_confirm, this);
        bindClick(R.id.iv_close, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            RadioButton alipay = findView(R.id.rb_alipay);
            // Whether the Alipay radio button is checked is passed as the channel choice.
            PayHelper.pay(getActivity(), alipay.isChecked(), coins * unlockPer, PAY_TYPE_UNLOCK, this);
        } else {
            dismiss();
        }
    }

    @Override
    public void onOrderCreated(String orderId) {
        // Allows dismissing even after the activity's state has been saved, which a plain dismiss
        // would reject.
        dismissAllowingStateLoss();
        if (payCompleteListener != null) payCompleteListener.onComplete();
    }

    @Override
    public void fillPayParams(Map<String, Object> params) {
        // The map and JSON forms carry the same key and value, so either kind of request names the
        // coins being unlocked.
        params.put("unlock_coin", coins);
    }

    @Override
    public void fillJsonParams(JSONObject params) throws JSONException {
        params.put("unlock_coin", coins);
    }

    public interface OnPayCompleteListener {
        void onComplete();
    }
}
