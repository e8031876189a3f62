/*
 * Holds the running Application as a static context for code that has none of its own, and on
 * start points the photo picker at a folder in the app's cache.
 */
package com.pelnotia.gamebox.base;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.request.target.ViewTarget;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.manager.CacheManager;

public class AppContext extends Application {

    private static AppContext instance;

    static {
        // Glide keeps its request under an id of its own: the app's views carry their own tags.
        ViewTarget.setTagId(R.id.glide_request);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both getters return null until this line has run.
        instance = this;
        PhotoPicker.setSavePath(CacheManager.getCachePath() + "photo");
    }

    public static Context getContext() {
        return instance;
    }

    public static Context get() {
        return instance;
    }
}
