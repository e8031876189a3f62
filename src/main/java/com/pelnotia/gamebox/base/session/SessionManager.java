/*
 * Every post goes through one static main-looper Handler. clear passes a null token, which removes
 * every task still pending there, but not a task already running or one posted through another
 * Handler.
 */
package com.pelnotia.gamebox.base.session;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work that belongs to the signed-in session on the main thread; ending the session drops
 * what has not run yet.
 */
public class SessionManager {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        handler.post(task);
    }

    public static void clear() {
        handler.removeCallbacksAndMessages(null);
    }
}
