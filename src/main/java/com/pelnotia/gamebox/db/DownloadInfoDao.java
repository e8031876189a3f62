/*
 * Maps DownloadInfo to the DOWNLOAD_INFO table for greenDAO: it creates and drops the table, binds
 * an entity's fields to statement parameters, and builds entities back from cursor columns. Column
 * order is fixed by the Properties ordinals, and both the binding indexes and the cursor offsets
 * follow it, so all three have to change together. The key is the URL string, so inserts never
 * rely on SQLite row ids.
 */
package com.pelnotia.gamebox.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelnotia.gamebox.bean.DownloadInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_INFO", as greenDAO generates it.
 */
public class DownloadInfoDao extends AbstractDao<DownloadInfo, String> {

    public static final String TABLENAME = "DOWNLOAD_INFO";

    /**
     * Each ordinal is the column's position in a query result, and DownloadUrl is the only key
     * property; speed has no property because it is transient.
     */
    public static class Properties {
        public final static Property DownloadUrl = new Property(0, String.class, "downloadUrl", true, "DOWNLOAD_URL");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property GameId = new Property(2, int.class, "gameId", false, "GAME_ID");
        public final static Property ImgUrl = new Property(3, String.class, "imgUrl", false, "IMG_URL");
        public final static Property VersionName = new Property(4, String.class, "versionName", false, "VERSION_NAME");
        public final static Property PackageName = new Property(5, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property FilePath = new Property(6, String.class, "filePath", false, "FILE_PATH");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property TotalSize = new Property(8, long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property HasRead = new Property(9, long.class, "hasRead", false, "HAS_READ");
    }

    public DownloadInfoDao(DaoConfig config) {
        super(config);
    }

    public DownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // GAME_ID, STATUS, TOTAL_SIZE and HAS_READ are NOT NULL because the entity fields are
        // primitives and always get bound, while the text columns may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_INFO\" (" +
                "\"DOWNLOAD_URL\" TEXT PRIMARY KEY NOT NULL ," +
                "\"NAME\" TEXT," +
                "\"GAME_ID\" INTEGER NOT NULL ," +
                "\"IMG_URL\" TEXT," +
                "\"VERSION_NAME\" TEXT," +
                "\"PACKAGE_NAME\" TEXT," +
                "\"FILE_PATH\" TEXT," +
                "\"STATUS\" INTEGER NOT NULL ," +
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," +
                "\"HAS_READ\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS keeps dropping an absent table from failing.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadInfo entity) {
        // Clearing first matters because the statement is reused; a null field is then left
        // unbound, and an unbound parameter is bound as NULL.
        stmt.clearBindings();
        // Parameter indexes start at 1, one above the Properties ordinal, e.g. Status with ordinal
        // 7 binds at index 8.
        if (entity.downloadUrl != null) stmt.bindString(1, entity.downloadUrl);
        if (entity.name != null) stmt.bindString(2, entity.name);
        // Primitive fields are always bound, even when they are 0, with int widened to long.
        stmt.bindLong(3, entity.gameId);
        if (entity.imgUrl != null) stmt.bindString(4, entity.imgUrl);
        if (entity.versionName != null) stmt.bindString(5, entity.versionName);
        if (entity.packageName != null) stmt.bindString(6, entity.packageName);
        if (entity.filePath != null) stmt.bindString(7, entity.filePath);
        stmt.bindLong(8, entity.status);
        stmt.bindLong(9, entity.totalSize);
        stmt.bindLong(10, entity.hasRead);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadInfo entity) {
        stmt.clearBindings();
        if (entity.downloadUrl != null) stmt.bindString(1, entity.downloadUrl);
        if (entity.name != null) stmt.bindString(2, entity.name);
        stmt.bindLong(3, entity.gameId);
        if (entity.imgUrl != null) stmt.bindString(4, entity.imgUrl);
        if (entity.versionName != null) stmt.bindString(5, entity.versionName);
        if (entity.packageName != null) stmt.bindString(6, entity.packageName);
        if (entity.filePath != null) stmt.bindString(7, entity.filePath);
        stmt.bindLong(8, entity.status);
        stmt.bindLong(9, entity.totalSize);
        stmt.bindLong(10, entity.hasRead);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key column at the given offset and returns null when the row has none.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public DownloadInfo readEntity(Cursor cursor, int offset) {
        DownloadInfo entity = new DownloadInfo();
        // offset is where this entity's columns start in the cursor, so the same code works when
        // other columns come before them.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadInfo entity, int offset) {
        // Each column sits at offset plus its ordinal, e.g. filePath at offset + 6.
        entity.downloadUrl = cursor.isNull(offset) ? null : cursor.getString(offset);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        // Primitive columns are read without a null check because the table declares them NOT
        // NULL.
        entity.gameId = cursor.getInt(offset + 2);
        entity.imgUrl = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.versionName = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.packageName = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.filePath = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.status = cursor.getInt(offset + 7);
        entity.totalSize = cursor.getLong(offset + 8);
        // speed is not touched here, so it is 0 on a newly built entity and unchanged on a reused
        // one.
        entity.hasRead = cursor.getLong(offset + 9);
    }

    @Override
    protected final String updateKeyAfterInsert(DownloadInfo entity, long rowId) {
        // The key is the URL the entity already holds, so the SQLite rowId is ignored.
        return entity.downloadUrl;
    }

    @Override
    public String getKey(DownloadInfo entity) {
        // A null entity gives a null key.
        return entity != null ? entity.downloadUrl : null;
    }

    @Override
    public boolean hasKey(DownloadInfo entity) {
        // True once the URL is set, which is the only condition for having a key.
        return entity.downloadUrl != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Rows can be updated in place, matched by their URL.
        return true;
    }
}
