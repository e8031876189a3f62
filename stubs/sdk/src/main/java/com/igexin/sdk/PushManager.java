package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Getui push SDK's PushManager (not served). There is no push server: initialize starts the
 * app's push service, which gives this install a client id and hands it to the registered intent service.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();
    private Class<? extends GTIntentService> intentServiceClass;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        // Here initialize only starts the given service; unlike the SDK, it contacts no push
        // server.
        context.startService(new Intent(context, serviceClass));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentServiceClass = serviceClass;
    }

    Class<? extends GTIntentService> getIntentServiceClass() {
        return intentServiceClass;
    }
}
