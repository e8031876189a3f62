/*
 * Opens gamebox.db on first use with greenDAO's drop-and-recreate helper and keeps one session for
 * the whole app.
 */
package com.pelnotia.gamebox.db;

import com.pelnotia.gamebox.base.AppContext;

/**
 * Opens the app's database (gamebox.db) once and hands out its session.
 */
public class DaoManager {
    private static DaoManager instance;
    private DaoSession daoSession;

    public static synchronized DaoManager ins() {
        if (instance == null) instance = new DaoManager();
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls open only one database; the writable database is
     * opened on the calling thread, so the first call may do disk work.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(AppContext.getContext(), "gamebox.db");
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
