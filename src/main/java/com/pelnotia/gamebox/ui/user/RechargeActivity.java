/*
 * Lets the user pick a top-up amount from a three-column grid of preset options or type a custom
 * whole amount, then starts payment through PayHelper. selectedOption is the state both paths
 * share. Tapping a preset clears the custom field, and typing a custom amount replaces the
 * selection with a new PayOptionInfo whose getGold and money equal the typed value. The coin
 * balance comes from the cached user, which is synced on each resume and shown again on a
 * UserEvent of type 1. A failed request closes the screen.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SpacingItemDecoration;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.bean.PayOptionInfo;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.helper.PayHelper;
import com.pelnotia.gamebox.ui.adapter.OptionAdapter;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeActivity extends TitleActivity implements View.OnClickListener, BaseListAdapter.OnItemClickListener {
    private OptionAdapter optionAdapter;
    private PayOptionInfo selectedOption;
    private EditText amountInput;
    private TextView moneyText;
    private RadioButton rbAlipay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recharge);
        titleBar.setTitle(R.string.recharge);
        // Registration is what lets handleUserEvent receive UserEvent posts on the main thread.
        EventBusUtils.register(this);
        initViews();
    }

    private void initViews() {
        bindClick(R.id.btn_confirm, this);

        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo != null) {
            setText(R.id.tv_coin, CoinFormatter.format(userInfo.bgcc_balance));
        }

        RecyclerView rcvOptions = findView(R.id.rcv_options);
        rcvOptions.setLayoutManager(new GridLayoutManager(this, 3));
        // 18dp of spacing, converted to pixels, is placed between the 3 grid columns.
        rcvOptions.addItemDecoration(new SpacingItemDecoration(3, KeyboardUtils.dp2px(18.0F), false));

        optionAdapter = new OptionAdapter(1.0F, Integer.MAX_VALUE);
        // Option 0 starts selected, so confirming right away pays for the first preset.
        selectedOption = optionAdapter.getItem(0);
        optionAdapter.setSelected(selectedOption);
        optionAdapter.setOnItemClickListener(this);
        rcvOptions.setAdapter(optionAdapter);

        rbAlipay = findView(R.id.rb_alipay);
        // The rate is shown as 1, in line with the custom path, where money equals the gold
        // amount.
        setText(R.id.tv_recharge_rate, getString(R.string.recharge_rate, 1f));

        amountInput = findView(R.id.edt_other_amount);
        moneyText = findView(R.id.tv_other_money);
        amountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // A value of 0 clears the field and returns early, keeping the previous
                    // selection, so a custom amount is at least 1. Clearing the field re-enters
                    // this watcher through the empty branch.
                    int value = Integer.parseInt(s.toString());
                    if (value <= 0) {
                        amountInput.setText("");
                        return;
                    }
                    // a custom amount replaces the selected option
                    selectedOption = new PayOptionInfo();
                    optionAdapter.setSelected(null);
                    optionAdapter.notifyDataSetChanged();
                    selectedOption.getGold = value;
                    selectedOption.money = value;
                    moneyText.setText(String.format(Locale.getDefault(), "%.02f元", selectedOption.money));
                } else {
                    // This branch also runs when onItemClick clears the field, so a preset keeps
                    // its money unless its getGold is 0.
                    if (selectedOption.getGold == 0)
                        selectedOption.money = 0;
                    moneyText.setText("");
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(UserEvent event) {
        switch (event.type) {
            case 1:
                UserInfo userInfo = UserManager.getUserInfo();
                if (userInfo != null) {
                    setText(R.id.tv_coin, CoinFormatter.format(userInfo.bgcc_balance));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user info is requested again each time the screen resumes; because this activity is
        // the callback, a failure of that request reaches onFailure and closes the screen.
        UserManager.syncUserInfo(newRequest(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // A null selection or zero money means there is nothing to pay for.
                if (selectedOption == null || selectedOption.money == 0) {
                    Toaster.showRes(R.string.tip_empty_pay_option);
                    return;
                }
                // The gold amount is paid, not money; Alipay is used when its radio button is
                // checked, and "1" is passed on as given.
                PayHelper.pay(this, rbAlipay.isChecked(), selectedOption.getGold, "1");
                break;
            case R.id.tv_goto_rebate_coin:
                CommonUtils.startActivity(BuyCoinActivity.class);
                break;
        }
    }

    @Override
    public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception e) {
        super.onFailure(requestId, response, call, e);
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        selectedOption = optionAdapter.getItem(position);
        optionAdapter.setSelected(selectedOption);
        optionAdapter.notifyDataSetChanged();

        // Clearing the custom field fires the watcher's empty branch, and hiding the keyboard ends
        // custom entry while the tapped preset stays selected.
        amountInput.setText(null);
        moneyText.setText(null);
        amountInput.clearFocus();
        KeyboardUtils.hideKeyboard(amountInput);
    }
}
