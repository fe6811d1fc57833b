/*
 * Holds an image reference: a full URL, a thumbnail URL, an original URL, a token, pixel width and
 * height, and a rotation. Three constructors fill progressively more of these fields, and plain
 * accessors cover the rest.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class BaseImageServer extends BaseObject {
    private static final long serialVersionUID = -5600568344979783341L;

    private String thumb_url;
    private String url;
    private String ori_url;
    /**
     * Starts as an empty string rather than null, so getToken returns "" until setToken replaces
     * it.
     */
    private String token = "";
	public int width;
	public int height;
    public float rotation;
	
	/**
	 * Leaves every URL null, width and height at 0 and rotation at 0.0; only token starts with a
	 * non-default value.
	 */
	public BaseImageServer(){

	}

    public BaseImageServer(String url, String thumb_url) {
        this.url = url;
        this.thumb_url = thumb_url;
    }

	public BaseImageServer(String url, String thumb_url,int width, int height) {
		this.url = url;
		this.thumb_url = thumb_url;
		this.width = width;
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

    public String getOri_url() {
        return ori_url;
    }

    public float getRotation() {
        return rotation;
    }

    public String getThumb_url() {
		return thumb_url;
	}

	public String getToken() {
		return token;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

    public void setOri_url(String ori_url) {
        this.ori_url = ori_url;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
