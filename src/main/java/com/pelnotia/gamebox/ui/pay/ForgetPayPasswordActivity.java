/*
 * Lets the user prove who they are with an ID-card number and a server-sent verification code
 * before choosing a new payment password. Tapping the get-code button sends request 1006. When it
 * succeeds, a 60-second countdown starts and the commit button is enabled. Commit checks that both
 * fields are filled and sends request 1041. When that succeeds, the same code and ID number are
 * handed to SetPayPasswordActivity, which resends them with the new password, and this screen
 * closes. Server replies are told apart in onSuccess by the numeric request id.
 */
package com.pelnotia.gamebox.ui.pay;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;

public class ForgetPayPasswordActivity extends TitleActivity implements View.OnClickListener {
    private EditText idCardEdit, checkCodeEdit;
    private Button checkCodeButton;
    private Button commitButton;

    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forget_pay_password);
        titleBar.setTitle(R.string.id_card_verify);
        initViews();
    }

    private void initViews() {
        // If the account contains "@", the label says email and the account itself is shown.
        // Otherwise the label says phone number and the separate phone field is shown instead of
        // the account.
        UserInfo me = UserManager.getUserInfo();
        setText(R.id.tv_name, me.real_name);

        if (me.account.contains("@")) {
            setText(R.id.tv_account, R.string.email);
            setText(R.id.tv_phone_num, me.account);
        } else {
            setText(R.id.tv_account, R.string.phone_number);
            setText(R.id.tv_phone_num, me.phone);
        }

        idCardEdit = (EditText) findView(R.id.edt_idcard);
        checkCodeEdit = (EditText) findView(R.id.edt_check_code);
        // Both buttons send their taps to onClick below, which tells them apart by view id.
        checkCodeButton = (Button) bindClick(R.id.btn_get_check_code, this);
        commitButton = (Button) bindClick(R.id.btn_commit, this);
    }

    /**
     * The timer is built once and reused on later requests, so each new code request restarts the
     * same 60 s countdown with 1 s ticks. onTick shows whole remaining seconds; for example, 59500
     * ms becomes 59. The button is disabled before the timer starts and is enabled again only in
     * onFinish.
     */
    public void startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    checkCodeButton.setText(getString(R.string.reget_x, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    checkCodeButton.setText(R.string.get_check_code);
                    checkCodeButton.setEnabled(true);
                }
            };
        }

        checkCodeButton.setEnabled(false);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        switch (id) {
            // The code was sent. Focus moves to the code field and commit becomes usable.
            case 1006:
                Toaster.showRes(R.string.tip_get_check_code_success);
                checkCodeEdit.requestFocus();
                commitButton.setEnabled(true);
                startCountDown();
                break;
            case 1041:
                // Both values are read from the edit fields at this moment, not at the moment the
                // request was sent, so edits made while the request was in flight are the ones
                // forwarded.
                SetPayPasswordActivity.launchForForgetPassword(checkCodeEdit.getText().toString(),
                        idCardEdit.getText().toString());
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_check_code:
                HttpRequest request = newRequest();
                request.setPath("user/send_msg");
                request.setId(1006);
                request.putParam("type", 4);
                request.execute(this);
                break;
            case R.id.btn_commit:
                // Only emptiness is checked here; the ID-card number and the code get no format
                // check on this screen.
                if (idCardEdit.length() == 0) {
                    Toaster.showRes(R.string.tip_input_id_card_number);
                    return;
                }

                if (checkCodeEdit.length() == 0) {
                    Toaster.showRes(R.string.tip_input_checkcode);
                    return;
                }

                // This reuses the local declared in the first case, because all cases of the
                // switch share one scope.
                request = newRequest();
                request.setPath("user/check_myself");
                request.setId(1041);
                request.putParam("v_code", checkCodeEdit.getText().toString());
                request.putParam("idcard", idCardEdit.getText().toString());
                request.execute(this);
                break;
        }
    }
}
