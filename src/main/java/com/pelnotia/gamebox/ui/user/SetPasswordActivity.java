/*
 * Sets a login password for the phone number passed in by startWithPhone, then logs the user in
 * from the response. The login button is enabled only while the text has 8 or more characters. A
 * click checks the text with AccountUtils.checkPassword and posts account and password as request
 * 1375. On success, the login data and UserInfo are stored, the screen closes and a
 * "removeLoginActivity" broadcast is sent; the ignore button just closes. An eye icon toggles the
 * password between hidden and visible.
 */
package com.pelnotia.gamebox.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.ActivityHelper;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.config.AppConfig;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.util.AccountUtils;

public class SetPasswordActivity extends TitleActivity implements View.OnClickListener {
    private EditText passwordEdit;
    private Button loginBtn;
    private String phone;
    private ImageView pwdToggle;
    /**
     * Starts false to match the hidden state, and togglePasswordVisibility flips it on each tap.
     */
    private boolean passwordVisible = false;

    /**
     * The phone is later sent as the "account" parameter; the check code travels as the
     * "checkCode" extra.
     */
    public static void startWithPhone(String phone, String checkCode) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("checkCode", checkCode);
        CommonUtils.startActivity(SetPasswordActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setpass);
        titleBar.setTitle(R.string.tip_set_login_password);
        ActivityHelper.bind(this);

        phone = getIntent().getStringExtra("phone");
        getIntent().getStringExtra("checkCode");

        passwordEdit = findView(R.id.edt_password);
        loginBtn = findView(R.id.btn_login);
        TextView ignoreView = findView(R.id.btn_ignore);

        bindClick(R.id.btn_login, this);
        bindClick(R.id.btn_ignore, this);

        // bindClick returns the bound view, which is kept so the toggle can swap its icon.
        pwdToggle = bindClick(R.id.img_pwd_action, this);

        newRequest().cancelFor(getRequestTag());
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // For example, 7 characters keep the button disabled and 8 enable it; deleting
                // back below 8 disables it again.
                if (s.length() >= 8) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
        super.onSuccess(requestId, response, call);
        if (requestId == 1375) {
            // Login data is saved even if no UserInfo parses; in that case the login toast is
            // skipped, but the password toast, finish and broadcast still happen.
            AccountUtils.saveLoginData(response.getData());
            UserInfo userInfo = response.getData(UserInfo.class);
            if (userInfo != null) {
                UserManager.setUserInfo(userInfo);
                AppConfig.getInstance().setLastLoginTime(System.currentTimeMillis());
                Toaster.showRes(R.string.login_success);
            }
            Toaster.showRes(R.string.modify_password_success);
            finish();
            // The broadcast goes out after finish is requested, with action "removeLoginActivity"
            // for any receiver registered for it.
            sendBroadcast(new Intent("removeLoginActivity"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String password = passwordEdit.getText().toString();
                // A false result from checkPassword stops here without sending any request.
                if (!AccountUtils.checkPassword(password)) return;

                HttpRequest request = newRequest();
                request.setPath("user/set_password");
                request.setId(1375);
                request.putParam("account", phone);
                request.putParam("password", password);
                request.execute(this);
                break;
            case R.id.btn_ignore:
                finish();
                break;
            case R.id.img_pwd_action:
                togglePasswordVisibility();
                break;
        }
    }

    /**
     * Both states keep TYPE_CLASS_TEXT: showing sets the visible-password variant, and hiding
     * restores the password one. The cursor is then put back at the end.
     */
    private void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdToggle.setImageResource(R.drawable.ic_pwd_hide);
            passwordVisible = false;
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdToggle.setImageResource(R.drawable.ic_pwd_show);
            passwordVisible = true;
        }
        passwordEdit.setSelection(passwordEdit.length());
    }
}
