package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.view.PayPsdEditView;

/**
 * Create-circle variant of the red-packet dialog. It shows the amount, hides the poundage line and
 * reuses the parent's listener wiring.
 */
public class InputPayPwdForCreateCircleDialog extends InputPayPwdForRedPacketDialog {
    @Override
    protected void setupViews() {
        Bundle bundle = u();
        if (bundle == null) {
            s0();
            return;
        }
        k(false);
        setText(R.id.tv_message, d(R.string.create_circle));
        setText(R.id.tv_amount, bundle.getString("amount"));
        findView(R.id.tv_poundage).setVisibility(View.GONE);

        payPwdView = (PayPsdEditView) findView(R.id.edt_pay_password);
        payPwdView.setSpace(KeyboardUtils.dp2px(8.0f));
        payPwdView.setInputListener(this);
        KeyboardUtils.showKeyboard(payPwdView);

        // Closing calls r0() here and does not notify the listener's onCancel, unlike the parent.
        bindClick(R.id.iv_close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                r0();
            }
        });
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
    }
}
