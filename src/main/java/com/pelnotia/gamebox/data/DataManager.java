/*
 * Keeps one-time flags for each user in the "data" preferences, with every key ending in the
 * current user id so that each account keeps its own flags. isPollEnabled instead reads the live
 * user state.
 */
package com.pelnotia.gamebox.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;

/**
 * Per-user flags kept in SharedPreferences: whether a one-time popup was already shown to the logged-in user.
 */
public class DataManager {
    private static DataManager instance;

    public static synchronized DataManager getInstance() {
        if (instance == null) instance = new DataManager();
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private String userKey(String name) {
        // E.g. prize_received for user 42 becomes prize_received_42; the id is read at each call,
        // so the key follows whoever is logged in at that moment.
        return name + "_" + UserManager.getUserId();
    }

    public boolean isPrizeReceived() {
        return prefs().getBoolean(userKey("prize_received"), false);
    }

    public void setPrizeReceived() {
        // Only ever sets true; nothing in this class clears the flag.
        prefs().edit().putBoolean(userKey("prize_received"), true).apply();
    }

    public boolean isRealNamePopShown() {
        return prefs().getBoolean(userKey("real_name_pop_shown"), false);
    }

    public void setRealNamePopShown() {
        prefs().edit().putBoolean(userKey("real_name_pop_shown"), true).apply();
    }

    /**
     * The certification check is polled while the logged-in user has not passed real-name recognition.
     */
    public boolean isPollEnabled() {
        UserInfo user = UserManager.getUserInfo();
        // isLoggedIn is checked first, so age_status is read only while a user is logged in.
        return UserManager.isLoggedIn() && user.age_status != UserInfo.STATE_RECOGNIZED;
    }
}
