/*
 * Mutable image record with a getter and a setter for each field; getImageUrl picks which address
 * to display. Width and height are ints that stay 0 until set, so code that sizes a view from them
 * must allow for 0.
 */
package com.bravero.ymctoc.net.model;

import android.text.TextUtils;
import com.bravero.ymsdk.net.model.BaseObject;

/**
 * An image on the server: url, thumb_url (small) and ori_url (original size), the upload token
 * and the size in pixels.
 */
public class BaseImage extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String url;
    public String thumb_url;
    public String ori_url;
    public String token;
    public int width;
    public int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getOri_url() {
        return ori_url;
    }

    public void setOri_url(String ori_url) {
        this.ori_url = ori_url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The url to show: url, or thumb_url when there is no url.
     */
    public String getImageUrl() {
        // TextUtils.isEmpty treats both null and an empty string as empty, so an empty url also
        // falls back to thumb_url.
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        // ori_url is never used as a fallback, and thumb_url is returned even when it is null too,
        // so the result can be null.
        return thumb_url;
    }
}
