/*
 * Null-tolerant getters for SDK request values: a null Bundle yields null, 0 or the caller's
 * default, so callers need no null check of their own.
 */
package com.pelnotia.gamebox.opensdk.util;

import android.os.Bundle;

/**
 * Reads the SDK's request values from a Bundle that may be null or lack the key.
 */
public class BundleUtil {

    public static String getString(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getString(key);
    }

    public static int getInt(Bundle bundle, String key) {
        // With no default given, a bundle lacking the key also yields 0, so 0 cannot be told apart
        // from absence.
        return bundle == null ? 0 : bundle.getInt(key);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean def) {
        return bundle == null ? def : bundle.getBoolean(key, def);
    }
}
