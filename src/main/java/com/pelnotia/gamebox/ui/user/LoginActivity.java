/*
 * Logs a user in by password, SMS code or WeChat authorisation. Each path sends a request with its
 * own id (1002, 1001, 1014), and onSuccess handles all three the same way: save the login data,
 * store the user info, finish, and report the account with a follow-up request. Asking for an SMS
 * code needs a valid account and a passed slide check; onVerified sends the request, and a
 * 60-second countdown blocks repeats. WeChat results and user events arrive through EventBus,
 * registered in onCreate. A broadcast receiver is live only between onResume and onPause.
 */
package com.pelnotia.gamebox.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.util.AnimUtils;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.util.AccountUtils;
import com.pelnotia.gamebox.config.AppConfig;
import com.pelnotia.gamebox.helper.ShareHelper;
import com.pelnotia.gamebox.ui.dialog.SlidingVerificationCodeDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import http.HttpCall;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面
 */
public class LoginActivity extends TitleActivity implements View.OnClickListener, SlidingVerificationCodeDialog.OnVerificationListener {

    /**
     * Mirrors the password field's input type; togglePwdVisibility flips it together with the eye
     * icon.
     */
    private boolean pwdVisible = false;//密码是否可见

    private EditText phoneEdit;
    private EditText checkCodeEdit;//获取验证码编辑框
    private TextView getCodeView;//获取验证码
    private EditText passwordEdit;
    private ImageView pwdToggleView;

    private FrameLayout checkCodeLayout;//验证码登录界面总体布局
    private LinearLayout pwdLayout;//密码登录界面总体布局
    private LinearLayout loginLayout;
    private LinearLayout smsLoginLayout;
    private LinearLayout checkCodeOptions;
    private LinearLayout pwdOptions;

    private CountDownTimer countDownTimer;
    private SlidingVerificationCodeDialog verificationDialog;
    /**
     * True from countdown start until onFinish. While true, tapping the get-code view does
     * nothing, so a second code can't be requested within the 60 seconds.
     */
    private boolean codeSending;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        titleBar.setTitle(R.string.login);

