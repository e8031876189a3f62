/*
 * On a package broadcast, takes the package name from the intent's data URI and passes every
 * download task with that packageName back through DownloadManager.update unchanged, so that
 * listeners re-read it.
 */
package com.pelnotia.gamebox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.manager.DownloadManager;

/**
 * A package was installed or removed: the download tasks of that package are told again, so that
 * their buttons show install or open.
 */
public class InstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a data URI carries no package name and is ignored.
        if (intent.getData() == null) return;
        String packageName = intent.getData().getSchemeSpecificPart();
        for (DownloadInfo info : DownloadManager.getInstance().getAllTasks()) {
            // equals is called on the broadcast's name, so a task whose packageName is null simply
            // does not match.
            if (packageName.equals(info.packageName)) DownloadManager.getInstance().update(info);
        }
    }
}
