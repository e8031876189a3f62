/*
 * Serves a game's SDK request on a single screen. A login request shows LoginTipsFragment, sending
 * the user through the login screen first when needed. Every other command hands the whole request
 * bundle to SelPayTypeFragment, with the command as the product type. Whatever ends the screen
 * goes through finishPay, which returns the code, data, account and the request's transaction to
 * the calling game.
 */
package com.pelnotia.gamebox.opensdk;

import android.content.Intent;
import android.os.Bundle;

import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.opensdk.ui.LoginTipsFragment;
import com.pelnotia.gamebox.opensdk.ui.SelPayTypeFragment;
import com.pelnotia.gamebox.user.UserManager;

/**
 * The screen a game starts through the SDK, its intent extras being the SDK's request Bundle. Command 1 logs the game
 * in with the box account; command 2 pays a coin order (CoinPayRequest) and any other command a product
 * (PayRequest). The result goes back to the game with setResult: code 0 done, -1 order mismatch, -2 cancelled.
 */
public class EntryActivity extends BaseActivity {
    public static final String KEY_COMMAND = "_hmboxapi_command_type";
    public static final String KEY_TRANSACTION = "_hmboxapi_basereq_transaction";
    public static final String KEY_RESP_CODE = "_hmboxapi_baseresp_errcode";
    public static final String KEY_RESP_DATA = "_hmboxapi_baseresp_data";
    public static final String KEY_RESP_ACCOUNT = "_hmboxapi_baseresp_account";
    public static final String KEY_RESP_TRANSACTION = "_hmboxapi_baseresp_transaction";
    public static final int COMMAND_LOGIN = 1;

    private BaseFragment fragment;
    private boolean waitingLogin;
    private boolean restarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle request = getIntent().getExtras();
        // With no extras the command is 0, which takes the pay branch.
        int command = request == null ? 0 : request.getInt(KEY_COMMAND);
        if (command == COMMAND_LOGIN) {
            if (UserManager.isLoggedIn()) {
                showFragment(new LoginTipsFragment());
            } else {
                // The flag tells onStart, after the login screen returns, that it must decide the
                // outcome.
                waitingLogin = true;
                UserManager.gotoLogin();
            }
        } else {
            SelPayTypeFragment payFragment = new SelPayTypeFragment();
            payFragment.setProductType(command);
            payFragment.setArguments(request);
            showFragment(payFragment);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // restarted keeps the first onStart, which follows onCreate, from ending the wait before
        // the login screen has even been shown.
        restarted = true;
    }

    /** Back from the login screen: a fragment can be shown only once the activity has started again. */
    @Override
    protected void onStart() {
        super.onStart();
        if (restarted && waitingLogin) {
            waitingLogin = false;
            if (UserManager.isLoggedIn()) {
                showFragment(new LoginTipsFragment());
            } else {
                finishPay(-2, "");
            }
        }
    }

    private void showFragment(BaseFragment fragment) {
        this.fragment = fragment;
        // The fragment replaces the content view; the field keeps it so back presses reach it
        // first.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * The login tip has been shown: the game gets the box account and its token.
     */
    public void onLoginTipsShown() {
        if (isFinishing()) return;
        if (UserManager.isLoggedIn()) {
            // On success the data returned to the game is the user's token.
            finishPay(0, UserManager.getToken());
        } else {
            finishPay(-2, "");
        }
    }

    public void finishPay(int code, String data) {
        Intent result = new Intent();
        result.putExtra(KEY_RESP_CODE, code);
        result.putExtra(KEY_RESP_DATA, data);
        result.putExtra(KEY_RESP_ACCOUNT, UserManager.getAccount());
        // The game's own transaction string is echoed back so it can match this response to its
        // request.
        result.putExtra(KEY_RESP_TRANSACTION, getIntent().getStringExtra(KEY_TRANSACTION));
        // Only code 0 gives RESULT_OK; -1 and -2 both give RESULT_CANCELED, with the exact code in
        // the extras.
        setResult(code == 0 ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A fragment that handles back keeps the screen open; otherwise the request ends as
        // cancelled with -2.
        if (fragment != null && fragment.onBackPressed()) return;
        finishPay(-2, "");
    }
}
