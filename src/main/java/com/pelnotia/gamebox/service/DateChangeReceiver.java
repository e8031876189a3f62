/*
 * On a date-change broadcast, asks UserManager to sync the user's info again, but only while a
 * user is logged in.
 */
package com.pelnotia.gamebox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnotia.gamebox.user.UserManager;

/**
 * A new day: the user's daily figures are fetched again.
 */
public class DateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (UserManager.isLoggedIn()) UserManager.syncUserInfo();
    }
}
