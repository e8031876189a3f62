/*
 * Static helpers for the account screens. The check methods show a tip and return false on the
 * first problem they find. The other methods store the last login answer in the "account"
 * preferences and build device and position params for requests.
 */
package com.pelnotia.gamebox.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Toaster;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks of what the user types on the account screens (each shows its own tip and returns false), and the
 * extra params the account requests send.
 */
public class AccountUtils {

    /**
     * Keeps the server's answer to the last login, as it came.
     */
    public static void saveLoginData(String data) {
        AppContext.getContext().getSharedPreferences("account", Context.MODE_PRIVATE)
                .edit().putString("login_data", data).apply();
    }

    public static boolean checkAccount(String account) {
        // The account must have something other than whitespace.
        if (account == null || account.trim().length() == 0) {
            Toaster.showRes(R.string.tip_input_account);
            return false;
        }
        return true;
    }

    public static boolean checkAccountAndCode(String account, String code) {
        if (!checkAccount(account)) return false;
        // The code is not trimmed, so a code of spaces passes.
        if (CommonUtils.isEmpty(code)) {
            Toaster.showRes(R.string.tip_input_checkcode);
            return false;
        }
        return true;
    }

    /**
     * A password has 6 to 16 letters or digits.
     */
    public static boolean checkPassword(String password) {
        if (CommonUtils.isEmpty(password)) {
            Toaster.showRes(R.string.tip_input_password);
            return false;
        }
        // The whole string must match. For example, "abc12" (5 chars) and "abc_123" (underscore)
        // both fail, while "Abc123" passes.
        if (!password.matches("[A-Za-z0-9]{6,16}")) {
            Toaster.showRes(R.string.tip_password_format_err);
            return false;
        }
        return true;
    }

    /**
     * The device the account is used on.
     */
    public static Map<String, Object> getCommonParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("device_model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("platform", "android");
        return params;
    }

    /**
     * The device's last known position, or null when it is not known or not permitted.
     */
    @SuppressLint("MissingPermission")
    public static Map<String, Object> getPositionParams() {
        Context context = AppContext.getContext();
        // Returns null without coarse location permission; no permission request is made here.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        Location best = null;
        // Only enabled providers are asked. Of their last fixes, the one with the latest time is
        // kept.
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        if (best == null) return null;
        Map<String, Object> params = new HashMap<>();
        params.put("longitude", best.getLongitude());
        params.put("latitude", best.getLatitude());
        return params;
    }
}
