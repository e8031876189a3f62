/*
 * Lets the user pick a payment channel for the order passed in the fragment arguments, apply a
 * coupon if allowed, and pay. onViewCreated reads either a CoinPayRequest (productType 2) or a
 * PayRequest, sets the visible channels and the yuan price, then asks pay/check for the coin rate
 * and coupon state, which onSuccess applies. Tapping go runs verifyUserThenPay, which may detour
 * through login and continue in onResume. startPay then either opens CoinPayActivity or hands off
 * to PayHelper. The result arrives as a PayEvent on the event bus and is passed to
 * EntryActivity.finishPay.
 */
package com.pelnotia.gamebox.opensdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.base.view.CheckGroup;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.event.PayEvent;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.helper.PayHelper;
import com.pelnotia.gamebox.helper.PriceCalculator;
import com.pelnotia.gamebox.opensdk.EntryActivity;
import com.pelnotia.gamebox.opensdk.pay.CoinPayRequest;
import com.pelnotia.gamebox.opensdk.pay.PayRequest;
import com.pelnotia.gamebox.third.ThirdPartyTracker;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.user.LoginActivity;

import http.HttpCall;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付通道(支付方法)选择界面
 */
public class SelPayTypeFragment extends BaseFragment implements View.OnClickListener, PayHelper.PayCallback {
    private String logTag = SelPayTypeFragment.class.getSimpleName();
    /**
     * Coins per yuan. It stays 1 until pay/check answers, and also stays 1 if that request fails.
     */
    private double coinRate = 1;
    private int listPrice; // 商品原价
    /**
     * Amount in yuan: listPrice divided by 100, or a coupon's need_pay. It is never below 0.
     */
    private double payAmount; // 实际支付价格
    private int productType;
    /**
     * Set before paying: a timestamp for coin pay, or by onOrderCreated for PayHelper. While it is
     * null, onPayRet ignores every event.
     */
    private String orderId;
    /**
     * -1 means no coupon has been picked. fillPayParams only sends ids above 0.
     */
    private int couponId = -1;
    private boolean couponEnabled = true;
    /**
     * Read from data.is_bgcc_coin. A value of 1 becomes isLimitedToPay true for CoinPayActivity.
     */
    private int limitedToPay = 1;

    /**
     * Set when paying has to wait for a login, so that onResume can carry on with the payment.
     */
    private boolean resumePay;
    /**
     * Blocks a second tap while one check is running. Every exit path of verifyUserThenPay clears
     * it.
     */
    private boolean requesting;

    private String account;
    private PayRequest productInfo;
    private CoinPayRequest orderInfo;
    private String productName;
    private CheckGroup payChannelGroup;
    private CouponFragment couponFragment;
    private TextView couponText;
    private TextView needPayText;
    private String couponStatusText;

