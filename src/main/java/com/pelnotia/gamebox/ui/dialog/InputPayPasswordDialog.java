/*
 * Collects a pay password. The builder puts the title and price in the arguments and sets the
 * listener; onViewCreated fills the texts and opens the keyboard on the password view, whose
 * InputListener reports a finished entry here. Both ways out, the close icon and a finished entry,
 * hide the keyboard before dismissing.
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

/**
 * Asks for the pay password of a payment: its title and price above the password boxes. A full entry closes the
 * dialog and goes to the listener.
 */
public class InputPayPasswordDialog extends BaseDialogFragment implements PayPsdEditView.InputListener {
    private PayPsdEditView payPwdView;
    private PasswordListener listener;

    public static PayPasswordDialogBuilder builder() {
        return new PayPasswordDialogBuilder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_input_pay_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        setText(R.id.tv_title, bundle.getString("title"));
        // The price is the string given to the builder, put into the x_sdk_coin format unchanged.
        setText(R.id.tv_price, getString(R.string.x_sdk_coin, bundle.getString("price")));
        payPwdView = findView(R.id.edt_pay_password);
        payPwdView.setInputListener(this);
        // The keyboard opens for the password boxes at once, so the user can type without tapping.
        KeyboardUtils.showKeyboard(payPwdView);
        bindClick(R.id.iv_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(payPwdView);
                dismiss();
            }
        });
    }

    @Override
    public void onInputFinished(String password) {
        // The keyboard is hidden and the dialog closed before the listener is called, so the
        // listener acts with the dialog gone; the password leaves only through the listener.
        KeyboardUtils.hideKeyboard(payPwdView);
        dismiss();
        if (listener != null) listener.onPasswordInput(password);
    }

    public interface PasswordListener {
        void onPasswordInput(String password);
    }

    public static class PayPasswordDialogBuilder {
        /**
         * Title and price are written straight into this Bundle, which build passes as the
         * dialog's arguments.
         */
        private final Bundle args = new Bundle();
        private PasswordListener listener;

        public PayPasswordDialogBuilder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        public PayPasswordDialogBuilder setPrice(String price) {
            args.putString("price", price);
            return this;
        }

        public PayPasswordDialogBuilder setListener(PasswordListener listener) {
            this.listener = listener;
            return this;
        }

        public InputPayPasswordDialog build() {
            InputPayPasswordDialog dialog = new InputPayPasswordDialog();
            dialog.setArguments(args);
            dialog.listener = listener;
            return dialog;
        }
    }
}
