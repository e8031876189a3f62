/*
 * Lets the user unlock part of their locked coin balance. onCreate registers on EventBus and loads
 * the lock wallet through request 1142. Its result goes into lockCoinInfo, which caps the amount
 * input, fills the "all" button and supplies the unlock rate. Submitting checks the amount and the
 * rule box, then opens FlexibleUnlockPayDialog. A PayEvent with code 0 and an order number sends
 * request 1145; its success lowers the shown balance, posts UserEvent type 4 and shows a success
 * dialog. onSuccess and onFailure dispatch on the request id, and a failed wallet load closes the
 * screen.
 */
package com.pelnotia.gamebox.ui.coin;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseEvent;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.LockCoinActivityInfo;
import com.pelnotia.gamebox.bean.LockCoinInfo;
import com.pelnotia.gamebox.bean.UnLockSuccessInfo;
import com.pelnotia.gamebox.event.PayEvent;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.FlexibleUnlockPayDialog;
import com.pelnotia.gamebox.ui.dialog.FlexibleUnlockSuccessDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FlexibleUnlockCoinActivity extends TitleActivity implements View.OnClickListener {
    private EditText amountInput;
    private VImageView bannerView;
    private TextView unlockButton;
    private CheckBox ruleCheckBox;
    private TextView ruleText;

    /**
     * Null until request 1142 succeeds. The input cap, the "all" button and submit each check for
     * it, and request 1145 lowers its lock_balance in place.
     */
    private LockCoinInfo lockCoinInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_flexible_unlock_coin);
        EventBusUtils.register(this);
        titleBar.setTitle(R.string.flexible_unlock);
        initViews();
        loadLockWallet();
    }

    private void initViews() {
        ruleCheckBox = findView(R.id.cb_rule);
        ruleText = bindClick(R.id.tv_rule, this);
        ruleText.setText(Html.fromHtml(getString(R.string.flexible_unlock_coin_rule)));
        unlockButton = bindClick(R.id.tv_unlock, this);
        bannerView = findView(R.id.img_banner);
        bindClick(R.id.tv_all, this);
        amountInput = findView(R.id.edt_coin);
        amountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (CommonUtils.isEmpty(amountInput.getText().toString())) {
                    return;
                }
                int amount = Integer.valueOf(amountInput.getText().toString().trim());
                // never allow more than the locked balance
                if (lockCoinInfo != null
                    && amount > lockCoinInfo.lock_balance) {
                    amountInput.setText(String.valueOf(lockCoinInfo.lock_balance));
                    amountInput.setSelection(amountInput.length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rule:
                WebViewActivity.start("", "http://game.appsite.example/app.php/task/task_flexible");
                break;
            case R.id.tv_unlock:
                submitUnlock();
                break;
            case R.id.tv_all:
                // "All" does nothing until the wallet has loaded.
                if (lockCoinInfo == null) {
                    return;
                }
                amountInput.setText(String.valueOf(lockCoinInfo.lock_balance));
                amountInput.setSelection(amountInput.length());
                break;
        }
    }

    private void loadLockWallet() {
        HttpRequest request = newRequest();
        request.setPath("coin/getMyLockWallet");
        request.setId(1142);
        // The wallet request is limited to the flexible unlock type and adds the shared
        // commonParams. The loading dialog it shows is hidden in onSuccess or onFailure.
        request.putParam("unlock_type", LockCoinInfo.TYPE_UNLOCK_FLEXIBLE);
        request.putParams(commonParams());
        request.setShowLoading(true);
        request.setMethod(HttpRequest.GET);
        request.execute(this);
    }

    private void bindLockInfo() {
        if (lockCoinInfo == null) {
            return;
        }
        setText(R.id.tv_lock_total_coin, String.valueOf(lockCoinInfo.lock_balance));
        // A status other than normal disables the unlock button; nothing in this class enables it
        // again.
        if (LockCoinInfo.STATUS_UNLOCK_NORMAL != lockCoinInfo.activity_status) {
            unlockButton.setEnabled(false);
        }
        LockCoinActivityInfo lockCoinActivityInfo = lockCoinInfo.activity_info;
        // Without activity info, the banner, time and content keep their layout state.
        if (lockCoinActivityInfo == null) {
            return;
        }
        if (CommonUtils.isNotEmpty(lockCoinActivityInfo.banner)) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.load(lockCoinInfo.activity_info.banner);
        }
        setText(R.id.tv_time, getString(R.string.unlock_activty_time, lockCoinInfo.activity_info.activity_time));
        if (CommonUtils.isNotEmpty(lockCoinInfo.activity_info.content)) {
            setText(R.id.tv_content, Html.fromHtml(lockCoinInfo.activity_info.content));
        }
    }

    private void submitUnlock() {
        // amount must be a multiple of 100, at least 100
        if (amountInput.length() == 0
            || 100 > Integer.valueOf(amountInput.getText().toString().trim())
            || Integer.valueOf(amountInput.getText().toString().trim()) % 100 != 0) {
            Toaster.showRes(R.string.tip_input_unlock_coin);
            return;
        }
        // Checked in order: amount, then rule box. For example, 250 fails the multiple-of-100
        // check, while 300 passes on to the rule box.
        if (!ruleCheckBox.isChecked()) {
            Toaster.showRes(R.string.tip_flexible_unlock_coin_rule);
            return;
        }

        // activity_info must be present because its unlock_per string is parsed as the float rate
        // passed to the dialog.
        if (lockCoinInfo == null
            || lockCoinInfo.activity_info == null) {
            return;
        }
        FlexibleUnlockPayDialog dialog = FlexibleUnlockPayDialog.newInstance(Integer.valueOf(amountInput.getText().toString().trim()), Float.parseFloat(lockCoinInfo.activity_info.unlock_per));
        dialog.setOnPayCompleteListener(new FlexibleUnlockPayDialog.OnPayCompleteListener() {
            @Override
            public void onComplete() {
                // After payment completes, the input is cleared and the wallet reloaded to pick up
                // the new balance.
                if (amountInput != null) {
                    amountInput.setText("");
                }
                loadLockWallet();
            }
        });
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockPayEvent(PayEvent event) {
        // Only code 0 with a non-empty order number leads to the server call 1145; other pay
        // events are ignored.
        if (event.code == 0) {
            String orderNo = (String) event.getData();
            if (CommonUtils.isNotEmpty(orderNo)) {
                showLoading(true);
                HttpRequest request = newRequest();
                request.setPath("coin/payCallBack");
                request.setId(1145);
                request.putParam("pay_order_number", orderNo);
                request.execute(this);
            }
        }
    }

    @Override
    public void onSuccess(int action, ApiResponse result, HttpCall call) {
        // Responses are told apart by request id: 1142 is the wallet and 1145 is the payment
        // callback.
        if (action == 1142) {
            showLoading(false);
            lockCoinInfo = result.getData(LockCoinInfo.class);
            bindLockInfo();
        } else if (action == 1145) {
            showLoading(false);
            amountInput.setText("");
            UnLockSuccessInfo info = result.getData(UnLockSuccessInfo.class);
            if (info == null) {
                return;
            }
            if (lockCoinInfo != null) {
                // The balance is lowered locally instead of reloaded; for example, 500 locked
                // minus 200 unlocked shows 300. The event carries the unlocked amount, and its
                // type 4 makes CoinRecordFragment refresh.
                lockCoinInfo.lock_balance -= info.unlock_coin;
                setText(R.id.tv_lock_total_coin, String.valueOf(lockCoinInfo.lock_balance));
                BaseEvent event = new UserEvent();
                event.setType(4);
                event.setData(info.unlock_coin);
                event.post();
            }
            FlexibleUnlockSuccessDialog.newInstance(info).show();
        }
    }

    @Override
    public void onFailure(int actionId, ApiResponse result, HttpCall call, Exception error) {
        // Every failure hides the loading dialog. Only a failed wallet load closes the screen,
        // because without lockCoinInfo the "all" button and submit do nothing.
        super.onFailure(actionId, result, call, error);
        showLoading(false);
        if (1142 == actionId) {
            finish();
        }
    }
}
