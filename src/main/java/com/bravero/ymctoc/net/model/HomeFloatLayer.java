/*
 * Holds an image, a title, a target URI and an int timeout for a floating layer. Each has a plain
 * getter and setter that store values as given.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class HomeFloatLayer extends BaseObject {

    private BaseImage image;

    // 跳转地址
    private String targetUri;
    /**
     * This defaults to 0, and this class sets no unit for it.
     */
    private int timeout;
    private String title;

    public BaseImage getImage() {
        return image;
    }

    public String getTargetUri() {
        return targetUri;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTitle() {
        return title;
    }

    public void setImage(BaseImage image) {
        this.image = image;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
