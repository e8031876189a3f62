/*
 * Static reporting hooks for a payment start, a payment success and a push click. Each one only
 * writes its arguments to the log under one tag, using Logger's format placeholders.
 */
package com.pelnotia.gamebox.third;

import com.pelnotia.gamebox.base.util.Logger;

/**
 * Stand-in for the analytics SDK the app reports to (not served): each report is only logged.
 */
public class ThirdPartyTracker {
    private static final String TAG = "ThirdPartyTracker";

    public static void trackPayStart(String productName, int listPrice) {
        Logger.info(TAG, "pay start %s %d", productName, listPrice);
    }

    public static void trackPaySuccess(String productName, int listPrice, String channel) {
        Logger.info(TAG, "pay success %s %d %s", productName, listPrice, channel);
    }

    public static void reportPushClick(String requestId) {
        Logger.info(TAG, "push click %s", requestId);
    }
}
