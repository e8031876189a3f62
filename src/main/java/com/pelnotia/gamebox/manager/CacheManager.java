/*
 * Finds the app's cache and download folders, preferring external app storage and falling back to
 * internal storage when it is unavailable. Measuring and clearing cover both the internal and the
 * external cache folders, never the download folder.
 */
package com.pelnotia.gamebox.manager;

import android.content.Context;
import android.text.format.Formatter;

import com.pelnotia.gamebox.base.AppContext;

import java.io.File;

/**
 * The app's cache and download folders; the paths end with a separator.
 */
public class CacheManager {

    private static File cacheDir() {
        Context context = AppContext.getContext();
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is not available, hence the
        // fallback to internal cache.
        return dir != null ? dir : context.getCacheDir();
    }

    public static String getCachePath() {
        File dir = cacheDir();
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public static String getDownloadDir() {
        Context context = AppContext.getContext();
        File dir = context.getExternalFilesDir("download");
        // The internal fallback sits in a "download" sub-folder of the files folder, mirroring the
        // external name.
        if (dir == null) dir = new File(context.getFilesDir(), "download");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * The size of everything in the cache folders, as text (e.g. "1.20 MB").
     */
    public static String getCacheSize() {
        Context context = AppContext.getContext();
        // The internal cache is always counted; the external one only when it is present.
        long size = sizeOf(context.getCacheDir());
        if (context.getExternalCacheDir() != null) size += sizeOf(context.getExternalCacheDir());
        return Formatter.formatFileSize(context, size);
    }

    public static void clearCache() {
        Context context = AppContext.getContext();
        deleteContents(context.getCacheDir());
        if (context.getExternalCacheDir() != null) deleteContents(context.getExternalCacheDir());
    }

    /**
     * A folder that cannot be listed yields null and counts as 0 bytes.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }

    /**
     * Only the contents are deleted: sub-folders are emptied first so their own delete can
     * succeed, and the given folder itself stays.
     */
    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) deleteContents(child);
            child.delete();
        }
    }
}
