/*
 * A system message in the private messages: its text and a url, both read through getters.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class SysPrivateMsg extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String content;
    public String url;

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
