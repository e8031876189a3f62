/*
 * Each upload ends in at most one of onUploadResult or onUploadError, called after the dialog is
 * dismissed.
 */
package com.pelnotia.gamebox.base.http.upload;

import com.pelnotia.gamebox.base.http.ApiResponse;

/**
 * Told on the main thread about an upload; key is the uploaded file's path.
 */
public interface UploadListener {

    /**
     * current counts every body byte written, form fields and multipart boundaries included.
     */
    void onUploadProgress(String key, long current, long total);

    /**
     * The server's answer, success or not.
     */
    void onUploadResult(String key, ApiResponse response);

    /**
     * @param code -99 for a connection or read/write error
     */
    void onUploadError(String key, int code, Exception e);
}
