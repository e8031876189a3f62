/*
 * Pay-password dialog for a reward, created through the parent builder's buildRewardDialog or
 * through newInstance. It inherits the layout, back-key handling, listener and password
 * forwarding, and replaces only setupViews.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.KeyboardUtils;

/**
 * Reward variant. It shows only the coin value from "rewardCoinValue", hides amount and poundage,
 * and closes through dismissAllowingStateLoss() without notifying the listener.
 */
public class InputPayPwdForRewardDialog extends InputPayPwdForRedPacketDialog {
    @Override
    protected void setupViews() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            dismiss();
            return;
        }
        setCancelable(false);
        // Unlike the other two variants, this one also sets tv_title.
        setText(R.id.tv_title, getString(R.string.tip_input_pay_password));
        setText(R.id.tv_message, getString(R.string.reward_coin_value, bundle.getString("rewardCoinValue")));
        findView(R.id.tv_amount).setVisibility(View.GONE);
        findView(R.id.tv_poundage).setVisibility(View.GONE);

        payPwdView = findView(R.id.edt_pay_password);
        payPwdView.setSpace(KeyboardUtils.dp2px(8.0f));
        payPwdView.setInputListener(this);
        // Only this variant requests focus before showing the keyboard.
        payPwdView.requestFocus();
        KeyboardUtils.showKeyboard(payPwdView);

        bindClick(R.id.iv_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Public, unlike the parent's private factory. It only stores the bundle as the fragment's
     * arguments.
     */
    public static InputPayPwdForRewardDialog newInstance(Bundle bundle) {
        InputPayPwdForRewardDialog dialog = new InputPayPwdForRewardDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Only calls super, whose call to setupViews runs this class's override.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
