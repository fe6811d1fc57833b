/*
 * A tag of a topic: a text plus an icon image, read through getters.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class Tag extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String content;
    public BaseImage icon;

    public String getContent() {
        return content;
    }

    public BaseImage getIcon() {
        return icon;
    }
}
