/*
 * Pairs an image with a target URL. Both are public fields with plain accessors, and either may be
 * null until set.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class LinkImage extends BaseObject {

    private static final long serialVersionUID = 2137408071020345695L;
    public BaseImage image;
    public String targetUrl;

    public BaseImage getImage() {
        return image;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setImage(BaseImage image) {
        this.image = image;
    }


    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

}
