/*
 * Carries one NotificationSetting in a public field on top of whatever BaseResponse holds, with no
 * logic of its own.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.NotificationSetting;

public class NotiSetResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public NotificationSetting notificationSetting;
}
