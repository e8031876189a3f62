/*
 * Receives one Downloader run on the main thread: onStart arrives with the first chunk, just
 * before the first onProgress, then progress about once a second, then onComplete or onFailure,
 * each carrying the tag given to setTag.
 */
package com.pelnotia.gamebox.base.http.download;

import java.io.File;

public interface DownloadListener {
    /**
     * 开始下载
     *
     * @param tag 标识
     * @param totalBytes    要下载的总字节数
     */
    void onStart(Object tag, long totalBytes);

    /**
     * 下载进度
     *
     * @param tag 标识
     * @param current    当前已下载的字节数
     * @param totalBytes    要下载的总字节数
     */
    void onProgress(Object tag, long current, long totalBytes);

    /**
     * 下载完成
     *
     * @param tag 标识
     * @param file       下载完成的文件
     */
    void onComplete(Object tag, File file);

    /**
     * 下载失败
     *
     * @param tag 标识
     * @param code       错误码，-99连接或读写错误，-100响应体为空，其余为服务器答复的HTTP状态码
     * @param e          异常信息
     */
    void onFailure(Object tag, int code, Exception e);

}
