/*
 * Registers a new account by phone or e-mail with a verification code, or, when started with a
 * WeChat token, binds that WeChat login to a phone. Tapping get-code sends request 1006. Its
 * success starts a 60-second countdown and enables the register button once the rule box is also
 * checked. Tapping register validates the input and sends 1007 on the plain path or 1015 on the
 * WeChat path. Both end in onSuccess, which saves the login data, caches the returned UserInfo,
 * records the last login time and closes the screen. The @ViewBind fields are filled by
 * ActivityHelper.bind after setContentView.
 */
package com.pelnotia.gamebox.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.ActivityHelper;
import com.pelnotia.gamebox.base.common.ViewBind;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.config.AppConfig;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.util.AccountUtils;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RegisterActivity extends TitleActivity implements View.OnClickListener {
    @ViewBind(R.id.edt_phone_email)
    private EditText phoneEmailEdit;

    @ViewBind(bindClick = true, value = R.id.tv_get_checkcode)
    private TextView getCodeBtn;

    @ViewBind(R.id.edt_check_code)
    private EditText checkCodeEdit;

    @ViewBind(R.id.edt_password)
    private EditText passwordEdit;

    @ViewBind(R.id.box_password)
    private View passwordBox;

    @ViewBind(bindClick = true, value = R.id.btn_register)
    private Button registerBtn;

    @ViewBind(R.id.cb_rule)
    private CheckBox ruleCheck;

    @ViewBind(R.id.tv_rule)
    private TextView ruleText;

    /**
     * fromWechat is true when a non-empty wxToken was passed, and bindWechat means a user was
     * already logged in at that point. counting blocks new code requests while the countdown runs,
     * and codeSent records that a code request succeeded and gates the register button.
     */
    private String wxToken;
    private boolean fromWechat, bindWechat, counting, codeSent;

    private CountDownTimer countDownTimer;

    /**
     * Entry point for the WeChat path; the token arrives as the "wxToken" extra read in onCreate.
     */
    public static void startWithWxToken(String token) {
        Bundle bundle = new Bundle();
        bundle.putString("wxToken", token);
        CommonUtils.startActivity(RegisterActivity.class, bundle);
    }

    /**
     * Empty override with no super call, so nothing runs at this hook for this screen.
     */
    @Override
    protected void onPreInit() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        ActivityHelper.bind(this);

        wxToken = getIntent().getStringExtra("wxToken");
        fromWechat = CommonUtils.isNotEmpty(wxToken);
        if (fromWechat) {
            bindWechat = UserManager.isLoggedIn();
            // The title is bind_wechat when a user is logged in and bind_phone otherwise; plain
            // registration uses register.
            titleBar.setTitle(bindWechat ? R.string.bind_wechat : R.string.bind_phone);
        } else {
            titleBar.setTitle(R.string.register);
        }

        if (fromWechat) {
            // The WeChat path starts without the password box, which onSuccess may show again
            // depending on existphone.
            passwordBox.setVisibility(View.GONE);
            registerBtn.setText(R.string.bind);
        }

        ruleText.setText(Html.fromHtml(getString(R.string.read_app_rule)));
        ruleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both conditions are needed, so unchecking the rules disables the button even
                // after a code has arrived.
                registerBtn.setEnabled(ruleCheck.isChecked() && codeSent);
            }
        });
        newRequest().cancelFor(getRequestTag());
    }

    @Override
    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
        super.onSuccess(requestId, response, call);
        switch (requestId) {
            case 1006:
                Toaster.showRes(R.string.tip_get_check_code_success);
                codeSent = true;
                checkCodeEdit.requestFocus();
                // Mirrors the check listener: the button is enabled only if the rules are already
                // accepted.
                if (ruleCheck.isChecked()) registerBtn.setEnabled(true);
                startCountDown();

                // a phone without an account yet needs a login password
                if (fromWechat) {
                    // A missing existphone counts as 0, which also shows the password box.
                    int existPhone = response.getInt("data.existphone", 0);
                    if (existPhone == 0) passwordBox.setVisibility(View.VISIBLE);
                }
                break;
            case 1007:
            case 1015:
                // Login data is saved before the UserInfo check; if no UserInfo parses, nothing
                // else happens and the screen stays open.
                AccountUtils.saveLoginData(response.getData());
                UserInfo userInfo = response.getData(UserInfo.class);
                if (userInfo != null) {
                    UserManager.setUserInfo(userInfo);
                    AppConfig.getInstance().setLastLoginTime(System.currentTimeMillis());
                    // bindWechat selects the bind toast, while plain registration and WeChat
                    // without a prior login both show register_success.
                    Toaster.showRes(bindWechat ? R.string.bind_success : R.string.register_success);
                    finish();
                }
                break;
        }
    }

    /**
     * The timer is created once and reused; each call restarts it at 60000 ms with a tick every
     * 1000 ms, so the button shows the get-code text with seconds left, counting down from about
     * 60.
     */
    public void startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCodeBtn.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.get_check_code), millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    getCodeBtn.setText(R.string.get_check_code);
                    getCodeBtn.setTextColor(Color.parseColor("#ff833b"));
                    // This is the only place counting returns to false, which allows a new code
                    // request.
                    counting = false;
                }
            };
        }
        counting = true;
        getCodeBtn.setTextColor(Color.GRAY);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any further tick or finish from touching the views after the activity
        // is destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_checkcode:
                if (counting) {
                    return;
                }
                String account = phoneEmailEdit.getText().toString();
                // The type is 3 on the WeChat path and 1 for plain registration, and it is sent to
                // the server as is.
                int type = fromWechat ? 3 : 1;
                // A false result from checkAccount stops here without sending any request.
                if (!AccountUtils.checkAccount(account)) return;

                HttpRequest request = newRequest();
                request.setPath("user/send_msg");
                request.setId(1006);
                request.putParam("phone", account);
                request.putParam("type", type);
                request.execute(this);
                break;
            case R.id.btn_register:
                String account2 = phoneEmailEdit.getText().toString();
                String code = checkCodeEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (!AccountUtils.checkAccountAndCode(account2, code)) return;

                Map<String, Object> params = new HashMap<>();
                params.put("phone", account2);
                params.put("v_code", code);

                // A password is required and sent only while the box is visible; on the WeChat
                // path that happens only after request 1006 reported existphone 0.
                if (passwordBox.getVisibility() == View.VISIBLE) {
                    if (password.length() == 0) {
                        Toaster.showRes(R.string.tip_set_login_password);
                        return;
                    } else if (!StringUtils.isValidText(password)) {
                        Toaster.showRes(R.string.tip_password_format_err);
                        return;
                    }
                    params.put("password", password);
                }

                // Position parameters are optional; when getPositionParams returns null, the
                // request goes without them.
                Map<String, Object> position = AccountUtils.getPositionParams();
                if (position != null) {
                    params.putAll(position);
                }

                if (fromWechat) {
                    HttpRequest request2 = newRequest();
                    request2.setPath("user/wx_register");
                    request2.setId(1015);
                    request2.putParams(params);
                    request2.putParam("token", wxToken);
                    request2.execute(this);
                } else {
                    // default nickname: masked e-mail or the phone's last four digits
                    String nickname = account2.contains("@") ?
                            account2.substring(0, 1) + "***" + account2.substring(account2.lastIndexOf("@")) :
                            getString(R.string.phone_user_x, account2.substring(account2.length() - 4));

                    HttpRequest request2 = newRequest();
                    request2.setPath("user/user_phone_register");
                    request2.setId(1007);
                    request2.putParams(params);
                    request2.putParam("nickname", nickname);
                    request2.putParam("sex", UserInfo.SEX_MALE);
                    request2.execute(this);
                }
                break;
            case R.id.tv_rule:
                WebViewActivity.start("", "http://agreement.example/app.php/article/agreement");
                break;
        }
    }
}
