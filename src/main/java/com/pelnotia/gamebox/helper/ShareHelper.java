/*
 * Chooses how to share. A direct share to WeChat chat or to Moments calls shareToWeChat with the
 * matching scene; everything else goes to the share sheet. shareToWeChat builds one WeChat message
 * from the info and sends it through the WeChat open SDK. It prefers an image, then a link, then
 * plain text.
 */
package com.pelnotia.gamebox.helper;

import android.content.Context;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.ShareInfo;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a ShareInfo through WeChat: a direct share goes straight to the WeChat platform it names,
 * any other opens the share sheet (ShareFragment).
 */
public class ShareHelper {
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static void share(ShareInfo info) {
        // isDirectShare alone is not enough: a direct share to any other platform type still opens
        // the sheet.
        if (info.isDirectShare && info.shareType == ShareInfo.PLATFORM_TYPE_WECHAT) {
            shareToWeChat(info, SendMessageToWX.Req.WXSceneSession);
        } else if (info.isDirectShare && info.shareType == ShareInfo.PLATFORM_TYPE_WECHAT_CIRCLE) {
            shareToWeChat(info, SendMessageToWX.Req.WXSceneTimeline);
        } else {
            ShareFragment.builder().setShareInfo(info).show();
        }
    }

    /**
     * Hands the info's image, link or text to WeChat; says so when WeChat is not installed.
     *
     * @return true when WeChat took the request
     */
    public static boolean shareToWeChat(ShareInfo info, int scene) {
        // The current activity is preferred as context; the application context is used when the
        // stack holds none.
        Context context = ActivityStack.getInstance().currentActivity();
        if (context == null) context = AppContext.getContext();
        IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID);
        if (!api.isWXAppInstalled()) {
            Toaster.showRes(R.string.tip_wechat_not_install);
            return false;
        }
        WXMediaMessage message = new WXMediaMessage();
        // Only one media object is sent: an image path wins over a url, and the text is used as
        // the body only when both are null.
        if (info.imagePath != null) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(info.imagePath);
            message.mediaObject = image;
        } else if (info.url != null) {
            message.mediaObject = new WXWebpageObject(info.url);
        } else {
            message.mediaObject = new WXTextObject(info.text);
        }
        message.title = info.title;
        // The text also becomes the description, whatever the media type.
        message.description = info.text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the send time in milliseconds, as text.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        return api.sendReq(req);
    }
}
