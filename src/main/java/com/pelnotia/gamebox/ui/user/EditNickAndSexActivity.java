/*
 * Edits one field of the logged-in user's profile. The title resource passed to start() picks the
 * field: the sex shows radio buttons, while the signature and the nickname share one text box.
 * Save sends only that field to user/modify_user_info. A successful answer stores the returned
 * user and closes the screen.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;

/**
 * Edits one profile field of the logged-in user, chosen by the title: the nickname, the sex or the
 * signature.
 */
public class EditNickAndSexActivity extends TitleActivity implements View.OnClickListener {
    /**
     * Doubles as the field selector; onCreate and onClick compare it against R.string.modify_sex
     * and R.string.signature.
     */
    private int titleRes;
    private EditText textEdit;
    private RadioButton maleButton;

    public static void start(int titleRes) {
        Bundle args = new Bundle();
        args.putInt("titleRes", titleRes);
        CommonUtils.startActivity(EditNickAndSexActivity.class, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_nick_sex);
        // Without the extra, the screen edits the nickname.
        titleRes = getIntent().getIntExtra("titleRes", R.string.modify_nick);
        titleBar.setTitle(titleRes);
        titleBar.setRightText(R.string.save);
        titleBar.setRightClickListener(this);

        UserInfo userInfo = UserManager.getUserInfo();
        // The title bar is already set up when the screen closes here. The views below are looked
        // up only when a user is present.
        if (userInfo == null) {
            finish();
            return;
        }
        textEdit = findView(R.id.edt_text);
        maleButton = findView(R.id.rb_male);
        if (titleRes == R.string.modify_sex) {
            hideView(R.id.edt_text);
            maleButton.setChecked(userInfo.sex == UserInfo.SEX_MALE);
            ((RadioButton) findView(R.id.rb_female)).setChecked(userInfo.sex != UserInfo.SEX_MALE);
        } else {
            hideView(R.id.rg_sex);
            String text = titleRes == R.string.signature ? userInfo.signature : userInfo.nickname;
            textEdit.setText(text);
            // Places the cursor after the existing text.
            textEdit.setSelection(textEdit.length());
        }
    }

    @Override
    public void onClick(View v) {
        // Every field goes to the same path and request id; only the param name changes.
        HttpRequest request = newRequest();
        request.setPath("user/modify_user_info");
        request.setId(1012);
        if (titleRes == R.string.modify_sex) {
            request.putParam("sex", maleButton.isChecked() ? UserInfo.SEX_MALE : UserInfo.SEX_FEMALE);
        } else if (titleRes == R.string.signature) {
            // The signature is trimmed and may be sent empty, which clears it.
            request.putParam("signature", textEdit.getText().toString().trim());
        } else {
            String nickname = textEdit.getText().toString().trim();
            // Only the nickname must be non-empty after trimming. With an empty one the tip is
            // shown and no request is sent.
            if (nickname.length() == 0) {
                Toaster.showRes(R.string.account_tip_input_nickname);
                return;
            }
            request.putParam("nickname", nickname);
        }
        request.setLoadingView(getLoadingView());
        request.execute(this);
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        // If the answer holds no user, the stored user is left as it was, but the success tip
        // still shows and the screen closes.
        UserInfo userInfo = response.getData(UserInfo.class);
        if (userInfo != null) UserManager.setUserInfo(userInfo);
        Toaster.showRes(R.string.save_success);
        finish();
    }
}
