/*
 * Holds the logged-in user in memory and ties it to the application context that was current when
 * it was stored. A read under any other context returns null, so UserManager loads the user from
 * storage again. All access is synchronized across threads.
 */
package com.pelnotia.gamebox.user;

import android.content.Context;

import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.bean.UserInfo;

/**
 * The logged-in user as read from storage, kept in memory for the running application; clear() drops it so the
 * next read loads it again.
 */
public class UserCache {
    private static UserInfo user;
    private static Context owner;

    static synchronized UserInfo getUser() {
        // An identity comparison: after the context changes, the cached user counts as absent.
        return owner == AppContext.getContext() ? user : null;
    }

    static synchronized void setUser(UserInfo userInfo) {
        user = userInfo;
        owner = AppContext.getContext();
    }

    public static synchronized void clear() {
        user = null;
        owner = null;
    }
}
