/*
 * Changes the payment password in two stages on one PayPsdEditView. The first entry is checked by
 * the server (1038). On success it is kept in oldPassword and the view is cleared for the new
 * password. The new password must differ from the old one and pass PayHelper.isStrongPassword. It
 * then becomes the view's compare password, so the re-entry ends in onPasswordConfirmed or
 * onPasswordMismatch. Confirmation sends 1039 with the old and new passwords. Whether oldPassword
 * is null is the only thing that tells the two stages apart.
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
import com.pelnotia.gamebox.helper.PayHelper;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.view.PayPsdEditView;

public class ModifyPayPasswordActivity extends TitleActivity implements PayPsdEditView.InputListener {
    private PayPsdEditView payPasswordView;
    /**
     * Stays null until the server accepts the first entry. Once set, onInputFinished treats every
     * later entry as a new password.
     */
    private String oldPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_pay_password);
        titleBar.setTitle(R.string.modify_pay_password);
        setText(R.id.tv_tip, R.string.tip_input_pay_password_old);
        payPasswordView = (PayPsdEditView) findView(R.id.edt_pay_password);
        payPasswordView.setInputListener(this);
        KeyboardUtils.showKeyboard(payPasswordView);
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        switch (id) {
            case 1038:
                // The entry is read before clear() empties the view.
                oldPassword = payPasswordView.getPasswordString();
                payPasswordView.clear();
                setText(R.id.tv_tip, R.string.tip_input_pay_password_new);
                KeyboardUtils.showKeyboard(payPasswordView);
                break;
            case 1039:
                Toaster.showRes(R.string.modify_password_success);
                finish();
                break;
        }
    }

    @Override
    public void onFailure(int id, final ApiResponse response, HttpCall call, Exception error) {
        switch (id) {
            case 1038:
                // With code 2058 the left text is empty and the right button says confirm; it
                // clears the view and reopens the keyboard for another try. Any other code shows
                // retry-later on the left, and the right button goes to the forget-password
                // screen.
                TipDialog.Builder builder = TipDialog.builder();
                builder.setContent(response.msg);
                builder.setLeftText(response.code == 2058 ? "" : getString(R.string.retry_later));
                builder.setRightText(getString(response.code == 2058 ? R.string.confirm : R.string.forget_password));
                builder.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (response.code == 2058) {
                            payPasswordView.clear();
                            KeyboardUtils.showKeyboard(payPasswordView);
                        } else {
                            // 忘记密码
                            CommonUtils.startActivity(ForgetPayPasswordActivity.class);
                            ModifyPayPasswordActivity.this.finish();
                        }
                    }
                });
                builder.show();
                break;
            case 1039:
                // Left closes the screen. Right calls onPasswordConfirmed again with the view's
                // current string, while oldPassword still holds the accepted old password.
                builder = TipDialog.builder();
                builder.setContent(response.msg);
                builder.setOnLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModifyPayPasswordActivity.this.finish();
                    }
                });
                builder.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPasswordConfirmed(payPasswordView.getPasswordString());
                    }
                });
                builder.show();
                break;
        }
    }

    @Override
    public void onInputFinished(String password) {
        // First stage: the entry is treated as the current password and sent for checking.
        if (oldPassword == null) {
            KeyboardUtils.hideKeyboard(payPasswordView);
            HttpRequest request = newRequest();
            request.setPath("user/check_pay_password");
            request.setId(1038);
            request.putParams(commonParams());
            request.putParam("pay_password", password);
            request.execute(this);
        } else {
            // A new password equal to the old one is refused. The dialog's button only clears the
            // view and keeps oldPassword, so the user stays on new-password entry.
            if (oldPassword.equals(password)) {
                TipDialog.Builder builder = TipDialog.builder();
                builder.setContentRes(R.string.tip_2pay_password_same);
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

            // The compare password is set and the view cleared, so the next full entry is the
            // confirmation that the listener callbacks below handle.
            setText(R.id.tv_tip, getString(R.string.tip_input_password_again));
            payPasswordView.setComparePassword(password);
            payPasswordView.clear();
        }
    }

    @Override
    public void onPasswordMismatch(String pass, String comparePass) {
        TipDialog.Builder builder = TipDialog.builder();
        builder.setContentRes(R.string.tip_2password_diff);
        builder.setLeftText("");
        builder.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setText(R.id.tv_tip, getString(R.string.tip_input_pay_password_new));
                // Clearing the compare password goes back to choosing the new password.
                // oldPassword is kept, so the first stage is not repeated.
                payPasswordView.setComparePassword(null);
                payPasswordView.clear();
            }
        });
        builder.show();
    }

    @Override
    public void onPasswordConfirmed(String password) {
        KeyboardUtils.hideKeyboard(payPasswordView);
        HttpRequest request = newRequest();
        request.setPath("user/modify_pay_password");
        request.setId(1039);
        // pay_password carries the verified old password and new_pay_password carries the
        // confirmed one.
        request.putParam("pay_password", oldPassword);
        request.putParam("new_pay_password", password);
        request.execute(this);
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(payPasswordView);
        // Back does not close the screen at once: left reopens the keyboard and stays, right
        // finishes.
        TipDialog.Builder builder = TipDialog.builder();
        builder.setContentRes(R.string.tip_pay_password_unmodify);
        builder.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.showKeyboard(payPasswordView);
            }
        });
        builder.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        builder.show();
    }
}
