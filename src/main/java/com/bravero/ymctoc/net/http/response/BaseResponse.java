/*
 * The base of every answer type: subclasses add fields, and callers test isSucceeded before
 * reading them.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.UnReadMsgCount;

import java.io.Serializable;

/**
 * The envelope of every answer of the server: errorCode 0 is success, any other code comes with
 * serverMsg. unReadMsgCount, when present, carries the user's unread message counts.
 */
public class BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public int errorCode;
    public String serverMsg;
    public UnReadMsgCount unReadMsgCount;

    /**
     * Only errorCode 0 counts as success, and a field left at its default of 0 also reads as
     * success.
     */
    public boolean isSucceeded() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getServerMsg() {
        return serverMsg;
    }
}
