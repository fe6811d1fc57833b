/*
 * Adds one messageId String to the envelope.
 */
package com.bravero.ymctoc.net.http.response;

public class IdResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String messageId;

    public String getMessageId() {
        return messageId;
    }
}
