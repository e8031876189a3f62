/*
 * Abstract base for SDK request objects that fill public fields from an incoming Bundle;
 * subclasses call readFromBundle first so openId is set.
 */
package com.pelnotia.gamebox.opensdk.base;

import android.os.Bundle;

import com.pelnotia.gamebox.opensdk.util.BundleUtil;

/**
 * @Description: [请求内容基类] <br>
 */
public abstract class BaseRequest {

    public String openId;

    public void readFromBundle(Bundle bundle) {
        BundleUtil.getString(bundle, "_hmboxapi_basereq_transaction");
        openId = BundleUtil.getString(bundle, "_hmboxapi_basereq_openid");
    }
}
