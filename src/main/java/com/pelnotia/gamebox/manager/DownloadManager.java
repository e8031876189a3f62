/*
 * Owns an in-memory map of download tasks keyed by url, loaded lazily from the database and kept
 * in insertion order. download queues a task and starts DownloadService with its url. The service
 * reports back through update, which saves the task and notifies listeners. Through
 * onServiceConnected the service registers itself, so pause and delete can stop a running
 * transfer. Status 1 or 2 marks a task as active; all other statuses count as finished or idle.
 */
package com.pelnotia.gamebox.manager;

import android.content.Context;
import android.content.Intent;

import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.db.DaoManager;
import com.pelnotia.gamebox.db.DownloadInfoDao;
import com.pelnotia.gamebox.service.DownloadListener;
import com.pelnotia.gamebox.service.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the download tasks (stored through greenDAO, one a url), hands them to DownloadService and
 * tells the listeners of every change.
 * Status: 0/1 pending, 2 running, 4 paused, 8 failed, 16 complete, 32 removed.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private Map<String, DownloadInfo> tasks;
    private final List<DownloadListener> listeners = new ArrayList<>();
    private DownloadService service;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) instance = new DownloadManager();
        return instance;
    }

    private DownloadInfoDao dao() {
        return DaoManager.ins().getDaoSession().getDownloadInfoDao();
    }

    /**
     * The stored tasks, read once. Nothing runs before the service starts, so a task stored as
     * pending or running is paused.
     */
    private Map<String, DownloadInfo> tasks() {
        if (tasks == null) {
            tasks = new LinkedHashMap<>();
            for (DownloadInfo info : dao().loadAll()) {
                // The change to status 4 is made in memory only; the database row keeps the old
                // value until the task's next update.
                if (info.status == 1 || info.status == 2) info.status = 4;
                // The url is the key, so a later stored row with the same url replaces the earlier
                // one in the map.
                tasks.put(info.downloadUrl, info);
            }
        }
        return tasks;
    }

    public void addListener(DownloadListener listener) {
        // A listener is added only once, however often it registers.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Saves the task and tells the listeners; the service calls it on every change.
     */
    public void update(DownloadInfo info) {
        // Only the object held in the map is saved. A copy, or a task already removed, still
        // reaches the listeners but is not written.
        if (tasks().get(info.downloadUrl) == info) dao().insertOrReplace(info);
        // Iterating over a copy lets a listener remove itself during its callback.
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onDownloadUpdate(info);
        }
    }

    /**
     * Queues the task (a new one, or a paused, failed or finished one again) and has the service
     * download it. A task for a url already known is that task.
     */
    public DownloadInfo download(DownloadInfo task) {
        if (task.downloadUrl == null) return null;
        DownloadInfo info = tasks().get(task.downloadUrl);
        if (info == null) {
            info = task;
            // The file name comes from hashHex of the url, so the same url always maps to the same
            // file.
            info.filePath = CacheManager.getDownloadDir() + StringUtils.hashHex(info.downloadUrl) + ".apk";
            tasks().put(info.downloadUrl, info);
        }
        // A running task is returned as it is, without restarting the service.
        if (info.status == 2) return info;
        // A completed task whose file has gone gets hasRead reset to 0 before it is fetched again.
        if (info.status == 16 && !new File(info.filePath).exists()) info.hasRead = 0;
        info.status = 1;
        info.speed = 0;
        update(info);
        Context context = AppContext.getContext();
        context.startService(new Intent(context, DownloadService.class).putExtra("url", info.downloadUrl));
        return info;
    }

    public void pause(DownloadInfo info) {
        // If the connected service stopped the transfer, nothing more is done here; otherwise the
        // task is marked paused and saved.
        if (service != null && service.stop(info.downloadUrl)) return;
        info.status = 4;
        update(info);
    }

    public DownloadInfo findTask(String url) {
        return url == null ? null : tasks().get(url);
    }

    /**
     * The task for the url while it waits or runs.
     */
    public DownloadInfo getDownloadingInfo(String url) {
        DownloadInfo info = findTask(url);
        return info != null && (info.status == 1 || info.status == 2) ? info : null;
    }

    /**
     * The task for the url while nothing runs it: paused, failed or complete.
     */
    public DownloadInfo getFinishedInfo(String url) {
        DownloadInfo info = findTask(url);
        return info != null && info.status != 1 && info.status != 2 ? info : null;
    }

    public List<DownloadInfo> getAllTasks() {
        return new ArrayList<>(tasks().values());
    }

    /**
     * Stops the task if it runs and forgets it with its file. The caller updates its own list.
     */
    public void deleteTask(DownloadInfo info) {
        // No update follows, so neither the database row nor the listeners see status 32; hence
        // the caller refreshes its own list.
        if (service != null) service.stop(info.downloadUrl);
        tasks().remove(info.downloadUrl);
        dao().delete(info);
        if (info.filePath != null) new File(info.filePath).delete();
        info.status = 32;
    }

    public boolean hasTask() {
        for (DownloadInfo info : tasks().values()) {
            if (info.status == 1 || info.status == 2) return true;
        }
        return false;
    }

    /**
     * Stops the service and drops every task, telling the listeners each is removed.
     */
    public void cancelAll(Context context) {
        context.stopService(new Intent(context, DownloadService.class));
        List<DownloadInfo> all = getAllTasks();
        // The map is cleared before update runs, so update saves none of these tasks; listeners
        // still see each one with status 32.
        tasks().clear();
        for (DownloadInfo info : all) {
            info.status = 32;
            update(info);
        }
    }

    public boolean isServiceConnected() {
        return service != null;
    }

    public void onServiceConnected(DownloadService service) {
        this.service = service;
    }

    public void onServiceDisconnected(DownloadService service) {
        // Only the service that registered can clear the reference, so a late disconnect from an
        // older service leaves a newer one in place.
        if (this.service == service) this.service = null;
    }
}
