/*
 * Keeps the logged-in user as JSON in the "user" preferences, with UserCache as the in-memory
 * copy. Every read goes through getUserInfo, which fills the cache from storage on first use.
 * Writes go through save, which updates both storage and cache, and then events are posted. The
 * logged-in state means a stored user with a non-empty token; logout, an invalid-token answer, or
 * a server sync change it.
 */
package com.pelnotia.gamebox.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.bean.VipInfo;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.ui.user.LoginActivity;

import http.HttpCall;

/**
 * The logged-in user, kept in SharedPreferences. Every change posts UserEvent type 1; a login also posts type 2.
 */
public class UserManager {
    /**
     * The answer code of a request whose login token is no longer valid: the user is logged out.
     */
    public static final int CODE_TOKEN_INVALID = 1010;
    private static final int EVENT_USER_CHANGED = 1;
    private static final int EVENT_LOGIN = 2;
    private static final String KEY_USER = "user_info";
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * @return the logged-in user, or null when nobody is logged in
     */
    public static UserInfo getUserInfo() {
        // Reads storage only when the cache is empty or its context changed. Later calls return
        // the same object, so edits to it are shared until save.
        UserInfo user = UserCache.getUser();
        if (user == null) {
            String json = prefs().getString(KEY_USER, null);
            if (json != null) {
                user = gson.fromJson(json, UserInfo.class);
                UserCache.setUser(user);
            }
        }
        return user;
    }

    public static boolean isLoggedIn() {
        UserInfo user = getUserInfo();
        return user != null && CommonUtils.isNotEmpty(user.token);
    }

    public static String getToken() {
        UserInfo user = getUserInfo();
        return user != null && user.token != null ? user.token : "";
    }

    public static int getUserId() {
        UserInfo user = getUserInfo();
        // 0 means no user; isUserInfoValid treats any id of 0 or below as invalid.
        return user != null ? user.user_id : 0;
    }

    public static String getAccount() {
        UserInfo user = getUserInfo();
        return user != null && user.account != null ? user.account : "";
    }

    public static boolean isUserInfoValid() {
        return isLoggedIn() && getUserId() > 0;
    }

    /**
     * Saves the user. A copy of the logged-in user is merged into it (UserInfo.update); any other user replaces it
     * as a new login.
     */
    public static void setUserInfo(UserInfo userInfo) {
        if (userInfo == null) return;
        boolean wasLoggedIn = isLoggedIn();
        UserInfo current = getUserInfo();
        // The incoming user is merged when someone is logged in, it is not the cached object
        // itself, and its id is 0 or below or matches. For example, a logged-in user 5 with an
        // incoming id of 0 or 5 is merged into the current user, while an incoming id of 7
        // replaces the stored user.
        if (wasLoggedIn && current != userInfo && (userInfo.user_id <= 0 || userInfo.user_id == current.user_id)) {
            current.update(userInfo);
            userInfo = current;
        }
        // Saved even when userInfo is the cached object itself, as it is from saveVipInfo.
        save(userInfo);
        postEvent(EVENT_USER_CHANGED);
        // The login event is posted only on the change from logged out to logged in, and always
        // after the change event.
        if (!wasLoggedIn && isLoggedIn()) postEvent(EVENT_LOGIN);
    }

    public static void saveVipInfo(VipInfo vipInfo) {
        UserInfo user = getUserInfo();
        if (user == null || vipInfo == null) return;
        // Edits the cached user in place, then saves it through setUserInfo so the change event is
        // posted.
        user.update(vipInfo);
        setUserInfo(user);
    }

    private static void save(UserInfo userInfo) {
        prefs().edit().putString(KEY_USER, gson.toJson(userInfo)).apply();
        // Storage is written with apply(), so the cache is what later reads see right away.
        UserCache.setUser(userInfo);
    }

    private static void postEvent(int type) {
        UserEvent event = new UserEvent();
        event.setType(type);
        event.post();
    }

    public static void logout() {
        prefs().edit().remove(KEY_USER).apply();
        UserCache.clear();
        // Logout posts only the change event; there is no separate logout type.
        postEvent(EVENT_USER_CHANGED);
    }

    public static void handleResponseCode(int code) {
        // Other codes are ignored, and a user already logged out is not logged out twice.
        if (code == CODE_TOKEN_INVALID && isLoggedIn()) logout();
    }

    public static void gotoLogin() {
        Context context = ActivityStack.getInstance().currentActivity();
        if (context == null) context = AppContext.getContext();
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void syncUserInfo() {
        syncUserInfo(HttpRequest.create(), null);
    }

    /**
     * Reloads the logged-in user from the server (user/get_user_info, id 1000) and saves it, then tells callback.
     */
    public static void syncUserInfo(HttpRequest request, final HttpRequest.HttpCallback callback) {
        // Does nothing, and never calls callback, when nobody is logged in.
        if (!isLoggedIn()) return;
        request.setPath("user/get_user_info");
        request.setId(1000);
        request.execute(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(int id, ApiResponse response, HttpCall call) {
                // If the answer holds no user, setUserInfo returns early, but the callback still
                // gets onSuccess.
                setUserInfo(response.getData(UserInfo.class));
                if (callback != null) callback.onSuccess(id, response, call);
            }

            @Override
            public void onFailure(int id, ApiResponse response, HttpCall call, Exception e) {
                if (callback != null) callback.onFailure(id, response, call, e);
            }
        });
    }
}
