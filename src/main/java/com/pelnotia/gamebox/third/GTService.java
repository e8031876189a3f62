/*
 * Getui intent service. It logs the client id it is given. For each pass-through message it parses
 * the payload as a JSON object and starts PushTipActivity with the title, the content and the raw
 * payload text.
 */
package com.pelnotia.gamebox.third;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.ui.common.PushTipActivity;

import org.json.JSONObject;

/**
 * Receives Getui's pass-through messages: a JSON payload with title and content is shown in
 * PushTipActivity, which hands the whole payload on to PushActionActivity when tapped.
 */
public class GTService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Logger.info("GTIntentService", "clientId " + clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        // The payload bytes are decoded with the platform's default charset.
        String data = new String(message.getPayload());
        try {
            JSONObject json = new JSONObject(data);
            Intent intent = new Intent(context, PushTipActivity.class);
            // The activity is started from a service context, not from an activity, so it must
            // open in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("title", json.optString("title"));
            intent.putExtra("content", json.optString("content"));
            // The whole payload is passed on unparsed, for the screen opened when the tip is
            // tapped.
            intent.putExtra("data", data);
            context.startActivity(intent);
        } catch (Exception e) {
            // A payload that is not a JSON object is logged and dropped, and no activity starts.
            Logger.error("GTIntentService", e);
        }
    }
}
