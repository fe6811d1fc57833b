/*
 * Mutable record of one check point: both names, the two image urls, the normalFlag result and an
 * isChecked field. Only normalName and normalFlag have setters, so those are the parts callers can
 * edit through methods; the rest is read or assigned directly.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * One point of the quality check of a product: normalName when it is fine, abnormalName when not
 * (normalFlag false), with an image for each case.
 */
public class CheckServiceAttribute extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String normalName;
    public String abnormalName;
    public String normalUrl;
    public String checkUrl;
    public boolean normalFlag;
    /**
     * A plain field with no accessor, false until set.
     */
    public boolean isChecked;

    public String getNormalName() {
        return normalName;
    }

    public void setNormalName(String normalName) {
        this.normalName = normalName;
    }

    public String getAbnormalName() {
        return abnormalName;
    }

    public String getNormalUrl() {
        return normalUrl;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public boolean isNormalFlag() {
        return normalFlag;
    }

    public void setNormalFlag(boolean normalFlag) {
        this.normalFlag = normalFlag;
    }
}
