/*
 * Sends a red packet in two requests. The send button checks the amount and asks
 * red_packet/poundage (id 1046) for the fee, and that answer opens the pay-password dialog; the
 * entered password then triggers red_packet/send (id 1047). The amount field is set on the button
 * click and reused by both the fee dialog and the send. payPwdDialog is created only after the fee
 * answer, before any send can start.
 */
package com.pelnotia.gamebox.ui.redpacket;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.ui.dialog.InputPayPwdForRedPacketDialog;

import http.HttpCall;

/**
 * Sends a red packet of coins to the user with the given id: the amount is entered here, the fee
 * asked of the server, and the pay password confirms the sending.
 */
public class SendRedPacketActivity extends TitleActivity {
    private String targetAidouId;
    /**
     * Trimmed amount text from the last valid send click, shared by the fee request, the dialog
     * and the send request.
     */
    private String amount;
    private InputPayPwdForRedPacketDialog payPwdDialog;

    public static void start(String targetAidouId) {
        Bundle bundle = new Bundle();
        bundle.putString("aidouId", targetAidouId);
        CommonUtils.startActivity(SendRedPacketActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_red_packet);
        titleBar.setTitle(R.string.send_red_packet);
        targetAidouId = getIntent().getStringExtra("aidouId");
        setText(R.id.tv_target, getString(R.string.send_to_who, targetAidouId));
        bindClick(R.id.btn_send, this);
    }

    @Override
    public void onClick(View v) {
        // Clicks other than send go to the base class.
        if (v.getId() != R.id.btn_send) {
            super.onClick(v);
            return;
        }
        amount = ((EditText) findView(R.id.edt_amount)).getText().toString().trim();
        // Text that is not a positive integer stops here with a tip: "" and "abc" parse to the
        // default 0, and "-5" parses to -5.
        if (StringUtils.parseIntOrDefault(amount, 0) <= 0) {
            Toaster.showRes(R.string.tip_input_red_packet_amount);
            return;
        }
        HttpRequest request = newRequest();
        request.setPath("red_packet/poundage");
        request.setId(1046);
        request.putParam("amount", amount);
        request.execute(this);
    }

    private void showPayPwdDialog(String poundage) {
        payPwdDialog = InputPayPwdForRedPacketDialog.builder()
                .setAccountNumber(targetAidouId)
                .setAmount(amount)
                .setPoundage(poundage)
                .setListener(new InputPayPwdForRedPacketDialog.PayPwdListener() {
                    @Override
                    public void onCancel() {
                        payPwdDialog.closeKeyboardAndDismiss();
                    }

                    @Override
                    public void onPasswordEntered(String password) {
                        send(password);
                    }
                })
                .build();
        payPwdDialog.show();
    }

    private void send(String password) {
        HttpRequest request = newRequest();
        request.setPath("red_packet/send");
        request.setId(1047);
        request.putParam("number", targetAidouId);
        request.putParam("amount", amount);
        request.putParam("pay_password", password);
        request.execute(this);
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        if (1046 == id) {
            // A missing fee shows as "0" in the dialog.
            showPayPwdDialog(response.getString("data.poundage", "0"));
        } else if (1047 == id) {
            // On success the dialog closes first, then the screen finishes.
            payPwdDialog.closeKeyboardAndDismiss();
            Toaster.showRes(R.string.send_success);
            finish();
        }
    }

    @Override
    public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
        super.onFailure(id, response, call, e);
        // A wrong password keeps the dialog open for another try.
        if (1047 == id && response.getCode() == 2058) {
            payPwdDialog.clearInput();
        } else if (1047 == id) {
            payPwdDialog.closeKeyboardAndDismiss();
        }
    }
}
