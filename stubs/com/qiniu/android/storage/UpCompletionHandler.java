package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * Stand-in for the cloud storage upload SDK: called on the main thread when an upload ends, with
 * the key, the outcome and the server's JSON answer ("key", "hash"; null when there is none).
 */
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
