/*
 * Shows a pay-password dialog for a red packet and fills its text from the argument keys that the
 * nested builder writes. The builder collects those keys in a Bundle along with an optional
 * listener; build or buildRewardDialog then creates the fragment with them. On view creation,
 * setupViews makes this fragment the password view's InputListener. A finished entry is forwarded
 * to the PayPwdListener, while the close button and back key report onCancel. Whether the input is
 * cleared or the dialog closed through closeKeyboardAndDismiss is left to the caller.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.view.PayPsdEditView;

public class InputPayPwdForRedPacketDialog extends BaseDialogFragment implements PayPsdEditView.InputListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_input_paypassword_red_packet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupViews runs after super.onViewCreated, so the inflated views already exist for
        // findView. Subclasses override only setupViews and inherit this call.
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    /**
     * Reports onCancel and returns true. This method does not dismiss the dialog itself.
     */
    @Override
    public boolean onBackPressed() {
        if (null != listener) {
            listener.onCancel();
        }
        return true;
    }

    /**
     * Assigned in setupViews, so it stays null if the arguments were missing. clearInput covers
     * that case by looking the view up again.
     */
    protected PayPsdEditView payPwdView;

    protected void setupViews() {
        // With no arguments there is nothing to show, so dismiss() is called and no views or listeners
        // are bound.
        Bundle bundle = getArguments();
        if (bundle == null) {
            dismiss();
            return;
        }
        setCancelable(false);

        // isCirclePacket defaults to false, so a builder that never called setCirclePacket gets
        // the send-to-who message. Both message formats take "accountNumber".
        if (bundle.getBoolean("isCirclePacket", false)) {
            setText(R.id.tv_message, getString(R.string.send_to_circle, bundle.getString("accountNumber")));
        } else {
            setText(R.id.tv_message, getString(R.string.send_to_who, bundle.getString("accountNumber")));
        }
        setText(R.id.tv_amount, bundle.getString("amount"));
        setText(R.id.tv_poundage, getString(R.string.send_red_packet_poundage, bundle.getString("poundage")));

        payPwdView = findView(R.id.edt_pay_password);
        payPwdView.setSpace(KeyboardUtils.dp2px(8.0f));
        payPwdView.setInputListener(this);
        KeyboardUtils.showKeyboard(payPwdView);

        // The close button only reports onCancel. The dialog stays open unless the listener closes
        // it.
        bindClick(R.id.iv_close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Optional. onBackPressed, the close click and onInputFinished all check it for null, so a
     * dialog built without setListener ignores both input and cancel.
     */
    private PayPwdListener listener;

    public void setPayPwdListener(PayPwdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInputFinished(String psd) {
        if (null != listener) {
            listener.onPasswordEntered(psd);
        }
    }

    @Override
    public void onInputChanged(String psd) {

    }

    @Override
    public void onPasswordMismatch(String oldPsd, String newPsd) {

    }

    public void closeKeyboardAndDismiss() {
        KeyboardUtils.hideKeyboard(payPwdView);
        dismiss();
    }

    /**
     * Falls back to findView when setupViews has not assigned the field, then empties the entry.
     */
    public void clearInput() {
        if (null == payPwdView) {
            payPwdView = findView(R.id.edt_pay_password);
        }
        payPwdView.setText("");
    }

    public abstract static class PayPwdListener {
        public abstract void onCancel();

        public abstract void onPasswordEntered(String password);
    }

    /**
     * Private, so outside this class dialogs come from the builder. The reward variant has its own
     * public newInstance.
     */
    private static InputPayPwdForRedPacketDialog newInstance(Bundle bundle) {
        InputPayPwdForRedPacketDialog dialog = new InputPayPwdForRedPacketDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public static PayPwdDialogBuilder builder() {
        return new PayPwdDialogBuilder();
    }

    /**
     * Each setter writes one argument key and returns the builder for chaining. For example,
     * setAmount("10") puts "amount" -> "10", which setupViews then shows in tv_amount.
     */
    public static class PayPwdDialogBuilder {
        private Bundle args = new Bundle();
        private PayPwdListener listener;

        public PayPwdDialogBuilder setCirclePacket(boolean isCirclePacket) {
            args.putBoolean("isCirclePacket", isCirclePacket);
            return this;
        }

        public PayPwdDialogBuilder setAmount(String amount) {
            args.putString("amount", amount);
            return this;
        }

        public PayPwdDialogBuilder setPoundage(String poundage) {
            args.putString("poundage", poundage);
            return this;
        }

        /**
         * Among these dialogs, only the reward variant reads this key.
         */
        public PayPwdDialogBuilder setRewardCoinValue(String coinValue) {
            args.putString("rewardCoinValue", coinValue);
            return this;
        }

        public PayPwdDialogBuilder setAccountNumber(String accountNumber) {
            args.putString("accountNumber", accountNumber);
            return this;
        }

        /**
         * The listener is attached only when one was set; otherwise the dialog keeps its null
         * listener.
         */
        public InputPayPwdForRedPacketDialog build() {
            InputPayPwdForRedPacketDialog dialog = InputPayPwdForRedPacketDialog.newInstance(args);
            if (listener != null) {
                dialog.setPayPwdListener(listener);
            }
            return dialog;
        }

        public PayPwdDialogBuilder setListener(PayPwdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Takes the same arguments and listener as build, but creates the reward variant.
         */
        public InputPayPwdForRewardDialog buildRewardDialog() {
            InputPayPwdForRewardDialog dialog = InputPayPwdForRewardDialog.newInstance(args);
            if (listener != null) {
                dialog.setPayPwdListener(listener);
            }
            return dialog;
        }
    }
}
