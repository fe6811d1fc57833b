package com.qiniu.android.http;

import java.io.Serializable;

/**
 * Stand-in for the cloud storage upload SDK: how an upload ended. statusCode is the HTTP status,
 * or {@link #NETWORK_ERROR} / {@link #INVALID_ARGUMENT} when no answer came; error is null on
 * success.
 */
public final class ResponseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int NETWORK_ERROR = -1;
    public static final int INVALID_ARGUMENT = -4;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + "}";
    }
}
