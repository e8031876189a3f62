/*
 * Lets the user buy coins. On creation it fetches the coin rate and the stock limit, and it builds
 * the option grid, the custom amount input and the pay controls only once both values come back
 * positive. The chosen purchase is kept in selectedOption. Tapping a preset sets it, and so does
 * typing a custom count, and each path clears the other. Confirm passes the coin count to
 * PayHelper, which hands the order id back through onOrderCreated. A later successful PayEvent
 * uses up that id, posts a user event and sends a follow-up request whose response may open a
 * reward dialog.
 */
package com.pelnotia.gamebox.ui.coin;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseEvent;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SpacingItemDecoration;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.event.PayEvent;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.bean.PayOptionInfo;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.bean.VipUpgradeInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.helper.PayHelper;
import com.pelnotia.gamebox.ui.adapter.OptionAdapter;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.VipRewardDialog;

import java.util.Locale;
import java.util.Map;

import http.HttpCall;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Package</b> com.pelnotia.gamebox.ui.coin <br>
 * <b>description</b> 购买金币<br>
 */
public class BuyCoinActivity extends TitleActivity implements View.OnClickListener, BaseListAdapter.OnItemClickListener, PayHelper.PayCallback {

    private OptionAdapter optionAdapter;
    private EditText otherAmountInput;
    private TextView tvOtherMoney;
    private RadioButton rbAlipay;
    /**
     * Price per coin from the rate request. A custom amount costs count times this rate, so 10
     * coins at a rate of 0.5 cost 5.00.
     */
    private float coinRate;
    /**
     * Upper bound for any purchase. Taps on presets above it are ignored, and typed counts are
     * clamped to it.
     */
    private int maxCoin;
    /**
     * Current purchase, or null when nothing valid is chosen. Confirm refuses to pay while it is
     * null or its money is zero.
     */
    private PayOptionInfo selectedOption;

    /**
     * Order id from onOrderCreated. onPayRet acts only while it is set and clears it on any
     * result, so one order triggers at most one follow-up call.
     */
    private String pendingOrder;

    /**
     * 请求汇率
     */
    private void requestCoinRate() {
        // The id routes the response to the rate branch in onSuccess and onFailure. setupViews
        // waits for that branch because the adapter, hint and limits all need the rate and stock.
        HttpRequest request = newRequest();
        request.setPath("user/bgcc_rate");
        request.putParams(commonParams());
        request.setId(1067);
        request.execute(this);
    }

