/*
 * Provides app-wide settings through a singleton created on first use: flags and times in the
 * "app_config" preferences, the splash image path under the files directory, and the installed
 * version code, read at creation and again on refresh. Phone verification is not stored; it is
 * taken from the logged-in user each time.
 */
package com.pelnotia.gamebox.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;

import java.io.File;

/**
 * App settings kept in SharedPreferences, and the app's own version.
 */
public class AppConfig {
    private static AppConfig instance;
    private int versionCode;

    private AppConfig() {
        // The version is read once here, and getVersionCode returns this cached value until
        // refresh is called.
        refresh();
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) instance = new AppConfig();
        return instance;
    }

    private SharedPreferences prefs() {
        // Fetched on each call instead of kept in a field; every read and write goes to the same
        // private file.
        return AppContext.getContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /**
     * Reads the installed version again.
     */
    public void refresh() {
        Context context = AppContext.getContext();
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version code becomes 0.
            versionCode = 0;
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getSplashImagePath() {
        return new File(AppContext.getContext().getFilesDir(), "splash.jpg").getPath();
    }

    public boolean hasAgreedPermissionTip() {
        return prefs().getBoolean("agreed_permission_tip", false);
    }

    public boolean isDescExpanded(int regionId) {
        // One flag per region, e.g. region 7 uses the key desc_expanded_7; a region never set
        // reads as collapsed.
        return prefs().getBoolean("desc_expanded_" + regionId, false);
    }

    /**
     * A phone is verified when the logged-in user has one bound.
     */
    public boolean isPhoneVerified() {
        UserInfo user = UserManager.getUserInfo();
        // False when no user is logged in or the bound phone is empty.
        return user != null && CommonUtils.isNotEmpty(user.phone);
    }

    public void setTokenTime(long time) {
        // apply writes in the background, so a process killed right after may lose the value.
        prefs().edit().putLong("token_time", time).apply();
    }

    public void setLastLoginTime(long time) {
        prefs().edit().putLong("last_login_time", time).apply();
    }
}
