/*
 * Sets a payment password by asking for it twice, both for first-time setup and at the end of the
 * forget-password flow. launchForForgetPassword packs the code, the ID number and a flag into the
 * extras. onPasswordConfirmed reads that flag to choose user/forget_pay_password (1040) or
 * user/set_pay_password (1037). Any success marks the cached user as having a payment password and
 * closes the screen. Any failure offers to close or to resubmit.
 */
package com.pelnotia.gamebox.ui.pay;

import android.os.Bundle;
import android.view.View;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.helper.PayHelper;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.view.PayPsdEditView;

public class SetPayPasswordActivity extends TitleActivity implements PayPsdEditView.InputListener {
    private PayPsdEditView payPasswordView;

    /**
     * Callers that start this activity without this method pass no flag, so the plain set path is
     * taken.
     */
    public static void launchForForgetPassword(String checkCode, String idCardNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("checkCode", checkCode);
        bundle.putString("idCardNumber", idCardNumber);
        bundle.putBoolean("isForForgetPassword", true);
        CommonUtils.startActivity(SetPayPasswordActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_pay_password);
        titleBar.setTitle(R.string.set_pay_password);
        payPasswordView = (PayPsdEditView) findView(R.id.edt_pay_password);
        payPasswordView.setInputListener(this);
        KeyboardUtils.showKeyboard(payPasswordView);
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        Toaster.showRes(R.string.setting_success);
        UserInfo me = UserManager.getUserInfo();
        me.paypass_set = 1;
        UserManager.setUserInfo(me);
        finish();
    }

    @Override
    public void onFailure(int id, final ApiResponse response, HttpCall call, Exception error) {
        // Right resubmits the view's current string through onPasswordConfirmed, which reads the
        // extras again and so takes the same path as before.
        TipDialog.Builder builder = TipDialog.builder();
        builder.setContent(response.msg);
        builder.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        builder.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPasswordConfirmed(payPasswordView.getPasswordString());
            }
        });
        builder.show();
    }

    @Override
    public void onInputFinished(String password) {
        // The first entry must pass the strength check. A weak one gets a dialog whose only action
        // clears the view; a strong one becomes the compare password for the second entry.
        if (!PayHelper.isStrongPassword(password)) {
            TipDialog.Builder builder = TipDialog.builder();
            builder.setContentRes(R.string.tip_pay_password_to_simple);
            builder.setLeftText("");
            builder.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payPasswordView.clear();
                }
            });
            builder.show();
            return;
        }

        setText(R.id.tv_tip, getString(R.string.tip_input_password_again));
        payPasswordView.setComparePassword(password);
        payPasswordView.clear();
    }

    @Override
    public void onPasswordMismatch(String pass, String comparePass) {
        TipDialog.Builder builder = TipDialog.builder();
        builder.setContentRes(R.string.tip_2password_diff);
        builder.setLeftText("");
        builder.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a mismatch the prompt, the compare password and the input all go back to
                // the first-entry state.
                setText(R.id.tv_tip, getString(R.string.tip_input_pay_password));
                payPasswordView.setComparePassword(null);
                payPasswordView.clear();
            }
        });
        builder.show();
    }

    @Override
    public void onPasswordConfirmed(String password) {
        KeyboardUtils.hideKeyboard(payPasswordView);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getBoolean returns false when the key is missing, so a null bundle or absent flag
        // both lead to the plain set request.
        if (bundle != null && bundle.getBoolean("isForForgetPassword")) {
            HttpRequest request = newRequest();
            request.setPath("user/forget_pay_password");
            request.setId(1040);
            // commonParams are added before the request's own fields.
            request.putParams(commonParams());
            request.putParam("v_code", bundle.getString("checkCode"));
            request.putParam("idcard", bundle.getString("idCardNumber"));
            request.putParam("pay_password", password);
            request.execute(this);
        } else {
            HttpRequest request = newRequest();
            request.setPath("user/set_pay_password");
            request.setId(1037);
            request.putParams(commonParams());
            request.putParam("pay_password", password);
            request.execute(this);
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(payPasswordView);
        // Back asks for confirmation: right finishes without setting a password, left reopens the
        // keyboard and stays.
        TipDialog.Builder builder = TipDialog.builder();
        builder.setContentRes(R.string.tip_pay_password_unset);
        builder.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        builder.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.showKeyboard(payPasswordView);
            }
        });
        builder.show();
    }
}
