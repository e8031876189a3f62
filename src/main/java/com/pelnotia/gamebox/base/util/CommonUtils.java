/*
 * Small shared helpers: empty checks that accept null, bounded list access, thread and activity
 * state checks, quiet closing, launching activities and apps, and putting a value into an
 * ImageView or TextView by its type. The launch helpers take the top activity from ActivityStack,
 * fall back to the application context when there is none, and then add FLAG_ACTIVITY_NEW_TASK.
 */
package com.pelnotia.gamebox.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;

import java.io.Closeable;
import java.io.File;
import java.util.Collection;
import java.util.List;

public class CommonUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static <T> T getOrNull(List<T> list, int index) {
        // A null list, a negative index or an index past the end gives null, as does a stored
        // null.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static boolean isFileExists(String path) {
        // A null or empty path gives false without touching the file system.
        return isNotEmpty(path) && new File(path).exists();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isActivityValid(Activity activity) {
        if (activity == null || activity.isFinishing()) return false;
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
    }

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            // Null entries are skipped, so callers can pass streams that were never opened.
            if (closeable == null) continue;
            try {
                // Each close is tried even if an earlier one threw.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * Starts the activity from the current activity, or from the app with a new task.
     */
    public static void startActivity(Class<?> cls, Bundle extras) {
        Context context = ActivityStack.getInstance().currentActivity();
        if (context == null) context = AppContext.getContext();
        Intent intent = new Intent(context, cls);
        if (extras != null) intent.putExtras(extras);
        // Starting an activity from a non-activity context needs a new task, or Android refuses
        // the start.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) intent.putExtras(extras);
        // The result arrives in onActivityResult of that same activity.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openApp(String packageName) {
        Context context = AppContext.getContext();
        // Null when the app is not installed or has no launcher activity, and then nothing is
        // started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(CacheUtils.getUri(apk), "application/vnd.android.package-archive");
        // The read grant lets the installer open the FileProvider uri from Android 7 on; NEW_TASK
        // allows a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Puts a value into a view: on an ImageView a URL, file or drawable resource; on a TextView a
     * text, where an int that is a resource id stands for its string.
     */
    public static void setViewValue(View view, Object value) {
        if (view == null) return;
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // Any Integer on an ImageView is taken as a drawable id, with no range check.
            if (value instanceof Integer) {
                imageView.setImageResource((Integer) value);
            } else if (value instanceof File) {
                ImageLoader.load(imageView, Uri.fromFile((File) value).toString());
            } else {
                // Anything else goes to Glide as its string, and null is passed on as null.
                ImageLoader.load(imageView, value == null ? null : value.toString());
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (value instanceof CharSequence) {
                textView.setText((CharSequence) value);
            } else if (isResId(value)) {
                textView.setText((Integer) value);
            } else {
                // Other values, such as a Long, print through String.valueOf, and null clears the
                // text.
                textView.setText(value == null ? "" : String.valueOf(value));
            }
        }
    }

    // resource ids carry their package in the top byte, so counts and amounts never pass for one
    private static boolean isResId(Object value) {
        return value instanceof Integer && ((Integer) value) >= 0x01000000;
    }
}
