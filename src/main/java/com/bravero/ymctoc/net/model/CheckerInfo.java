/*
 * Holds the display data for a checker: a name, a description line, an avatar image, a description
 * text and a detail image. Unlike most models here, it does not extend BaseObject and keeps every
 * field private behind plain getters and setters.
 */
package com.bravero.ymctoc.net.model;

public class CheckerInfo  {
    private String checkerName;
    private String checkerDesc;
    private BaseImage checkerAvatar;
    private String desc;
    /**
     * Holds an image, not text, though it shares the desc prefix with the String field above.
     */
    private BaseImage descDetail;

    public BaseImage getCheckerAvatar() {
        return checkerAvatar;
    }

    public String getCheckerDesc() {
        return checkerDesc;
    }

    public String getCheckerName() {
        return checkerName;
    }

    public String getDesc() {
        return desc;
    }

    public BaseImage getDescDetail() {
        return descDetail;
    }

    public void setCheckerAvatar(BaseImage checkerAvatar) {
        this.checkerAvatar = checkerAvatar;
    }

    public void setCheckerDesc(String checkerDesc) {
        this.checkerDesc = checkerDesc;
    }

    public void setCheckerName(String checkerName) {
        this.checkerName = checkerName;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDescDetail(BaseImage descDetail) {
        this.descDetail = descDetail;
    }
}
