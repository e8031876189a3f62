/*
 * Describes a coin payment and fills its fields from a Bundle of intent extras. readFromBundle
 * overwrites every field it reads. For each payment-method flag, getBoolean receives the same
 * value as the field's initializer as its third argument: true for coin, WeChat and Alipay, false
 * for coupons.
 */
package com.pelnotia.gamebox.opensdk.pay;

import android.os.Bundle;

import com.pelnotia.gamebox.opensdk.base.BaseRequest;
import com.pelnotia.gamebox.opensdk.util.BundleUtil;

public class CoinPayRequest extends BaseRequest {

    public String appId;
    public String gameId;
    public String appName;
    public String token;
    public String userAccount;
    public String title;
    public String description;
    /**
     * Read with getInt. CoinPayActivity shows and charges a separate double extra named price
     * instead of this field.
     */
    public int price;
    public String extData;
    //是否支持板 收藏币支付方式,默认为支持
    public boolean supportCoinPay = true;
    //是否支持微信支付，默认为支持
    public boolean supportWeChatPay = true;
    //是否支持支付宝支付，默认为支持
    public boolean supportAliPay = true;
    //是否支持优惠券抵扣，默认为不支持
    public boolean supportCoupon = false;

    @Override
    public void readFromBundle(Bundle bundle) {
        // Runs first so openId from the base keys is set before any subclass key. CoinPayActivity
        // later appends openId to its signing string.
        super.readFromBundle(bundle);
        appId = BundleUtil.getString(bundle, "_hmboxapi_payreq_appid");
        gameId = BundleUtil.getString(bundle, "_hmboxapi_payreq_gameid");
        appName = BundleUtil.getString(bundle, "_hmboxapi_payreq_appname");
        token = BundleUtil.getString(bundle, "_hmboxapi_payreq_token");
        BundleUtil.getString(bundle, "_hmboxapi_payreq_userid");
        title = BundleUtil.getString(bundle, "_hmboxapi_payreq_title");
        description = BundleUtil.getString(bundle, "_hmboxapi_payreq_desc");
        price = BundleUtil.getInt(bundle, "_hmboxapi_payreq_price");
        extData = BundleUtil.getString(bundle, "_hmboxapi_payreq_extdata");
        userAccount = BundleUtil.getString(bundle, "_hmboxapi_payreq_userAccount");
        // The third argument of each flag call matches that field's declared default.
        supportCoinPay = BundleUtil.getBoolean(bundle, "_hmboxapi_payreq_isSupportCoinPay", true);
        supportWeChatPay = BundleUtil.getBoolean(bundle, "_hmboxapi_payreq_isSupportWeChatPay", true);
        supportAliPay = BundleUtil.getBoolean(bundle, "_hmboxapi_payreq_isSupportAliPay", true);
        supportCoupon = BundleUtil.getBoolean(bundle, "_hmboxapi_payreq_isSupportCoupon", false);
    }
}
