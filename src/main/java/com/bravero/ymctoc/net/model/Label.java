/*
 * Stores a label with a name, an icon image and a URL, each with a plain getter and setter.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class Label extends BaseObject {

    private static final long serialVersionUID = -4171679670050677375L;

    /**
     * Unlike labelName and url, this is private, so only getIcon and setIcon reach it.
     */
    private BaseImage icon;


    public String labelName;

    public String url;

    public BaseImage getIcon() {
        return icon;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getUrl() {
        return url;
    }


    public void setIcon(BaseImage icon) {
        this.icon = icon;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
