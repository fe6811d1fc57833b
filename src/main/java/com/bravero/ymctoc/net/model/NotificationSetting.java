/*
 * Holds on/off switches for each notification kind: friend adding, delivery, messages, comments,
 * bargains, topics and activities. Every flag is a public boolean with a matching is/set pair, so
 * it can be read or written either way. A new instance starts with every flag false until set.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class NotificationSetting extends BaseObject {
	
	private static final long serialVersionUID = -7784915325711664853L;

    /**
     * 是否允许好友添加提醒
     */
    public boolean addfriend;
    /**
     * Like the other flags, defaults to false, so an unset field reads as false through its
     * getter.
     */
    public boolean deliver;
    public boolean messaged;
    public boolean comment;
    public boolean bargain;
    public boolean topic;
    public boolean activityNotify;



    public boolean isActivityNotify() {
        return activityNotify;
    }

    public boolean isAddfriend() {
        return addfriend;
    }

    public boolean isBargain() {
        return bargain;
    }

    public boolean isComment() {
        return comment;
    }

    public boolean isDeliver() {
        return deliver;
    }

    public boolean isMessaged() {
        return messaged;
    }

    public boolean isTopic() {
        return topic;
    }

    public void setActivityNotify(boolean activityNotify) {
        this.activityNotify = activityNotify;
    }

    public void setAddfriend(boolean addfriend) {
        this.addfriend = addfriend;
    }

    public void setBargain(boolean bargain) {
        this.bargain = bargain;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public void setDeliver(boolean deliver) {
        this.deliver = deliver;
    }

    public void setMessaged(boolean messaged) {
        this.messaged = messaged;
    }

    public void setTopic(boolean topic) {
        this.topic = topic;
    }
}
