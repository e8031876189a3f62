/*
 * Password-entry dialog for creating a circle. It reuses the red-packet dialog's layout, listener,
 * back-key handling and input forwarding, and replaces only setupViews. That override shows the
 * create-circle message and the "amount" argument, and hides the poundage line.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.KeyboardUtils;

public class InputPayPwdForCreateCircleDialog extends InputPayPwdForRedPacketDialog {
    @Override
    protected void setupViews() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            dismiss();
            return;
        }
        setCancelable(false);
        setText(R.id.tv_message, getString(R.string.create_circle));
        setText(R.id.tv_amount, bundle.getString("amount"));
        // Poundage is hidden rather than filled, because this variant reads no "poundage"
        // argument.
        findView(R.id.tv_poundage).setVisibility(View.GONE);

        payPwdView = findView(R.id.edt_pay_password);
        payPwdView.setSpace(KeyboardUtils.dp2px(8.0f));
        payPwdView.setInputListener(this);
        KeyboardUtils.showKeyboard(payPwdView);

        // Closing calls dismissAllowingStateLoss() here and does not notify the listener's onCancel, unlike the parent.
        bindClick(R.id.iv_close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * This override only calls super. The parent's onViewCreated calls setupViews, which runs this
     * class's override.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
