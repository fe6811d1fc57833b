/*
 * Plain holder of the share data. QQUtility copies its fields into the bundle it gives the QQ SDK,
 * with the picture as a single address for chats and as a one-entry list for QZone.
 */
package com.bravero.ymsdk.utility.thirdparty.qq;

/**
 * What to share to QQ or QZone: a title, a summary, the page it links to, a picture and the
 * name of the sharing app.
 */
public class QQSendParam {

    /**
     * Fields left null go into the bundle as null, except the QZone picture, which then leaves the
     * list empty.
     */
    private String title;
    private String summary;
    private String imageUrl;
    private String targetUrl;
    private String appName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
