/*
 * Holds a tracking summary for one shipment: the carrier name, the tracking number, and the text
 * and time of the latest update.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * 物流信息 *
 */
public class LogisticInformation extends BaseObject {

    private static final long serialVersionUID = -3923955705328322746L;

    // 物流公司名字
    public String companyName;
    // 最近更新物流内容
    public String lastUpdateContent;
    // 最近更新物流时间
    public long lastUpdateTime;
    // 物流单号
    public String logisticsNo;

    public String getCompanyName() {
        return companyName;
    }


    public String getLastUpdateContent() {
        return lastUpdateContent;
    }

    /**
     * A long defaults to 0, so an unset update time reads as 0.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * This is a String, so leading zeros in the number are kept.
     */
    public String getLogisticsNo() {
        return logisticsNo;
    }


    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }


    public void setLastUpdateContent(String lastUpdateContent) {
        this.lastUpdateContent = lastUpdateContent;
    }


    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }


    public void setLogisticsNo(String logisticsNo) {
        this.logisticsNo = logisticsNo;
    }
}
