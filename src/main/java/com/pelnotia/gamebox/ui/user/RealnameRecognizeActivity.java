/*
 * Lets the user view and submit a real name and ID card number, prefilled from the cached
 * UserInfo. onClick validates both fields in order and posts them as request 1013. On success, the
 * returned UserInfo is applied to the cached one and the screen closes. When age_status is 2, the
 * fields are read-only and the submit button is hidden; onUsedClick opens GetBackIdCardActivity.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;

public class RealnameRecognizeActivity extends TitleActivity {

    private EditText realNameEdit, idCardEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_real_name_recognize);

        titleBar.setTitle(R.string.real_name_recognize);
        initViews();
    }

    private void initViews() {
        UserInfo userInfo = UserManager.getUserInfo();
        // Without cached user data there is nothing to prefill, so the screen closes before any
        // view is looked up, leaving both edit fields null.
        if (userInfo == null) {
            Toaster.showRes(R.string.tip_data_error);
            finish();
            return;
        }
        realNameEdit = findView(R.id.edt_real_name);
        idCardEdit = findView(R.id.edt_idcard);

        realNameEdit.setText(userInfo.real_name);
        // Puts the cursor after the prefilled text rather than at its start, and likewise for the
        // ID field below.
        realNameEdit.setSelection(realNameEdit.length());
        idCardEdit.setText(userInfo.idcard);
        idCardEdit.setSelection(idCardEdit.length());

        // already verified: the data can no longer be edited
        if (userInfo.age_status == 2) {
            realNameEdit.setEnabled(false);
            idCardEdit.setEnabled(false);
            hideView(R.id.btn_commit);
            hideView(R.id.tv_hint);
        }
    }

    @Override
    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
        // Only a parsable UserInfo counts as success; a response without one shows the failure
        // toast and keeps the screen open for another try.
        UserInfo userInfo = response.getData(UserInfo.class);
        if (userInfo != null) {
            Toaster.showRes(R.string.commit_success);
            // The cached object is updated in place through its own update method, not replaced in
            // UserManager.
            UserManager.getUserInfo().update(userInfo);
            finish();
        } else {
            Toaster.showRes(R.string.commit_fail);
        }
    }

    public void onClick(View v) {
        String realName = realNameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();

        // Checks run in this order and stop at the first failure, each with its own toast: empty
        // name, name failing isValidInput, empty ID, then an ID that passes neither isValidEntry
        // nor isValidValue. So an ID accepted by either of those two checks is sent.
        if (CommonUtils.isEmpty(realName)) {
            Toaster.showRes(R.string.tip_input_real_name);
            return;
        } else if (!StringUtils.isValidInput(realName)) {
            Toaster.showRes(R.string.tip_real_name_illegal);
            return;
        } else if (CommonUtils.isEmpty(idCard)) {
            Toaster.showRes(R.string.tip_input_id_card_number);
            return;
        } else if (!StringUtils.isValidEntry(idCard) && !StringUtils.isValidValue(idCard)) {
            Toaster.showRes(R.string.tip_id_card_number_illegal);
            return;
        }

        HttpRequest request = newRequest();
        request.setPath("User/idcard_change");
        request.setId(1013);
        request.cancelFor(getRequestTag());

        request.putParam("idcard", idCard);
        request.putParam("real_name", realName);
        request.execute(this);
    }

    public void onUsedClick(View v) {
        CommonUtils.startActivity(GetBackIdCardActivity.class);
    }
}
