/*
 * Receives the WeChat SDK's callback intent, lets the SDK decode it into this handler, relays any
 * response over EventBus, and closes without showing anything.
 */
package com.pelnotia.gamebox.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.pelnotia.gamebox.helper.ShareHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * The screen the WeChat SDK hands its answers to (it must be {@code <package>.wxapi.WXEntryActivity}): the answer is
 * posted for the screen that asked (a login's SendAuth.Resp reaches LoginActivity.wxLoginRet), and it closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent decodes the intent and calls onReq or onResp here. The activity finishes at
        // once because it has no screen of its own.
        WXAPIFactory.createWXAPI(this, ShareHelper.WECHAT_APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Posts the response object unchanged; subscribers select it by its class.
        EventBus.getDefault().post(resp);
    }
}
