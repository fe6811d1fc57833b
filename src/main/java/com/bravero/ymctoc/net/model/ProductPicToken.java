/*
 * Pairs an image token string with the image width and height as ints. The fields are public and
 * also have plain accessors, and an unset width or height reads as 0.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class ProductPicToken extends BaseObject {
    private static final long serialVersionUID = 3505637981912522302L;
    public int height;
    public String imageToken;
    public int width;

    public int getHeight() {
        return height;
    }

    public String getImageToken() {
        return imageToken;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageToken(String imageToken) {
        this.imageToken = imageToken;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
