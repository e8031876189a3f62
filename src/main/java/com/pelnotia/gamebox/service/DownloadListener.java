/*
 * The single callback through which DownloadManager hands each changed DownloadInfo to a listener.
 */
package com.pelnotia.gamebox.service;

import com.pelnotia.gamebox.bean.DownloadInfo;

/**
 * Told by DownloadManager whenever a download task changes (status, progress).
 */
public interface DownloadListener {

    void onDownloadUpdate(DownloadInfo info);
}
