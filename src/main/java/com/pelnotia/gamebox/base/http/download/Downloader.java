/*
 * Downloads a URL into a file on an OkHttp background thread and reports to a DownloadListener
 * through a main-looper Handler. When the file already exists, the download resumes from its
 * current length with a Range header. download records the target, queues the request and returns
 * at once. The response callback then appends the body in 8 KB chunks while updating
 * downloadedBytes and totalBytes, which the Handler reads when it delivers each message. setResume
 * must be set before download, and setListener before the first event.
 */
package com.pelnotia.gamebox.base.http.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Logger;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Downloader {

    private static final String TAG = "Downloader";

    private boolean resume;
    private String url;
    private File file;
    private Call call;
    /**
     * Starts at the existing file's length; it is written on the OkHttp thread and read on the
     * main thread.
     */
    private long downloadedBytes;
    private long totalBytes;
    private DownloadListener listener;
    private int progressInterval;
    private Handler handler;
    private OkHttpClient client;
    private Object tag;

    public Downloader(OkHttpClient mClient) {
        // Counts are read when a message is handled, not when it is sent, so progress shows the
        // latest value at delivery time.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (listener == null) return false;

                switch (msg.what) {
                    case 0:
                        listener.onStart(tag, totalBytes);
                        break;
                    case 1:
                        listener.onProgress(tag, downloadedBytes, totalBytes);
                        break;
                    case 2:
                        listener.onComplete(tag, file);
                        break;
                    case 3:
                        // The code travels in arg1 and the exception in obj; the exception is null
                        // for HTTP errors and for an empty body.
                        listener.onFailure(tag, msg.arg1, (Exception) msg.obj);
                        break;
                }
                return true;
            }
        });
        progressInterval = 1000; // ms
        resume = true;

        client = mClient;
    }

    private void notifyStart() {
        Logger.info(TAG, "onStart " + url);
        if (listener == null) return;

        handler.sendEmptyMessage(0);
    }

    private void notifyDone() {
        Logger.info(TAG, "onSuccess " + url);
        if (listener == null) return;

        handler.sendEmptyMessage(2);
    }

    private void notifyProgress() {
        if (listener == null) return;

        handler.sendEmptyMessage(1);
    }

    /**
     * Returns null if preparing the file fails; for a bare name such as "a.bin", getParentFile is
     * null and mkdirs throws, which is reported as -99.
     */
    public Downloader download(String url, String filePath) {
        this.url = url;
        try {
            file = new File(filePath);
            // 文件已存在则从已有长度续传，否则创建父目录
            if (file.exists()) {
                downloadedBytes = file.length();
            } else {
                file.getParentFile().mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(-99, e);
            return null;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (downloadedBytes > 0) {
            // With resume off, the old file is deleted but downloadedBytes keeps its length; the
            // 200 reply then trips the non-206 check below, which resets the count.
            if (resume) builder.addHeader("RANGE", "bytes=" + downloadedBytes + "-");
            else file.delete();
        }
        call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                notifyFailure(-99, e);
            }

            @Override
            public void onResponse(Call httpCall, Response response) {
                ResponseBody body = response.body();
                if (body == null) {
                    notifyFailure(-100, null);
                    return;
                }
                // Range Not Satisfiable is taken as complete, meaning the file already holds every
                // byte.
                if (response.code() == 416) {
                    body.close();
                    notifyDone();
                    return;
                }
                if (!response.isSuccessful()) {
                    body.close();
                    notifyFailure(response.code(), null);
                    return;
                }
                if (downloadedBytes > 0 && response.code() != 206) {// 非206说明未续传，重新下载
                    downloadedBytes = 0;
                    file.delete();
                }
                BufferedSource source = null;
                BufferedSink sink = null;
                long lastNotify = 0;
                try {
                    // Example: resuming at 5000 bytes with 3000 bytes left gives a total of 8000;
                    // an unknown length of -1 makes it 4999.
                    totalBytes = body.contentLength() + downloadedBytes;
                    byte[] chunk = new byte[8192];
                    source = Okio.buffer(body.source());
                    // The file is opened in append mode so resumed bytes follow the existing ones;
                    // after a restart the file was already deleted, so writing starts from zero.
                    sink = Okio.buffer(Okio.sink(new FileOutputStream(file, true)));
                    int readCnt;
                    while ((readCnt = source.read(chunk)) != -1) {
                        sink.write(chunk, 0, readCnt);
                        downloadedBytes += readCnt;
                        // Because lastNotify starts at 0, the first chunk always passes, sending
                        // onStart and onProgress together; after that, progress is sent at most
                        // once per interval, and no final progress comes before onComplete.
                        if ((System.currentTimeMillis() - lastNotify) > progressInterval) {
                            if (lastNotify == 0) notifyStart();
                            lastNotify = System.currentTimeMillis();
                            notifyProgress();
                        }
                    }
                    sink.flush();

                    notifyDone();
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailure(-99, e);
                } finally {
                    CommonUtils.closeQuietly(source, sink);
                }
            }
        });
        return this;
    }

    /**
     * A canceled call ends in onFailure or in a read exception, so the listener gets code -99.
     */
    public void cancel() {
        Logger.info(TAG, "cancel " + url);
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * Always logs, but a message is only posted when a listener is set.
     */
    private void notifyFailure(int code, Exception e) {
        Logger.warn(TAG, "onFail url:%s, code:%d", url, code);
        if (e != null) Logger.error(TAG, e);

        if (listener == null) return;

        handler.sendMessage(handler.obtainMessage(3, code, 0, e));
    }

    public Downloader setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public Downloader setResume(boolean resume) {
        this.resume = resume;
        return this;
    }

    public Downloader setTag(Object tag) {
        this.tag = tag;
        return this;
    }
}
