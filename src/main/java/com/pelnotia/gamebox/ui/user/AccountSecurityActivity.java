/*
 * Lists the logged-in account and opens the screens that change its login password, pay password
 * or real name. The account text is refreshed on every resume, and the screen closes as soon as
 * nobody is logged in. The pay password entry opens a different screen depending on whether the
 * user already has one.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.ui.pay.PayPasswordActivity;
import com.pelnotia.gamebox.ui.pay.SetPayPasswordActivity;
import com.pelnotia.gamebox.user.UserManager;

/**
 * The logged-in account and the ways to secure it: login password, pay password, real name.
 */
public class AccountSecurityActivity extends TitleActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_security);
        titleBar.setTitle(R.string.account_security);
        // All three rows share this activity's onClick, which tells them apart by view id.
        bindClick(R.id.tv_modify_password, this);
        bindClick(R.id.tv_pay_password, this);
        bindClick(R.id.tv_real_name, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume rather than once in onCreate, so the screen closes when the user
        // was logged out while another screen was on top.
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo == null) {
            finish();
            return;
        }
        setText(R.id.tv_account, userInfo.account);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modify_password:
                ModifyPasswordActivity.startWithTitle(R.string.modify_password);
                break;
            case R.id.tv_pay_password:
                // Read fresh at click time. paypass_set == 1 opens PayPasswordActivity; any other
                // value, or no user at all, opens SetPayPasswordActivity.
                UserInfo userInfo = UserManager.getUserInfo();
                CommonUtils.startActivity(userInfo != null && userInfo.paypass_set == 1
                        ? PayPasswordActivity.class : SetPayPasswordActivity.class);
                break;
            case R.id.tv_real_name:
                CommonUtils.startActivity(RealnameRecognizeActivity.class);
                break;
        }
    }
}
