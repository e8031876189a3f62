package com.pelnotia.gamebox.base;

import android.app.Application;
import android.content.Context;

public class AppContext extends Application {

    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context get() {
        return instance;
    }
}
