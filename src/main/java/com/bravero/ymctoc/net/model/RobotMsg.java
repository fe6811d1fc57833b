/*
 * Holds a robot reply made of plain content, a second text kept separately as blueContent, and a
 * URL. The three strings are stored and returned as given and read as null until they are set.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class RobotMsg extends BaseObject {
    private static final long serialVersionUID = 5976353054911044268L;
    private String blueContent;
    private String content;
    private String url;

    public String getBlueContent() {
        return blueContent;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public void setBlueContent(String blueContent) {
        this.blueContent = blueContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
