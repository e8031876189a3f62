/*
 * Lets the user reward coins: up to six preset amounts come from headline/getRewardCoin (id 1074),
 * or an amount is typed in a second panel. A chosen amount goes to pay/payCheck (1353); if that
 * passes, a pay password dialog opens and the entered password is sent with the amount to
 * headline/rewardCoin (1075). pendingAmount carries the amount across these calls, and onSuccess
 * and onFailure dispatch on the request id. Failure codes lead to a recharge tip, a set-password
 * or real-name prompt, or a forget-password offer; one shared HttpRequest is cancelled in
 * onDestroyView.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import http.HttpCall;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.RewardCoinInfo;
import com.pelnotia.gamebox.ui.pay.ForgetPayPasswordActivity;
import com.pelnotia.gamebox.ui.pay.SetPayPasswordActivity;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;

import java.util.List;

public class RewardDialog extends BaseDialogFragment implements HttpRequest.HttpCallback, View.OnClickListener {
    /**
     * One slot per tv_coin_1 to tv_coin_6, filled in that order by showCoins.
     */
    private TextView[] coinViews = new TextView[6];
    private HttpRequest requestManager;
    /**
     * Kept so the 1075 reply can close it or clear its input; replaced each time showPayPwdDialog
     * runs.
     */
    private InputPayPwdForRedPacketDialog payPwdDialog;
    /**
     * The amount in progress; replies carry only a request id, so the 1353 and failure handlers
     * read the amount from here.
     */
    private String pendingAmount = "";

    /**
     * Used for code 2064 on both payCheck and reward failures; the message is built from the coin
     * amount.
     */
    private void showRechargeTip(String coin, String balance) {
        TipRechargeDialog.Builder builder = TipRechargeDialog.builder();
        builder.setMessage(ResUtils.getFormatted(R.string.reward_coin_value, coin));
        builder.show();
    }

    private void payCheck(String amount) {
        // Stored before the request so onSuccess can open the password dialog for this amount.
        pendingAmount = amount;
        HttpRequest requestManager = this.requestManager;
        requestManager.setPath("pay/payCheck");
        requestManager.setId(1353);
        requestManager.putParam("amount", amount);
        requestManager.execute(this);
    }

    private void showPayPwdDialog(final String amount) {
        pendingAmount = amount;
        InputPayPwdForRedPacketDialog.PayPwdDialogBuilder builder = InputPayPwdForRedPacketDialog.builder();
        builder.setRewardCoinValue(amount);
        builder.setListener(new InputPayPwdForRedPacketDialog.PayPwdListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPasswordEntered(String inputPwd) {
                // Goes through this dialog's request manager and callbacks, so the reply arrives
                // as id 1075 and is cancelled along with this dialog's view.
                HttpRequest requestManager = RewardDialog.this.requestManager;
                requestManager.setPath("headline/rewardCoin");
                requestManager.setId(1075);
                requestManager.putParam("amount", amount);
                requestManager.putParam("pay_password", inputPwd);
                requestManager.execute(RewardDialog.this);
            }
        });
        // Each pick builds a fresh password dialog; only the latest is referenced.
        payPwdDialog = builder.buildRewardDialog();
        payPwdDialog.show();
    }

    private void fetchRewardCoins() {
        HttpRequest requestManager = this.requestManager;
        requestManager.setPath("headline/getRewardCoin");
        requestManager.setId(1074);
        requestManager.execute(this);
    }

    private void showRealNameTip() {
        TipDialog.Builder builder = TipDialog.builder();
        builder.setContentRes(R.string.tip_to_real_name_recognize);
        builder.setLeftTextRes(R.string.no);
        builder.setRightTextRes(R.string.yes);
        // Only the right (yes) button gets an action; it opens the real-name screen while this
        // dialog stays open.
        builder.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startActivity(RealnameRecognizeActivity.class);
            }
        });
        builder.show();
    }

    private void showSetPayPwdTip() {
        TipDialog.Builder builder = TipDialog.builder();
        builder.setContentRes(R.string.tip_to_set_pay_pwd);
        builder.setLeftTextRes(R.string.no);
        builder.setRightTextRes(R.string.yes);
        // Yes opens the set-password screen; this dialog stays open.
        builder.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startActivity(SetPayPasswordActivity.class);
            }
        });
        builder.show();
    }

    @Override
    public void onDestroyView() {
        // Null if onViewCreated never ran.
        if (requestManager != null) {
            requestManager.cancelAll();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_coin_1:
            case R.id.tv_coin_2:
            case R.id.tv_coin_3:
            case R.id.tv_coin_4:
            case R.id.tv_coin_5:
            case R.id.tv_coin_6:
                // A preset button's own text is the amount; blank text returns without a request.
                String amount = ((TextView) v).getText().toString().trim();
                if (CommonUtils.isEmpty(amount)) {
                    return;
                }
                payCheck(amount);
                break;
            case R.id.tv_input_coin:
                // Swaps the preset row for the typed-amount panel and focuses its field.
                findView(R.id.ll_fixed_coin).setVisibility(View.GONE);
                findView(R.id.ll_changeable_coin).setVisibility(View.VISIBLE);
                findView(R.id.ed_coin).requestFocus();
                KeyboardUtils.toggleSoftInput();
                break;
            case R.id.tv_fixed_count:
                // The reverse swap, back to the presets.
                findView(R.id.ll_fixed_coin).setVisibility(View.VISIBLE);
                findView(R.id.ll_changeable_coin).setVisibility(View.GONE);
                findView(R.id.ed_coin).clearFocus();
                KeyboardUtils.toggleSoftInput();
                break;
            case R.id.tv_confirm:
                EditText text = findView(R.id.ed_coin);
                // An empty field only shows a toast; otherwise the trimmed text is checked like a
                // preset.
                if (text.length() == 0) {
                    Toaster.showText(getString(R.string.tip_input_coin));
                    return;
                }
                payCheck(text.getText().toString().trim());
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_reward, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Outside taps and the back key can't close it; only iv_close, the success path and the
        // forget-password choice call dismiss().
        setCancelable(false);
        bindClick(R.id.iv_close, this);
        coinViews[0] = bindClick(R.id.tv_coin_1, this);
        coinViews[1] = bindClick(R.id.tv_coin_2, this);
        coinViews[2] = bindClick(R.id.tv_coin_3, this);
        coinViews[3] = bindClick(R.id.tv_coin_4, this);
        coinViews[4] = bindClick(R.id.tv_coin_5, this);
        coinViews[5] = bindClick(R.id.tv_coin_6, this);
        bindClick(R.id.tv_input_coin, this);
        bindClick(R.id.tv_fixed_count, this);
        bindClick(R.id.tv_confirm, this);
        // Must exist before fetchRewardCoins and before any click sends a request.
        requestManager = HttpRequest.create();
        fetchRewardCoins();
    }

    private void showCoins(List<RewardCoinInfo> coins) {
        for (int i = 0; i < coinViews.length; i++) {
            // Slots with no entry are hidden as INVISIBLE, keeping their space; e.g. a list of 4
            // leaves slots 5 and 6 hidden.
            RewardCoinInfo info = CommonUtils.getOrNull(coins, i);
            if (info != null) {
                coinViews[i].setText(coins.get(i).coin);
            } else {
                coinViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(int requestId, ApiResponse response, http.HttpCall call) {
        switch (requestId) {
            case 1074:
                List<RewardCoinInfo> coins = response.getList(RewardCoinInfo.class);
                // A null list leaves the slots as laid out.
                if (coins != null) {
                    showCoins(coins);
                }
                break;
            case 1353:
                // payCheck passed, so ask for the password for the amount that was checked.
                showPayPwdDialog(pendingAmount);
                break;
            case 1075:
                if (payPwdDialog != null) {
                    payPwdDialog.dismiss();
                }
                // Reward done: the password dialog and this one close before the success toast.
                dismiss();
                Toaster.showText(getString(R.string.reward_success));
                break;
        }
    }

    @Override
    public void onFailure(int requestId, ApiResponse response, http.HttpCall call, Exception error) {
        switch (requestId) {
            case 1074:
                response.showError();
                break;
            case 1353:
                // 2064 leads to the recharge tip, 2061 to the set-password prompt, 2062 to the
                // real-name prompt; other codes show the server error.
                switch (response.getCode()) {
                    case 2064:
                        // Here the balance is read from data, while the reward failure reads
                        // data.balance.
                        showRechargeTip(pendingAmount, response.getString("data", ""));
                        break;
                    case 2061:
                        showSetPayPwdTip();
                        break;
                    case 2062:
                        showRealNameTip();
                        break;
                    default:
                        response.showError();
                        break;
                }
                break;
            case 1075:
                // wrong pay password: keep the password dialog open for another try
                if (2058 == response.getCode()) {
                    response.showError();
                    if (payPwdDialog != null) {
                        // Empties the entered password so it can be typed again.
                        payPwdDialog.clearInput();
                    }
                    return;
                }
                // Every other code ends the password attempt, so the dialog closes before any
                // follow-up prompt.
                if (payPwdDialog != null) {
                    payPwdDialog.dismiss();
                }
                switch (response.getCode()) {
                    case 2064:
                        showRechargeTip(pendingAmount, response.getString("data.balance", ""));
                        break;
                    case 2061:
                        showSetPayPwdTip();
                        break;
                    case 2062:
                        showRealNameTip();
                        break;
                    case 2059:
                        // 2059 shows the server's message with "retry later" and "forget
                        // password". Choosing the latter opens the reset screen and calls dismiss().
                        TipDialog.Builder builder = TipDialog.builder();
                        builder.setContent(response.msg);
                        builder.setLeftText(ResUtils.getText(R.string.retry_later));
                        builder.setRightText(ResUtils.getText(R.string.forget_password));
                        builder.setOnRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtils.startActivity(ForgetPayPasswordActivity.class);
                                dismiss();
                            }
                        });
                        builder.show();
                        break;
                    default:
                        // Other codes show the server's message, as the payCheck and list failures do.
                        response.showError();
                        break;
                }
                break;
        }
    }
}
