/*
 * Builds the DAO set for one session: it clones the master's config for DownloadInfoDao, gives
 * that config its own identity scope, and registers the DAO for DownloadInfo entities.
 */
package com.pelnotia.gamebox.db;

import com.pelnotia.gamebox.bean.DownloadInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one session, as greenDAO generates it.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig downloadInfoDaoConfig;
    private final DownloadInfoDao downloadInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that each session's identity scope stays apart from other sessions made by the
        // same master.
        downloadInfoDaoConfig = daoConfigMap.get(DownloadInfoDao.class).clone();
        downloadInfoDaoConfig.initIdentityScope(type);

        downloadInfoDao = new DownloadInfoDao(downloadInfoDaoConfig, this);

        // Registering lets the generic session methods, such as insert and load, find this DAO
        // from the entity class.
        registerDao(DownloadInfo.class, downloadInfoDao);
    }

    public void clear() {
        // Drops cached entities so that later loads read fresh rows from the database.
        downloadInfoDaoConfig.clearIdentityScope();
    }

    public DownloadInfoDao getDownloadInfoDao() {
        return downloadInfoDao;
    }
}
