/*
 * FileUploadDialog reads this plain holder once when the upload starts; url and filePath must be
 * set, and the other fields may be null.
 */
package com.pelnotia.gamebox.base.http.upload;

import java.util.Map;

/**
 * One file to send to url as a multipart form: the file under fieldName (default "file"), plus params and type.
 */
public class UploadRequest {
    public String url;
    public String filePath;
    public String fieldName;
    public String type;
    public Map<String, String> params;
}
