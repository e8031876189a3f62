/*
 * Runs the downloads DownloadManager queues: onStartCommand takes the task named by the "url"
 * extra, starts a Downloader for it and keeps that Downloader in a map keyed by URL. The
 * Downloader callbacks write size, progress, speed and status into the same DownloadInfo and push
 * each change through manager.update. The map is the shared record of what runs here: every
 * callback ignores tasks missing from it, and the service stops itself once the map is empty. The
 * manager is told when the service is created and when it is destroyed.
 */
package com.pelnotia.gamebox.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.pelnotia.gamebox.base.http.download.Downloader;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.manager.DownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Runs the downloads DownloadManager queues (intent extra "url") through Downloader, writing each
 * change back into the task; stops itself when none runs.
 */
public class DownloadService extends Service implements com.pelnotia.gamebox.base.http.download.DownloadListener {

    /**
     * One OkHttpClient shared by every Downloader this service creates.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, Downloader> downloaders = new HashMap<>();
    /**
     * Time of the last progress event for each URL; speed is measured between two consecutive
     * events.
     */
    private final Map<String, Long> progressTimes = new HashMap<>();
    private final DownloadManager manager = DownloadManager.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
        manager.onServiceConnected(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("url");
        DownloadInfo info = manager.findTask(url);
        // Only a task with status 1 and no Downloader already running here is started, so a
        // repeated intent for the same URL does not start a second download.
        if (info != null && info.status == 1 && !downloaders.containsKey(url)) {
            info.status = 2;
            // Seeding the time here lets the first onProgress measure speed from the moment the
            // download starts.
            progressTimes.put(url, SystemClock.elapsedRealtime());
            manager.update(info);
            // Resume is asked for only when bytes were already read. The task itself is the tag,
            // so every callback gets back the same object and writes into it.
            Downloader downloader = new Downloader(client).setTag(info).setResume(info.hasRead > 0).setListener(this);
            downloaders.put(url, downloader);
            downloader.download(url, info.filePath);
        }
        // Runs even when nothing was started, so an intent with no URL or an unknown URL stops an
        // otherwise idle service at once.
        stopIfIdle();
        return START_NOT_STICKY;
    }

    /**
     * Pauses the task's download; false when it was not running here.
     */
    public boolean stop(String url) {
        // Removing the entry first makes any callback still arriving from the cancelled Downloader
        // return early, so it cannot overwrite the status set below.
        Downloader downloader = downloaders.remove(url);
        if (downloader == null) return false;
        downloader.cancel();
        DownloadInfo info = manager.findTask(url);
        if (info != null) {
            info.status = 4;
            info.speed = 0;
            manager.update(info);
        }
        stopIfIdle();
        return true;
    }

    private void stopIfIdle() {
        if (downloaders.isEmpty()) stopSelf();
    }

    @Override
    public void onStart(Object tag, long totalBytes) {
        DownloadInfo info = (DownloadInfo) tag;
        // Drops callbacks for tasks no longer tracked, such as those after stop().
        if (!downloaders.containsKey(info.downloadUrl)) return;
        info.totalSize = totalBytes;
        manager.update(info);
    }

    @Override
    public void onProgress(Object tag, long current, long totalBytes) {
        DownloadInfo info = (DownloadInfo) tag;
        if (!downloaders.containsKey(info.downloadUrl)) return;
        long now = SystemClock.elapsedRealtime();
        Long last = progressTimes.put(info.downloadUrl, now);
        // Bytes per second since the last event: with hasRead 1000 and current 51000 over 500 ms,
        // the speed is 50000 * 1000 / 500 = 100000. With no earlier time, or no time elapsed, the
        // old speed stays.
        if (last != null && now > last) info.speed = (current - info.hasRead) * 1000 / (now - last);
        info.hasRead = current;
        info.totalSize = totalBytes;
        manager.update(info);
    }

    @Override
    public void onComplete(Object tag, File file) {
        DownloadInfo info = (DownloadInfo) tag;
        // remove() both checks and ends tracking, so a completion after stop() is dropped and a
        // second completion for the same URL does nothing.
        if (downloaders.remove(info.downloadUrl) == null) return;
        // Both sizes come from the finished file and replace the totals reported while
        // downloading.
        info.hasRead = file.length();
        info.totalSize = file.length();
        info.speed = 0;
        info.status = 16;
        manager.update(info);
        stopIfIdle();
    }

    @Override
    public void onFailure(Object tag, int code, Exception e) {
        DownloadInfo info = (DownloadInfo) tag;
        if (downloaders.remove(info.downloadUrl) == null) return;
        info.speed = 0;
        info.status = 8;
        manager.update(info);
        stopIfIdle();
    }

    @Override
    public void onDestroy() {
        // Loops over a copy of the keys, because stop() removes entries from the map during the
        // loop.
        for (String url : downloaders.keySet().toArray(new String[0])) {
            stop(url);
        }
        manager.onServiceDisconnected(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Offers no binder, so clients cannot bind to this service.
        return null;
    }
}
