/*
 * Drives a two-step password reset. In step one, a code is sent to the entered account (request
 * 1003) and a 60 s countdown blocks repeat sends. The code is then verified (request 1004), and
 * success slides in step two. In step two, the two passwords are checked for a match and submitted
 * together with the account and code still held in the step-one fields (request 1005); success
 * closes the screen. One next button serves both steps, and the visibility of step one picks which
 * step runs.
 */
package com.pelnotia.gamebox.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.ActivityHelper;
import com.pelnotia.gamebox.base.common.ViewBind;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.AnimUtils;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.util.AccountUtils;

public class ModifyPasswordActivity extends TitleActivity implements View.OnClickListener {
    @ViewBind(R.id.box_step1)
    private View stepOneBox;
    @ViewBind(value = R.id.tv_get_checkcode, bindClick = true)
    private TextView getCheckCodeButton;
    @ViewBind(R.id.edt_phone_email)
    private EditText phoneEmailEdit;
    @ViewBind(R.id.edt_check_code)
    private EditText checkCodeEdit;
    @ViewBind(R.id.edt_password)
    private EditText passwordEdit;
    @ViewBind(R.id.edt_password2)
    private EditText password2Edit;
    @ViewBind(R.id.box_step2)
    private View stepTwoBox;

    /**
     * True from startCountdown until the timer's onFinish; while it is set, code-request clicks
     * are ignored.
     */
    private boolean isCounting;
    private CountDownTimer countDownTimer;

    /**
     * Hiding step one is what makes later next clicks take the password branch.
     */
    private void showStepTwo() {
        AnimUtils.hideWithAnim(stepOneBox, R.anim.slide_left_out);
        AnimUtils.showWithAnim(stepTwoBox, R.anim.slide_right_in);
        passwordEdit.requestFocus();
        setText(R.id.btn_next, R.string.complete);
    }

    /**
     * The titleId extra sets the title bar text; if it is absent, onCreate falls back to
     * modify_password.
     */
    public static void startWithTitle(int titleId) {
        Bundle args = new Bundle();
        args.putInt("titleId", titleId);
        CommonUtils.startActivity(ModifyPasswordActivity.class, args);
    }

    /**
     * Like startWithTitle, but also passes a phone number that onCreate writes into the account
     * field.
     */
    public static void startWithPhone(int titleId, String phone) {
        Bundle args = new Bundle();
        args.putInt("titleId", titleId);
        args.putString("phone", phone);

        CommonUtils.startActivity(ModifyPasswordActivity.class, args);
    }

    /**
     * The timer is built once and reused. It runs for 60000 ms and ticks every 1000 ms, and the
     * button shows whole seconds left; for example 59000 ms left shows "59". onFinish restores the
     * label and colour and clears isCounting.
     */
    public void startCountdown() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCheckCodeButton.setText(String.valueOf(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    getCheckCodeButton.setText(R.string.get_check_code);
                    getCheckCodeButton.setTextColor(Color.parseColor("#ff833b"));
                    isCounting = false;
                }
            };
        }
        isCounting = true;
        getCheckCodeButton.setTextColor(Color.GRAY);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the button after the activity is
        // destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next: {
                String edtPhone = phoneEmailEdit.getText().toString();
                String edtCode = checkCodeEdit.getText().toString();
                // The step-one box is visible until showStepTwo hides it, so its visibility tells
                // the two steps apart.
                if (stepOneBox.getVisibility() == View.VISIBLE) {
                    if (!AccountUtils.checkAccountAndCode(edtPhone, edtCode)) {
                        return;
                    }
                    HttpRequest request = newRequest();
                    request.setPath("user/forget_sms_verify");
                    request.setId(1004);
                    request.putParam("phone", edtPhone);
                    request.putParam("v_code", edtCode);
                    request.putParam("status", 0);
                    request.execute(this);
                } else {
                    String pwd1 = passwordEdit.getText().toString();
                    String pwd2 = password2Edit.getText().toString();
                    if (!AccountUtils.checkPassword(pwd1)) {
                        return;
                    }

                    if (!pwd1.equals(pwd2)) {
                        Toaster.showRes(R.string.tip_2password_diff);
                        return;
                    }

                    HttpRequest request = newRequest();
                    request.setPath("user/forget_password");
                    request.setId(1005);
                    // The hidden step-one fields keep their text, so the account and code checked
                    // in step one are reused here.
                    request.putParam("account", edtPhone);
                    request.putParam("v_code", edtCode);
                    request.putParam("password", pwd1);
                    request.execute(this);
                }

                break;
            }

            case R.id.tv_get_checkcode: {
                // During the countdown the click is dropped, with no message to the user.
                if (!isCounting) {
                    String edtPhone = phoneEmailEdit.getText().toString();
                    if (!AccountUtils.checkAccount(edtPhone)) {
                        return;
                    }
                    HttpRequest request = newRequest();
                    request.setPath("user/forget_send_msg");
                    request.setId(1003);
                    request.putParam("account", edtPhone);
                    request.execute(this);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bind must come after setContentView so the bound views exist. Code that touches the
        // bound fields, like the phone prefill below, must come after bind.
        setContentView(R.layout.act_forgetpass);
        // Falls back to modify_password when the starter passed no titleId.
        titleBar.setTitle(getIntent().getIntExtra("titleId", R.string.modify_password));
        ActivityHelper.bind(this);

        String phone = getIntent().getStringExtra("phone");
        // Puts the cursor at the end of a prefilled phone number.
        if (CommonUtils.isNotEmpty(phone)) {
            phoneEmailEdit.setText(phone);
            phoneEmailEdit.setSelection(phoneEmailEdit.length());
        }
        newRequest().setParser(createParser());
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        // The base handler runs first, before the step-specific action.
        super.onSuccess(id, response, call);
        switch (id) {
            case 1003:
                // Once the code is sent, focus moves to the code field and the countdown starts,
                // which locks the send button.
                Toaster.showRes(R.string.tip_get_check_code_success);
                checkCodeEdit.requestFocus();
                startCountdown();
                break;

            case 1004:
                showStepTwo();
                break;
            case 1005:
                Toaster.showRes(R.string.modify_password_success);
                finish();
                break;
        }

    }
}
