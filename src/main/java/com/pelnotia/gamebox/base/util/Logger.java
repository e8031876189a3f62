/*
 * Thin wrappers over android.util.Log. d, info and warn run String.format only when arguments are
 * given, so a message with a literal % and no arguments is logged as it stands.
 */
package com.pelnotia.gamebox.base.util;

import android.util.Log;

public class Logger {

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void warn(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void error(String tag, Throwable e) {
        // The exception's toString serves as the message.
        Log.e(tag, String.valueOf(e), e);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
