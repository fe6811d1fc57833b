/*
 * Holds a cell's image, text and target as parsed, plus a position that the view sets after
 * parsing.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * One cell of a floor template: an image, a text and the uri it opens. templateItemPosition is set
 * by the view (1 based).
 */
public class TemplateItem extends BaseObject {
    private static final long serialVersionUID = 1L;

    public BaseImage baseImage;
    public String content;
    public String targetUrl;
    public int templateItemPosition;

    public BaseImage getBaseImage() {
        return baseImage;
    }

    public String getContent() {
        return content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * Gives the cell's image url, or null when the item has no image, so callers need not check
     * baseImage themselves.
     */
    public String getImageUrl() {
        return baseImage != null ? baseImage.getImageUrl() : null;
    }
}
