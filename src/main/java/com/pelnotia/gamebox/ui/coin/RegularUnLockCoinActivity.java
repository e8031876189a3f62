/*
 * Shows the user's locked coin balance and free unlock quota, and lets the user unlock that quota
 * once the rule checkbox is ticked. loadLockWallet fetches the wallet into lockCoinInfo and
 * refreshLockInfo renders it; a successful unlock subtracts the quota locally, marks the state
 * unlocked and posts a type 4 UserEvent carrying the quota. The same event posted while another
 * activity is on top lowers the shown balance through handleUserEvent. Responses are told apart by
 * request id: 1142 for the wallet and 1143 for the unlock.
 */
package com.pelnotia.gamebox.ui.coin;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseEvent;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.LockCoinActivityInfo;
import com.pelnotia.gamebox.bean.LockCoinInfo;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

import http.HttpCall;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegularUnLockCoinActivity extends TitleActivity implements View.OnClickListener {

    private TextView unlockStatusView, ruleTextView;
    private VImageView bannerView;
    private CheckBox ruleCheckBox;
    /**
     * Last loaded wallet, null until request 1142 succeeds; each method that uses it returns early
     * or skips that part while it is null.
     */
    private LockCoinInfo lockCoinInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_regular_un_lock_coin);
        // Registers with the event bus so handleUserEvent receives UserEvents.
        EventBusUtils.register(this);
        titleBar.setTitle(R.string.regular_unlock);
        initViews();
        loadLockWallet();
    }

    private void initViews() {
        ruleCheckBox = findView(R.id.cb_rule);
        ruleTextView = bindClick(R.id.tv_rule, this);
        ruleTextView.setText(Html.fromHtml(getString(R.string.regular_unlock_coin_rule)));
        unlockStatusView = bindClick(R.id.tv_unlock_status, this);
        bindClick(R.id.btn_unlock_more, this);
        bannerView = findView(R.id.img_banner);
    }

    private void loadLockWallet() {
        HttpRequest request = newRequest();
        request.setPath("coin/getMyLockWallet");
        request.setId(1142);
        request.putParam("unlock_type", LockCoinInfo.TYPE_UNLOCK_FREE);
        request.putParams(commonParams());
        request.setShowLoading(true);
        request.setMethod(HttpRequest.GET);
        request.execute(this);
    }

    /**
     * Normal status enables the unlock control, unlocked status disables it and restyles it as
     * unlocked, and any other status only disables it.
     */
    private void refreshLockInfo() {
        if (lockCoinInfo == null)
            return;
        setText(R.id.tv_lock_total_coin, String.valueOf(lockCoinInfo.lock_balance));
        setText(R.id.tv_current_time_unlock_coin_limit, String.valueOf(lockCoinInfo.free_quota));
        if (LockCoinInfo.STATUS_UNLOCK_NORMAL == lockCoinInfo.activity_status) {
            unlockStatusView.setEnabled(true);
        } else if (LockCoinInfo.STATUS_UNLOCKED == lockCoinInfo.activity_status) {
            unlockStatusView.setEnabled(false);
            unlockStatusView.setText(R.string.unlocked_2);
            unlockStatusView.setTextColor(Color.parseColor("#ff833b"));
            unlockStatusView.setBackgroundResource(R.drawable.white_hcrect_fshape);
        } else
            unlockStatusView.setEnabled(false);
        LockCoinActivityInfo activityInfo = lockCoinInfo.activity_info;
        // Activity details are optional; without them the banner, time and content keep their
        // layout defaults, and the banner is shown only when its value is non-empty.
        if (activityInfo == null)
            return;
        if (CommonUtils.isNotEmpty(activityInfo.banner)) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.load(lockCoinInfo.activity_info.banner);
        }
        setText(R.id.tv_time, getString(R.string.unlock_activty_time, lockCoinInfo.activity_info.activity_time));
        if (CommonUtils.isNotEmpty(lockCoinInfo.activity_info.content))
            setText(R.id.tv_content, Html.fromHtml(lockCoinInfo.activity_info.content));
    }

    @Override
    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
        if (1142 == requestId) {
            showLoading(false);
            lockCoinInfo = response.getData(LockCoinInfo.class);
            refreshLockInfo();
        } else if (1143 == requestId) {
            Toaster.showText(response.msg);

            showLoading(false);
            if (lockCoinInfo != null) {
                //发送通知金币币值
                BaseEvent event = new UserEvent();
                event.setType(4);
                event.setData(lockCoinInfo.free_quota);
                event.post();
                // The balance is lowered locally by the quota and floored at 0: a balance of 50
                // with a quota of 80 shows 0.
                lockCoinInfo.lock_balance -= lockCoinInfo.free_quota;
                if (lockCoinInfo.lock_balance < 0)
                    lockCoinInfo.lock_balance = 0;
                setText(R.id.tv_lock_total_coin, String.valueOf(lockCoinInfo.lock_balance));
                // Marking the status unlocked keeps a later refreshLockInfo from enabling the
                // control again.
                lockCoinInfo.activity_status = LockCoinInfo.STATUS_UNLOCKED;
            }
            unlockStatusView.setEnabled(false);
            unlockStatusView.setText(R.string.unlocked_2);
            unlockStatusView.setTextColor(Color.parseColor("#ff833b"));
            unlockStatusView.setBackgroundResource(R.drawable.white_hcrect_fshape);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(UserEvent event) {
        if (4 == event.type) {
            // This screen already lowered its own balance in onSuccess when it posted the event,
            // so it ignores the event while it is the top activity; otherwise the balance would
            // drop twice.
            if (ActivityStack.getInstance().currentActivity() instanceof RegularUnLockCoinActivity)
                return;
            if (lockCoinInfo == null)
                return;
            // The event data must be an Integer, as posted by onSuccess, or this cast fails.
            int quota = (Integer) event.getData();
            lockCoinInfo.lock_balance -= quota;
            if (lockCoinInfo.lock_balance < 0)
                lockCoinInfo.lock_balance = 0;
            setText(R.id.tv_lock_total_coin, String.valueOf(lockCoinInfo.lock_balance));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unlock_more:
                CommonUtils.startActivity(FlexibleUnlockCoinActivity.class);
                break;
            case R.id.tv_rule:
                WebViewActivity.start("", "http://portal.example/app.php/task/task_unlock");
                break;
            case R.id.tv_unlock_status:
                // Without the ticked checkbox, only a hint toast is shown and no request is sent.
                if (!ruleCheckBox.isChecked()) {
                    Toaster.showRes(R.string.tip_regular_unlock_coin_rule);
                    return;
                }
                HttpRequest request = newRequest();
                request.setPath("coin/freeUnlock");
                request.setId(1143);
                request.putParams(commonParams());
                request.setShowLoading(true);
                request.execute(this);
                break;
        }
    }

    @Override
    public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception cause) {
        super.onFailure(requestId, response, call, cause);
        showLoading(false);
        // A failed wallet load closes the screen, leaving nothing unrendered.
        if (1142 == requestId)
            finish();
        // A 2002 code from the unlock request reloads the wallet so the screen shows the server's
        // current state.
        if (1143 == requestId && 2002 == response.code) {
            loadLockWallet();
        }
    }
}
