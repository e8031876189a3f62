package com.pelnotia.gamebox.base;

import android.app.Application;
import android.content.Context;

import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.manager.CacheManager;

public class AppContext extends Application {

    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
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
