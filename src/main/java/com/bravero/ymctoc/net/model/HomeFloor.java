/*
 * Describes one floor of a page layout: a desc number, a target URI, a list of templates, a title
 * image and whether that image is visible. Each accessor reads or writes one field.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class HomeFloor extends BaseObject {

    // 显示'HOT DEAL'还是其他
    private int desc;
    // 跳转URL
    private String targetUri;
    // 列表item对象
    //
    // @see FloorTemplate
    private ArrayList<FloorTemplate> templates;
    // title图片
    private BaseImage titleUrl;
    // titile图片是否显示
    private boolean titleVisable;

    /**
     * Returns the raw int. Which value stands for which label is not decided here.
     */
    public int getDesc() {
        return desc;
    }

    public String getTargetUri() {
        return targetUri;
    }

    /**
     * Returns the list reference, which is null until setTemplates is called. Each element carries
     * its own list of items.
     */
    public ArrayList<FloorTemplate> getTemplates() {
        return templates;
    }


    public BaseImage getTitleUrl() {
        return titleUrl;
    }


    /**
     * This is false until setTitleVisable(true) is called, since a boolean field defaults to
     * false.
     */
    public boolean isTitleVisable() {
        return titleVisable;
    }


    public void setDesc(int desc) {
        this.desc = desc;
    }


    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }


    public void setTemplates(ArrayList<FloorTemplate> templates) {
        this.templates = templates;
    }


    public void setTitleUrl(BaseImage titleUrl) {
        this.titleUrl = titleUrl;
    }


    public void setTitleVisable(boolean titleVisable) {
        this.titleVisable = titleVisable;
    }
}
