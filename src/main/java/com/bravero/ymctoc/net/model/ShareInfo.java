/*
 * Holds what a share needs: a title, a text, a separate text for Weibo, the link and an image, all
 * returned unchanged by the getters.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class ShareInfo extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String title;
    public String content;
    public String weiboContent;
    public String url;
    public BaseImage image;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getWeiboContent() {
        return weiboContent;
    }

    public String getUrl() {
        return url;
    }
}
