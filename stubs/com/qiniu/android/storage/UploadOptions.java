package com.qiniu.android.storage;

import java.util.Map;

/**
 * Stand-in for the cloud storage upload SDK: extra form fields sent with an upload, and the
 * file's MIME type (application/octet-stream when null).
 */
public final class UploadOptions {

    final Map<String, String> params;
    final String mimeType;

    /**
     * Keeps every entry as given; the real class keeps only non-empty entries whose key starts
     * with x:.
     */
    public UploadOptions(Map<String, String> params, String mimeType) {
        this.params = params;
        this.mimeType = mimeType;
    }
}