    private void finishPayCancelled() {
        EntryActivity activity = (EntryActivity) getActivity();
        // Reports code -2 with empty data. The close button and missing arguments both end here.
        activity.finishPay(-2, "");
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    // 请求汇率与优惠券信息
    private void requestPayCheck() {
        HttpRequest request = newRequest();
        request.setPath("pay/check");
        request.setId(1141);
        request.setLoadingView(findView(R.id.box_loading));
        // Without a CoinPayRequest there is no game id, so an empty one is sent.
        String gameId = orderInfo == null ? "" : orderInfo.gameId;
        request.putParam("game_id", gameId);
        request.putParam("pay_amount", listPrice);
        // The fragment itself is the callback, so the reply goes to onSuccess or onFailure below.
        request.execute(this);
    }

    private void startPay() {
        if (payChannelGroup.getCheckedId() == R.id.rb_aidou) {
            // Coin pay makes its own order id from the current time in milliseconds, so onPayRet
            // can match the returned event against it.
            orderId = new Date().getTime() + "";
            getArguments().putString("order", orderId);
            getArguments().putBoolean("nologin", orderInfo == null);
            // The price is the coin amount, e.g. 19.9 yuan at rate 10 gives 199.
            getArguments().putDouble("price", PriceCalculator.multiply(payAmount, coinRate));
            getArguments().putInt("list_price", listPrice);
            getArguments().putBoolean("isLimitedToPay", 1 == limitedToPay);
            getArguments().putInt("coupon_id", couponId);
            CommonUtils.startActivity(CoinPayActivity.class, getArguments());
        } else {
            boolean isAlipay = payChannelGroup.getCheckedId() == R.id.rb_alipay;
            // For any channel other than coin pay, only whether it is Alipay is passed. PayHelper
            // calls back onOrderCreated and the two fill methods.
            PayHelper.pay((BaseActivity) getActivity(), isAlipay, payAmount, "1", this);
        }
    }

    // 验证用户是否已登录跟是否同一账号
    private void verifyUserThenPay() {
        if (requesting)
            return;
        requesting = true;

        // If not logged in, open login for the expected account and let onResume finish the
        // payment once the user returns.
        if (!UserManager.isLoggedIn()) {
            resumePay = true;
            Toaster.showRes(R.string.tip_unlogin);
            LoginActivity.start(account);
            requesting = false;
            return;
        }

        // A required account that differs from the logged-in one needs confirmation first. The
        // dialog's right button starts login for that account, and payment again resumes through
        // onResume.
        if (CommonUtils.isNotEmpty(account) && !account.equals(UserManager.getAccount())) {
            TipDialog.Builder builder = TipDialog.builder();
            builder.setContent(Html.fromHtml(ResUtils.getFormatted(R.string.tip_account_diff, productName)));
            builder.setCancelable(false);
            builder.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resumePay = true;
                    LoginActivity.start(account);
                }
            });
            builder.show();
            requesting = false;
            return;
        }

        // Refresh the user info before paying. A null payload stops with an error toast and does
        // not pay.
        HttpRequest request = newRequest();
        request.setPath("user/get_user_info");
        request.setId(1000);
        request.setLoadingView(findView(R.id.box_loading));
        request.execute(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
                requesting = false;
                UserInfo info = response.getData(UserInfo.class);
                if (info == null) {
                    Toaster.showRes(R.string.tip_login_refresh_error);
                    return;
                }
                UserManager.setUserInfo(info);
                startPay();
            }

            @Override
            public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception error) {
                requesting = false;
                response.showError();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Continue only when the logged-in account matches the required one, or when no account is
        // required. Otherwise resumePay stays set.
        if (resumePay && UserManager.isLoggedIn()) {
            if (CommonUtils.isEmpty(account) || account.equals(UserManager.getAccount())) {
                resumePay = false;
                startPay();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open coupon list instead of leaving the screen.
        if (couponFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(couponFragment);
            transaction.commit();
            couponFragment = null;
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finishPayCancelled();
                break;
            case R.id.tv_coupon:
                String gameId = orderInfo == null ? "" : orderInfo.gameId;
                // The current couponId lets the list show the present choice. The list reports
                // back through onCouponSelected.
                couponFragment = CouponFragment.newInstance(gameId, listPrice, couponId);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.box_root, couponFragment);
                transaction.commitAllowingStateLoss();
                break;
            case R.id.tv_go:
                verifyUserThenPay();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayRet(PayEvent event) {
        // No payment was started here, so events from elsewhere are ignored.
        if (orderId == null) return;

        if (event.code != 0) {
            // A failed payment clears orderId. The screen stays open, and later events are ignored
            // until the next attempt.
            orderId = null;
            return;
        }

        ThirdPartyTracker.trackPaySuccess(productName, listPrice, payChannelGroup.getChecked().getText().toString());
        int code = 0;
        String data = orderId;
        // If the order matches, report code 0 with the event data, or with the order id when there
        // is no data. Any other order id is reported as code -1 with empty data.
        if (orderId.equals(event.orderId)) {
            if (event.data != null)
                data = event.data.toString();
        } else {
            code = -1;
            Logger.d(logTag, "pay order error, %s %s", orderId, event.orderId != null ? event.orderId.toString() : "-");
            data = "";
        }

        EntryActivity activity = (EntryActivity) getActivity();
        activity.finishPay(code, data);
    }

    private void updatePriceText(boolean isCoinPay) {
        if (isCoinPay) {
            // The coin amount is payAmount times coinRate, e.g. 5.0 yuan at rate 10 shows 50
            // coins.
            double coin = PriceCalculator.multiply(payAmount, coinRate);
            needPayText.setText(getString(R.string.x_sdk_coin, CoinFormatter.format(coin)));
        } else {
            needPayText.setText(getString(R.string.x_sdk_yuan, payAmount));
        }
    }

    @Override
    public void onOrderCreated(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no order to show, so the screen closes as cancelled.
        if (getArguments() == null) {
            finishPayCancelled();
            return;
        }

        bindClick(R.id.iv_close, this);
        bindClick(R.id.tv_go, this);
        couponText = (TextView) bindClick(R.id.tv_coupon, this);
        needPayText = (TextView) findView(R.id.tv_need_pay);
        payChannelGroup = (CheckGroup) findView(R.id.rg_pay_channel);

        // Registered so that onPayRet receives PayEvent results.
        EventBusUtils.register(this);

        // Type 2 reads a CoinPayRequest whose flags hide unsupported channels and the coupon
        // entry. Any other type reads a PayRequest, where coupons are off and coin pay is hidden
        // when payType is 0 or below. Only the type 2 path sets account, so only that path checks
        // the logged-in account.
        if (productType == 2) {
            orderInfo = new CoinPayRequest();
            orderInfo.readFromBundle(getArguments());
            setText(R.id.tv_product_name, orderInfo.title);
            listPrice = orderInfo.price;
            if (!orderInfo.supportCoinPay)
                hideView(R.id.box_aidou);
            if (!orderInfo.supportWeChatPay)
                hideView(R.id.rb_wechat);
            if (!orderInfo.supportAliPay)
                hideView(R.id.rb_alipay);
            couponEnabled = orderInfo.supportCoupon;
            if (!couponEnabled) {
                couponText.setVisibility(View.GONE);
            }
            account = orderInfo.userAccount;
            productName = orderInfo.appName;
        } else {
            productInfo = new PayRequest();
            productInfo.readFromBundle(getArguments());
            setText(R.id.tv_product_name, productInfo.title);
            if (productInfo.payType <= 0)
                hideView(R.id.box_aidou);
            listPrice = productInfo.price;
            couponEnabled = false;
            couponText.setVisibility(View.GONE);
            productName = productInfo.appName;
        }

        ThirdPartyTracker.trackPayStart(productName, listPrice);

        // 默认选中第一个可见的支付通道
        for (int i = 0, n = payChannelGroup.getChildCount(); i < n; i++) {
            if (payChannelGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                payChannelGroup.check(i);
                break;
            }
        }

        // listPrice is divided by 100 to give yuan, e.g. 1990 gives 19.9.
        payAmount = PriceCalculator.divide(listPrice, 100.0);
        setText(R.id.tv_price, getString(R.string.x_sdk_yuan, payAmount));
        // Rate placeholders of 1 are shown until pay/check replies.
        setText(R.id.tv_coin_rate, getString(R.string.coin_rmb_rate, "1"));
        setText(R.id.tv_exchange_rate, getString(R.string.sdk_exchange_rate, "=1"));

        payChannelGroup.setOnCheckedChangeListener(new CheckGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    onChannelChanged(buttonView);
            }
        });
        // The listener is attached after the default was checked, so the starting channel is
        // applied by hand here.
        onChannelChanged(payChannelGroup.getChecked());

        requestPayCheck();
    }

    // 这个接口会影响游币价格
    @Override
    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
        // Missing keys fall back to rate 1, the unused-coupon text, no coupons and limitedToPay 1.
        coinRate = response.getDouble("data.rate", 1.0);
        couponStatusText = response.getString("data.status_text", ResUtils.getText(R.string.unuse_coupon));
        int couponCount = response.getInt("data.coupon_count", 0);
        limitedToPay = response.getInt("data.is_bgcc_coin", 1);

        // The coupon entry stays visible only when coupons exist and the order allows them. If
        // none are usable, it is still shown but disabled.
        if (couponCount > 0 && couponEnabled) {
            if (CommonUtils.isNotEmpty(couponStatusText)) {
                couponText.setText(Html.fromHtml(couponStatusText));
            }
        } else {
            couponText.setVisibility(View.GONE);
        }

        int usableCoupon = response.getInt("data.usable_coupon", 0);
        if (usableCoupon <= 0)
            couponText.setEnabled(false);

        // The rate is shown rounded to a whole number, and a fractional rate gets an approximate
        // sign, e.g. 9.5 shows ≈10 and 10 shows =10.
        String rate = String.format(Locale.getDefault(), "%.0f", coinRate);
        setText(R.id.tv_coin_rate, getString(R.string.coin_rmb_rate, rate));

        rate = (coinRate % 1 != 0 ? "\u2248" : "=") + rate;
        setText(R.id.tv_exchange_rate, getString(R.string.sdk_exchange_rate, rate));

        updatePriceText(payChannelGroup.getCheckedId() == R.id.rb_aidou);
    }

    public void onCouponSelected(int couponId, CouponInfo couponItem) {
        // Start from the list price every time, so switching coupons never stacks discounts.
        payAmount = PriceCalculator.divide(listPrice, 100.0);
        this.couponId = couponId;
        // -99 shows the unused-coupon text in grey and keeps the list price.
        if (couponId == -99) {
            couponText.setText(ResUtils.getText(R.string.unuse_coupon));
            couponText.setTextColor(Color.parseColor("#c9c9c9"));
        } else {
            // Without coupon details the server's status text comes back. With them, the label
            // shows the discount and need_pay, read as yuan, becomes the amount to pay.
            if (couponItem == null) {
                couponText.setText(Html.fromHtml(couponStatusText));
            } else {
                couponText.setText(String.format("-%s￥", couponItem.coupon_value));
                couponText.setTextColor(ResUtils.getColor(R.color.color_main));
                payAmount = Double.parseDouble(couponItem.need_pay);
            }
        }
        if (payAmount < 0)
            payAmount = 0;
        updatePriceText(payChannelGroup.getCheckedId() == R.id.rb_aidou);
    }

    @Override
    public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception error) {
        // If pay/check fails, the coupon entry is hidden and the rate stays 1.
        couponText.setVisibility(View.GONE);
    }

    private void onChannelChanged(CompoundButton compoundButton) {
        // Only coin pay shows the exchange-rate line and a coin price. Other channels show yuan.
        if (compoundButton.getId() == R.id.rb_aidou) {
            showView(R.id.tv_exchange_rate);
            updatePriceText(true);
        } else {
            hideView(R.id.tv_exchange_rate);
            updatePriceText(false);
        }
    }

    @Override
    public void fillPayParams(Map<String, Object> params) {
        // orderInfo is set only for productType 2, so whether it is present decides which request
        // supplies title, body and extend.
        if (orderInfo != null) {
            params.put("title", orderInfo.title);
            params.put("body", orderInfo.description);
            params.put("extend", orderInfo.extData);
        } else {
            params.put("title", productInfo.title);
            params.put("body", productInfo.description);
            params.put("extend", productInfo.extData);
        }
        params.put("list_price", listPrice);
        // -1 and -99 both send no coupon.
        if (couponId > 0)
            params.put("coupon_id", couponId);
    }

    @Override
    public void fillJsonParams(JSONObject params) throws JSONException {
        // A CoinPayRequest sends type 3 with game_id. A PayRequest sends type 5 with game_appid.
        if (orderInfo != null) {
            params.put("type", "3");
            params.put("game_id", orderInfo.gameId);
        } else {
            params.put("type", "5");
            params.put("game_appid", productInfo.appId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gzhm_uisdk_frag_paytype;
    }
}
