/*
 * File helpers: making folders, building file uris for other apps, copying, finding the path
 * behind a content uri, deleting trees and printing sizes. Errors are logged through Logger and
 * come back as false or null instead of being thrown.
 */
package com.pelnotia.gamebox.base.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.pelnotia.gamebox.base.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class CacheUtils {

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the folder already exists or was just made; mkdirs fails when, for example, a
        // plain file holds the path.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * A uri other apps may read: a FileProvider uri from Android 7 on.
     */
    public static Uri getUri(File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            // The authority is the package name plus ".fileprovider" and must match a FileProvider
            // declared for the app.
            return FileProvider.getUriForFile(AppContext.getContext(),
                    AppContext.getContext().getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public static boolean copyFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            // FileOutputStream creates or truncates the target, and its folder must already exist.
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Logger.error("CacheUtils", e);
            return false;
        } finally {
            // Both streams are closed on every path, including when one was never opened.
            CommonUtils.closeQuietly(in, out);
        }
    }

    /**
     * The file path behind a content uri, read from its data column.
     */
    public static String getPath(Uri uri, Activity activity) {
        Cursor cursor = null;
        try {
            // Null comes back when the provider gives no cursor, no row, or no data column; in
            // that last case getColumnIndexOrThrow throws and the error is logged.
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            Logger.error("CacheUtils", e);
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean remove(String path) {
        if (path == null) return false;
        return remove(new File(path));
    }

    private static boolean remove(File file) {
        // listFiles is null for a plain file or an unreadable folder, so the loop is skipped.
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first because File.delete fails on a folder that is not empty; only the
            // top delete's result is returned.
            for (File child : children) remove(child);
        }
        return file.delete();
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + "B";
        DecimalFormat df = new DecimalFormat("0.00");
        // For example, 1536 bytes gives 1.50KB, 1023 gives 1023B and 5,242,880 gives 5.00MB; the
        // decimal separator follows the default locale.
        if (bytes < 1024 * 1024) return df.format(bytes / 1024.0) + "KB";
        if (bytes < 1024L * 1024 * 1024) return df.format(bytes / (1024.0 * 1024)) + "MB";
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }
}