        initViews();
        EventBusUtils.register(this);
    }

    @Override
    protected void onSetupContent() {
        // do none
    }

    private void initViews() {
        //初始化控件
        checkCodeLayout = findView(R.id.ll_check_code);
        pwdLayout = findView(R.id.ll_pwd);
        loginLayout = findView(R.id.ll_login);
        smsLoginLayout = findView(R.id.ll_sms_login);
        checkCodeOptions = findView(R.id.ll_options_in_check_Code_UI);
        pwdOptions = findView(R.id.ll_options_in_pwd_UI);

        LinearLayout wechatLayout = findView(R.id.box_wechat_login);

        phoneEdit = findView(R.id.edt_phone_email);
        checkCodeEdit = findView(R.id.edt_check_code);
        // bindClick both attaches this listener and returns the view, which is why its result can
        // be stored in a field.
        getCodeView = bindClick(R.id.tv_get_checkcode, this);

        passwordEdit = findView(R.id.edt_password);
        pwdToggleView = bindClick(R.id.img_pwd_action, this);

        Button loginBtn = bindClick(R.id.btn_login, this);
        Button smsLoginBtn = bindClick(R.id.btn_sms_login, this);
        bindClick(R.id.tv_options_in_check_Code_UI, this);
        bindClick(R.id.tv_options_in_pwd_UI, this);
        bindClick(R.id.tv_forget_pw, this);

        bindClick(R.id.iv_wechat, this);
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The eye icon is gone while the field is empty and appears as soon as any
                // character is typed.
                pwdToggleView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        // One dialog instance is reused for every code request; its listener sends a passed check
        // to onVerified and a failed one to onVerificationFailed.
        verificationDialog = SlidingVerificationCodeDialog.newInstance();
        verificationDialog.setVerificationListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                loginByPassword();
                break;

            //点击验证码登录
            case R.id.btn_sms_login:
                loginBySms();
                break;

            case R.id.tv_options_in_check_Code_UI:
                showCheckCodeLogin();
                break;
            case R.id.tv_options_in_pwd_UI:
                showPwdLogin();
                break;
            case R.id.img_pwd_action:
                togglePwdVisibility();
                break;
            case R.id.iv_wechat:
                loginByWechat();
                break;
            case R.id.tv_forget_pw:
                ModifyPasswordActivity.startWithPhone(R.string.reset_password, phoneEdit.getText().toString().trim());
                break;
            case R.id.tv_get_checkcode:
                // The account check comes first, so an invalid account never opens the dialog. The
                // SMS request itself is sent from onVerified, not here.
                if (!AccountUtils.checkAccount(phoneEdit.getText().toString())) return;
                if (codeSending) return;
                // 发送短信验证码
                verificationDialog.show();
                break;
            default:
                break;
        }
    }

    private void loginByWechat() {
        // The API object is created with the app id from ShareHelper. If WeChat is not installed,
        // a toast is shown and no request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, ShareHelper.WECHAT_APP_ID);
        // 没有微信
        if (!api.isWXAppInstalled()) {
            Toaster.showRes(R.string.tip_wechat_not_install);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Appending the current time makes each request's state string distinct.
        req.state = "com.pelnotia.gamebox.wechat.login_" + System.currentTimeMillis();
        api.sendReq(req);
    }

    /**
     * 密码眼睛只在编辑框里有字的情况下出现
     *
     */
    private void togglePwdVisibility() {
        if (pwdVisible) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdToggleView.setImageResource(R.drawable.ic_pwd_hide);
            pwdVisible = false;
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdToggleView.setImageResource(R.drawable.ic_pwd_show);
            pwdVisible = true;
        }

        // Moves the cursor to the end of the text after the input type changes, so typing
        // continues after the existing characters.
        passwordEdit.setSelection(passwordEdit.length());
    }

    /**
     * Hides the check-code layout, its options and the SMS login button, and shows the password
     * layout, its options and the login button. It also runs after request 1128 succeeds.
     */
    private void showCheckCodeLogin() {
        AnimUtils.hideWithAnim(checkCodeLayout, R.anim.slide_left_out);
        AnimUtils.hideWithAnim(checkCodeOptions, R.anim.slide_left_out);
        AnimUtils.hideWithAnim(smsLoginLayout, R.anim.alpha_out);
        AnimUtils.showWithAnim(pwdLayout, R.anim.slide_right_in);
        AnimUtils.showWithAnim(pwdOptions, R.anim.slide_right_in);
        AnimUtils.showWithAnim(loginLayout, R.anim.alpha_in);
    }

    /**
     * The reverse of showCheckCodeLogin: hides the password views and shows the check-code views.
     * It also runs when password login fails with code 1004.
     */
    private void showPwdLogin() {
        AnimUtils.hideWithAnim(pwdLayout, R.anim.slide_right_out);
        AnimUtils.hideWithAnim(pwdOptions, R.anim.slide_right_out);
        AnimUtils.hideWithAnim(loginLayout, R.anim.alpha_out);
        AnimUtils.showWithAnim(checkCodeLayout, R.anim.slide_left_in);
        AnimUtils.showWithAnim(checkCodeOptions, R.anim.slide_left_in);
        AnimUtils.showWithAnim(smsLoginLayout, R.anim.alpha_in);
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops the countdown from updating getCodeView after the activity is
        // destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }


    /**
     * 动态注册"removeLoginActivity"的广播，结果对应着下方的logoutReceiver
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("removeLoginActivity");
        // Registered on every onResume and removed in onPause. The two calls must stay paired,
        // because unregistering a receiver that isn't registered throws.
        registerReceiver(this.logoutReceiver, filter);
    }


    /**
     * 收到广播时关闭当前页面，并发出"firstLoginActivity"广播
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        // Closes this page and then sends the "firstLoginActivity" broadcast in turn.
        public void onReceive(Context context, Intent intent) {
            finish();

            sendBroadcast(new Intent("firstLoginActivity"));

        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        //取消"removeLoginActivity"的广播
        this.unregisterReceiver(this.logoutReceiver);
    }


    @Override
    public void onVerified() {
        sendSmsCode();
    }

    @Override
    public void onVerificationFailed() {
        Toaster.showRes(R.string.verification_fail);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(UserEvent event) {
        // Only events of type 1 close the page, and only when a user is logged in by then, e.g.
        // after a login completed elsewhere.
        if (event.type == 1 && UserManager.isLoggedIn()) {
            finish();
        }
    }

    /**
     * 微信授权结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLoginRet(SendAuth.Resp resp) {
        // Any code other than ERR_OK, such as a cancel or a denial, is dropped without a message.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            HttpRequest request = newRequest();
            request.setPath("user/wechat_login");
            request.setId(1014);
            request.setLoadingView(getLoadingView());
            request.putParam("code", resp.code);
            request.putParams(AccountUtils.getCommonParams());
            request.execute(this);
        }
    }

    @Override
    public void onSuccess(int requestCode, ApiResponse response, HttpCall httpCall) {
        switch (requestCode) {
            case 1014: // 微信登录
            case 1002:// 密码登录
            case 1001:// 验证码登录
                // Login data is saved before parsing. If userInfo comes back null, the page stays
                // open, but the follow-up request below still runs.
                AccountUtils.saveLoginData(response.getData());
                UserInfo userInfo = response.getData(UserInfo.class);

                if (userInfo != null) {

                    UserManager.setUserInfo(userInfo);
                    AppConfig.getInstance().setLastLoginTime(System.currentTimeMillis());
                    Toaster.showRes(R.string.login_success);
                    finish();
                }

                // Sent after every successful login with the account now held by UserManager. Both
                // callbacks are empty, so its result is ignored.
                HttpRequest request = newRequest();
                request.setPath("user/updateHelperLogin");
                request.setId(1371);
                request.putParam("account", UserManager.getAccount());
                request.putParams(AccountUtils.getCommonParams());
                request.setLoadingView(getLoadingView());
                request.execute(new HttpRequest.HttpCallback() {
                    @Override
                    public void onFailure(int requestCode, ApiResponse response, HttpCall httpCall, Exception e) {

                    }

                    @Override

                    public void onSuccess(int requestCode, ApiResponse response, HttpCall httpCall) {

                    }
                });


                // When the message equals either of these two literals, SetPasswordActivity opens
                // with the phone and password as typed.
                if (response.msg.equals("注册成功") || response.msg.equals("设置密码")) {
                    SetPasswordActivity.startWithPhone(phoneEdit.getText().toString(), passwordEdit.getText().toString());
                    return;
                }
                break;
            //获取验证码
            case 1006:
                Toaster.showRes(R.string.tip_get_check_code_success);
                startCountDown();
                break;
            case 1003:
                Toaster.showRes(R.string.tip_get_check_code_success);
                startCountDown();
                break;
            case 1128:
                response.getString("data.token", "");
                showCheckCodeLogin();
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, ApiResponse response, HttpCall httpCall, Exception e) {
        // Read once and may be null; only the WeChat branch uses it.
        String token = response.getString("data.token", null);
        // A WeChat login failing with code 2034 and carrying a token opens registration with that
        // token and closes this page.
        if (requestCode == 1014 && response.code == 2034 && CommonUtils.isNotEmpty(token)) {
            RegisterActivity.startWithWxToken(token);
            finish();
        } else if (requestCode == 1002 && response.code == 1004) {// 密码登录，用户未注册
            showPwdLogin();
            Toaster.showRes(R.string.user_have_not_registered);
        } else {
            // Every other failure falls through to the base class handling.
            super.onFailure(requestCode, response, httpCall, e);
        }
    }

    private void loginByPassword() {
        String account = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // A false result from checkAccount ends the attempt; an empty password ends it with a
        // toast.
        if (!AccountUtils.checkAccount(account)) return;
        if (password.length() == 0) {
            Toaster.showRes(R.string.tip_input_password);
            return;
        }

        HttpRequest request = newRequest();
        request.setPath("user/user_login");
        request.setId(1002);
        request.putParam("account", account);
        request.putParam("password", password);
        request.putParams(AccountUtils.getCommonParams());
        request.setLoadingView(getLoadingView());
        request.execute(this);
    }

    /**
     * 设置验证码登录请求响应
     *
     */
    private void loginBySms() {
        String account = phoneEdit.getText().toString();
        String checkCode = checkCodeEdit.getText().toString();

        if (!AccountUtils.checkAccount(account)) return;
        if (checkCode.length() == 0) {
            Toaster.showRes(R.string.tip_input_checkcode);
            return;
        }

        HttpRequest request = newRequest();
        request.setPath("user/user_sms_login");
        request.setId(1001);
        request.putParam("account", account);
        // The typed code is sent as v_code, along with the account and the common params.
        request.putParam("v_code", checkCode);
        request.putParams(AccountUtils.getCommonParams());
        request.setLoadingView(getLoadingView());
        request.execute(this);
    }

    /**
     * 开始从60秒倒计时
     *
     */
    private void startCountDown() {
        if (countDownTimer == null) {
            // 60000 ms in total with a tick every 1000 ms; onTick shows the whole seconds left,
            // e.g. 59000 ms gives 59. The timer is created once and restarted on later calls.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millis) {
                    getCodeView.setText(getString(R.string.tip_get_code_start, millis / 1000L));
                }

                @Override
                public void onFinish() {
                    getCodeView.setText(R.string.code_resend);
                    getCodeView.setTextColor(Color.parseColor("#ff833b"));
                    codeSending = false;
                }
            };
        }
        // Set before start so that taps during the countdown are ignored. The grey colour stays
        // until onFinish restores the highlight colour.
        codeSending = true;
        getCodeView.setTextColor(Color.parseColor("#8a8a8a"));// 文字颜色设为灰色
        countDownTimer.start();
    }

    private void sendSmsCode() {
        // Sent as typed, without trimming and, unlike the login requests, without the common
        // params.
        String account = phoneEdit.getText().toString();

        HttpRequest request = newRequest();
        request.setPath("user/send_msg");
        request.setId(1006);
        request.putParam("phone", account);
        request.execute(this);
    }

    /**
     * Passes the account in the Bundle under the key "account" and starts this activity through
     * CommonUtils.
     */
    public static void start(String account) {
        Bundle args = new Bundle();
        args.putString("account", account);
        CommonUtils.startActivity(LoginActivity.class, args);
    }
}
