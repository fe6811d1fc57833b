/*
 * Holds one notification of the notifications list. type tells which of user, goods, topic or
 * banner the row is about, and urlNotification with urlNotificationColor give an optional link
 * inside the text.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * A notification: a comment, a follow, a publish or verification result, a system message or a
 * comment of a topic. urlNotificationColor is the part of content shown as a link.
 */
public class YMNotificationMsg extends BaseObject {
    private static final long serialVersionUID = 1L;

    public NotificationType type;
    public BaseUser user;
    public BaseProduct goods;
    public Topic topic;
    public Banner banner;
    public String titile;
    public String content;
    public long notifyTime;
    public String target;
    /**
     * unRead marks whether the row is still unread.
     */
    public boolean unRead;
    public String urlNotification;
    public String urlNotificationColor;

    public BaseUser getUser() {
        return user;
    }

    public BaseProduct getGoods() {
        return goods;
    }

    public Banner getBanner() {
        return banner;
    }

    public String getTitile() {
        return titile;
    }

    public String getTarget() {
        return target;
    }

    public String getUrlNotification() {
        return urlNotification;
    }

    /**
     * The last two constants split topic comments by whether they carry text or an image.
     */
    public enum NotificationType {
        COMMENT, FOLLOW, PUBLISH_SELLING, PUBLISH_VERIFY, PUBLISH_FINISHED, ID_CERT, SYSTEM, TOPIC_COMMENT_TEXT,
        TOPIC_COMMENT_IMAGE
    }
}
