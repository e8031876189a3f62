/*
 * Describes a general payment read from a Bundle. It uses the same payreq keys as CoinPayRequest
 * for the fields they share and adds an integer pay type. It has no game id, token, account or
 * payment-method flags. The base read runs first to set openId.
 */
package com.pelnotia.gamebox.opensdk.pay;

import android.os.Bundle;

import com.pelnotia.gamebox.opensdk.base.BaseRequest;
import com.pelnotia.gamebox.opensdk.util.BundleUtil;

public class PayRequest extends BaseRequest {

    public String appId;
    public String appName;
    public String title;
    public String description;
    public int price;
    public String extData;
    public int payType;

    @Override
    public void readFromBundle(Bundle bundle) {
        super.readFromBundle(bundle);
        appId = BundleUtil.getString(bundle, "_hmboxapi_payreq_appid");
        appName = BundleUtil.getString(bundle, "_hmboxapi_payreq_appname");
        title = BundleUtil.getString(bundle, "_hmboxapi_payreq_title");
        description = BundleUtil.getString(bundle, "_hmboxapi_payreq_desc");
        price = BundleUtil.getInt(bundle, "_hmboxapi_payreq_price");
        extData = BundleUtil.getString(bundle, "_hmboxapi_payreq_extdata");
        payType = BundleUtil.getInt(bundle, "_hmboxapi_payreq_paytype");
    }
}
