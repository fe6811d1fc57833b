/*
 * One entry in a list of shipping companies: an icon, a short name, a phone number, a phone icon,
 * and a flag for whether this entry's name is selected.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * 物流公司列表 *
 */
public class LogisticCompany extends BaseObject {

    private static final long serialVersionUID = -1990030700200760271L;

    // 公司图标
    public BaseImage companyIcon;
    // 公司名称缩减版
    public String companyName;
    /**
     * This is false by default. Each entry holds its own flag, so nothing here makes sure only one
     * entry is selected.
     */
    public boolean companyNameSelected;
    // 电话地址
    public String companyTel;
    // 打电话图标
    public BaseImage telphoneIcon;

    public BaseImage getCompanyIcon() {
        return companyIcon;
    }

    public String getCompanyName() {
        return companyName;
    }


    /**
     * Returned as a plain string, and no number format is checked.
     */
    public String getCompanyTel() {
        return companyTel;
    }

    public BaseImage getTelphoneIcon() {
        return telphoneIcon;
    }

    public boolean isCompanyNameSelected() {
        return companyNameSelected;
    }


    public void setCompanyIcon(BaseImage companyIcon) {
        this.companyIcon = companyIcon;
    }


    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }


    public void setCompanyNameSelected(boolean companyNameSelected) {
        this.companyNameSelected = companyNameSelected;
    }


    public void setCompanyTel(String companyTel) {
        this.companyTel = companyTel;
    }


    public void setTelphoneIcon(BaseImage telphoneIcon) {
        this.telphoneIcon = telphoneIcon;
    }
}
