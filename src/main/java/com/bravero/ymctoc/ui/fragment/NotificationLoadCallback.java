/*
 * Fills fragment.notifications from NotificationsResult.getMessages. Tab number 1 means it redraws
 * only while the notification tab is selected, and index 0 replaces the list.
 */
package com.bravero.ymctoc.ui.fragment;

import com.bravero.ymctoc.net.http.response.NotificationsResult;
import com.bravero.ymctoc.net.model.YMNotificationMsg;

import java.util.List;

/** A page of notifications (tab 1). */
class NotificationLoadCallback extends MessagePageCallback<NotificationsResult, YMNotificationMsg> {

    NotificationLoadCallback(MessagesFragment fragment, int index) {
        super(fragment, index, fragment.notifications, 1);
    }

    @Override
    List<YMNotificationMsg> items(NotificationsResult result) {
        return result.getMessages();
    }
}
