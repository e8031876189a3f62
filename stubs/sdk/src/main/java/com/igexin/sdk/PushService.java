package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

/**
 * Stand-in for the Getui SDK's PushService (not served): gives this install a lasting client id and hands it to
 * the intent service registered with PushManager.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences sp = getSharedPreferences("getui_push", Context.MODE_PRIVATE);
        String clientId = sp.getString("client_id", null);
        if (clientId == null) {
            // The client id is a random UUID made on the device with its dashes removed, whereas
            // the SDK gets the id from the Getui server.
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("client_id", clientId).apply();
        }
        Class<? extends GTIntentService> target = PushManager.getInstance().getIntentServiceClass();
        if (target != null) {
            startService(new Intent(this, target).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
