/*
 * Describes one game download and its progress, with every field except speed stored in the
 * DOWNLOAD_INFO table.
 */
package com.pelnotia.gamebox.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A download task, stored by greenDAO (DownloadInfoDao) under its url.
 * status: 0/1 pending, 2 running, 4 paused, 8 failed, 16 complete, 32 removed.
 */
@Entity
public class DownloadInfo {
    /**
     * The download URL is the primary key, so two tasks with the same URL share one row.
     */
    @Id
    public String downloadUrl;
    public String name;
    public int gameId;
    public String imgUrl;
    public String versionName;
    public String packageName;
    public String filePath;
    public int status;
    public long totalSize;
    public long hasRead;
    /**
     * bytes per second, while running
     */
    @Transient
    public long speed;
}
