/*
 * Shows a non-cancelable dialog saying the coin balance is not enough. The message, optional
 * sub-message and amount come from a Bundle filled by Builder, and the current balance is read
 * from UserManager at bind time. Clicks on close, cancel and confirm all go to onClick, which
 * dismisses the dialog and, for confirm, first opens BuyCoinActivity.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;
import com.pelnotia.gamebox.helper.CoinFormatter;

/**
 * 充值提示框
 */
public class TipRechargeDialog extends BaseDialogFragment implements View.OnClickListener {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_amount_not_enough, container, false);
    }

    @Override
    public void onClick(View v) {
        // Every click on the three wired views reaches dismiss(). The confirm button first starts
        // BuyCoinActivity.
        if (v.getId() == R.id.btn_confirm) {
            CommonUtils.startActivity(BuyCoinActivity.class);
            dismiss();
        }
        dismiss();
    }

    protected void bindContent() {
        Bundle args = getArguments();
        // With no arguments dismiss() is called and nothing is bound.
        if (args == null) {
            dismiss();
            return;
        }

        // Fixed here rather than taken from arguments, so back presses and outside taps never
        // close this dialog.
        setCancelable(false);

        setText(R.id.tv_message, args.getString("msg"));

        String subMsg = args.getString("subMsg");
        // A null or empty value hides its view instead of leaving blank text; the amount below
        // follows the same rule.
        if (CommonUtils.isEmpty(subMsg)) {
            findView(R.id.tv_sub_msg).setVisibility(View.GONE);
        } else {
            setText(R.id.tv_sub_msg, subMsg);
        }

        final String needCoin = args.getString("needCoin");
        if (CommonUtils.isEmpty(needCoin)) {
            findView(R.id.tv_amount).setVisibility(View.GONE);
        } else {
            setText(R.id.tv_amount, needCoin);
        }

        // The balance is read from UserManager.getUserInfo() each time content is bound, then
        // formatted by CoinFormatter into the string resource.
        setText(R.id.tv_tip_not_enough, getString(R.string.x_coin_not_enough,
                CoinFormatter.format(UserManager.getUserInfo().bgcc_balance)));
        bindClick(R.id.iv_close, this);
        bindClick(R.id.btn_cancel, this);
        bindClick(R.id.btn_confirm, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindContent();
    }

    public static class Builder {
        /**
         * Each setter writes straight into this Bundle under the key bindContent reads. Keys never
         * set come back null, which hides the sub-message and amount views.
         */
        private Bundle args = new Bundle();

        public Builder setMessage(String message) {
            args.putString("msg", message);
            return this;
        }

        public Builder setNeedCoin(String needCoin) {
            args.putString("needCoin", needCoin);
            return this;
        }

        public Builder setSubMessage(String subMessage) {
            args.putString("subMsg", subMessage);
            return this;
        }

        public TipRechargeDialog build() {
            TipRechargeDialog dialog = new TipRechargeDialog();
            dialog.setArguments(args);
            return dialog;
        }

        public void show() {
            build().show();
        }
    }
}
