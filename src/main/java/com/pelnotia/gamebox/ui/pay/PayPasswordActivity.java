/*
 * A menu screen that opens either the modify or the forget payment-password screen, depending on
 * which text view was tapped.
 */
package com.pelnotia.gamebox.ui.pay;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.util.CommonUtils;

public class PayPasswordActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_password);
        titleBar.setTitle(R.string.pay_password);
    }

    /**
     * Taps from any other view id match no case and do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_modify_pay_password:
                CommonUtils.startActivity(ModifyPayPasswordActivity.class);
                break;
            case R.id.tv_forget_pay_password:
                CommonUtils.startActivity(ForgetPayPasswordActivity.class);
                break;
        }
    }
}