    /**
     * Runs only after a valid rate response, so coinRate and maxCoin are both positive here.
     */
    private void setupViews() {
        Button btnConfirm = bindClick(R.id.btn_confirm, this);
        UserInfo user = UserManager.getUserInfo();
        if (user != null) {
            setText(R.id.tv_coin, CoinFormatter.format(user.bgcc_balance));
        }
        RecyclerView rcvOptions = findView(R.id.rcv_options);
        rcvOptions.setLayoutManager(new GridLayoutManager(this, 3));
        rcvOptions.addItemDecoration(new SpacingItemDecoration(3, KeyboardUtils.dp2px(18.0f), false));

        optionAdapter = new OptionAdapter(coinRate, maxCoin);

        // If the first preset is dropped, confirm shows the empty-option tip until the user taps a
        // preset or types an amount.
        selectedOption = optionAdapter.getItem(0);
        if (selectedOption.getGold > maxCoin) selectedOption = null; // no preset within the stock
        optionAdapter.setSelected(selectedOption);
        optionAdapter.setOnItemClickListener(this);
        rcvOptions.setAdapter(optionAdapter);
        rbAlipay = findView(R.id.rb_alipay);
        setText(R.id.tv_coin_price, String.valueOf(coinRate));
        setText(R.id.tv_coin_stock, String.valueOf(maxCoin));

        otherAmountInput = findView(R.id.edt_other_amount);
        tvOtherMoney = findView(R.id.tv_other_money);

        otherAmountInput.setHint(getString(R.string.hint_max_coin_buy_limit, maxCoin));
        otherAmountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A typed count replaces any preset: a new custom option is created and the grid
                // selection is cleared.
                if (s.length() > 0) {
                    int count = Integer.parseInt(s.toString());
                    // A count of zero is wiped, so the field never keeps a non-positive amount.
                    if (count <= 0) {
                        otherAmountInput.setText("");
                        return;
                    }
                    selectedOption = new PayOptionInfo();
                    optionAdapter.setSelected((PayOptionInfo) null);
                    optionAdapter.notifyDataSetChanged();
                    // Clamps to stock. With maxCoin at 500, an entry of 800 is rewritten to 500
                    // and the cursor moves to the end. The rewrite re-enters this watcher, this
                    // time with a value in range.
                    if (count > maxCoin) {
                        count = maxCoin;
                        otherAmountInput.setText(String.valueOf(maxCoin));
                        otherAmountInput.setSelection(otherAmountInput.length());
                    }
                    selectedOption.getGold = count;
                    selectedOption.money = count * coinRate;
                    tvOtherMoney.setText(String.format(Locale.getDefault(), "%.02f元", selectedOption.money));
                } else {
                    // Emptying the field drops only an option with id 0, the custom kind, so a
                    // preset selection survives.
                    if (selectedOption != null && selectedOption.id == 0)
                        selectedOption = null;
                    tvOtherMoney.setText("");
                }
            }
        });

        final CheckBox cbRead = findView(R.id.cb_rule);
        TextView tvRule = bindClick(R.id.tv_rule, this);
        tvRule.setText(Html.fromHtml(getString(R.string.read_buycoin_rule)));

        // Confirm is toggled with the rule checkbox, so a payment can start only while the rules
        // are checked.
        cbRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnConfirm.setEnabled(isChecked);
            }
        });

    }

    /**
     * Refreshes the shown balance on the main thread when a user event of type 1 arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(UserEvent event) {
        if (event.type == 1) {
            UserInfo user = UserManager.getUserInfo();
            if (user != null) {
                setText(R.id.tv_coin, CoinFormatter.format(user.bgcc_balance));
            }
        }
    }

    @Override
    public void fillJsonParams(JSONObject json) throws JSONException {
        // Puts the same "4" type code that onClick passes to PayHelper.pay.
        json.put("type", "4");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Rejects a missing selection or a zero price. Otherwise it pays for the selected
                // coin count, and the Alipay radio button picks the channel.
                if (selectedOption == null || selectedOption.money == 0) {
                    Toaster.showRes(R.string.tip_empty_pay_option);
                    return;
                }
                PayHelper.pay(this, rbAlipay.isChecked(), selectedOption.getGold, "4", this);
                break;
            case R.id.tv_rule:
                WebViewActivity.start("", "http://portal.example/app.php/task/disclaimer");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_buy_coin);
        titleBar.setTitle(R.string.buy_coin);
        // Registration must come before any pay or user event is posted. The views appear only
        // when the rate request answers.
        EventBusUtils.register(this);
        requestCoinRate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayRet(PayEvent event) {
        // Any non-zero code drops the pending order, so a later success for that order does
        // nothing.
        if (event.code != 0) {
            pendingOrder = null;
            return;
        }
        // A success with no created order is ignored.
        if (pendingOrder == null) {
            return;
        }
        pendingOrder = null;

        // Posts a type 5 user event, then reports the purchase with the user's current VIP grade
        // and points and the amount from selectedOption.
        BaseEvent userEvent = new UserEvent();
        userEvent.setType(5);
        userEvent.post();

        // pay callback
        HttpRequest request = newRequest();
        request.setPath("Vip/callbackTaoDou");
        request.setId(1351);
        request.setMethod(HttpRequest.GET);
        request.putParams(commonParams());
        request.putParam("uid", UserManager.getUserId());
        request.putParam("vip_grade", UserManager.getUserInfo().vip_grade);
        request.putParam("vip_points", UserManager.getUserInfo().vip_point);
        request.putParam("pay_amount", selectedOption.money);
        request.execute(this);
    }

    @Override
    public void fillPayParams(Map<String, Object> urlParams) {

    }

    @Override
    public void onOrderCreated(String id) {
        // Stored here so that onPayRet can tell a result for this purchase apart from one that
        // arrives with no order.
        pendingOrder = id;
    }

    @Override
    public void onItemClick(View v, int position) {
        PayOptionInfo option = optionAdapter.getItem(position);
        // Taps outside the list or on presets above the stock leave the current choice as it is.
        if (option == null || option.getGold > maxCoin)
            return;
        selectedOption = option;
        optionAdapter.setSelected(selectedOption);
        optionAdapter.notifyDataSetChanged();
        // Clearing the custom field runs the watcher's empty branch, which keeps this preset
        // unless its id is 0.
        otherAmountInput.setText(null);
        tvOtherMoney.setText(null);
        otherAmountInput.clearFocus();
        KeyboardUtils.hideKeyboard(otherAmountInput);
    }

    @Override
    public void onSuccess(int reqId, ApiResponse json, HttpCall call) {
        switch (reqId) {
            case 1067:
                // Both values must be positive for the screen to open. With maxnum 0, a tip is
                // shown and the activity closes.
                maxCoin = json.getInt("data.maxnum", 0);
                coinRate = (float) json.getDouble("data.rate", 0.0f);
                if (maxCoin > 0 && coinRate > 0)
                    setupViews();
                else {
                    Toaster.showRes(R.string.tip_max_coin_empty);
                    finish();
                }
                break;
            case 1351:
                VipUpgradeInfo vipInfo = json.getData(VipUpgradeInfo.class);
                // The reward dialog opens only for a non-zero up_grade, but the VIP info is saved
                // either way.
                if (vipInfo.up_grade != 0)
                    showVipReward(vipInfo);
                UserManager.saveVipInfo(vipInfo);
                break;
        }
    }

    @Override
    public void onFailure(int reqId, ApiResponse json, HttpCall call, Exception e) {
        // Only a failed rate request is handled: the screen closes because it cannot be built. A
        // failed follow-up call is silent here.
        if (reqId == 1067) {
            super.onFailure(reqId, json, call, e);
            finish();
        }
    }

    /**
     * Shows the reward dialog with the title, badge and share info from the response, and shows
     * nothing when the info is null.
     */
    private void showVipReward(VipUpgradeInfo vipInfo) {
        if (vipInfo == null)
            return;

        VipRewardDialog.Builder builder = new VipRewardDialog.Builder(this);
        builder.setTitle(vipInfo.title);
        builder.setLeftTextRes(R.string.continue_to_upgrade);
        builder.setRightTextRes(R.string.show_off);
        builder.setShowOnlyIcon(true);
        builder.setIconUrl(vipInfo.vip_badge);
        builder.setShareInfo(vipInfo.share);
        builder.build().show();
    }
}
