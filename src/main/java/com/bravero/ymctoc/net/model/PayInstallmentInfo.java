/*
 * Holds the installment payment details attached to a product: text identifiers for the bill, the
 * partner, the third-party user and the phone, a monthly repayment amount kept as text, and an
 * image that describes the installment plan. Each field has one plain getter and setter. Nothing
 * here checks or converts a value, so a field left unset reads back as null.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class PayInstallmentInfo extends BaseObject {
    /**
     * 额外信息
     */
    private String extraInfo;

    /**
     * 分期说明
     */
    private BaseImage installmentDesc;

    /**
     * 账单编号
     */
    private String outerTradeNo;

    /**
     * 合作号
     */
    private String partnerNo;

    /**
     * 每月分期还款金额
     */
    private String repayment;

    /**
     * 第三方用户号
     */
    private String thirdUserNo;

    /**
     * 手机号码
     */
    private String userPhone;

    /**
     * Java serialization compares this number when reading back a stored instance, so changing it
     * makes instances written earlier unreadable.
     */
    private static final long serialVersionUID = 7401384026035623253L;


    public String getExtraInfo() {
        return this.extraInfo;
    }

    public BaseImage getInstallmentDesc() {
        return this.installmentDesc;
    }

    public String getOuterTradeNo() {
        return this.outerTradeNo;
    }

    public String getPartnerNo() {
        return this.partnerNo;
    }

    /**
     * The amount is returned exactly as it was stored, so callers that need arithmetic must parse
     * it themselves; an unset value comes back as null.
     */
    public String getRepayment() {
        return this.repayment;
    }

    public String getThirdUserNo() {
        return this.thirdUserNo;
    }

    public String getUserPhone() {
        return this.userPhone;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setInstallmentDesc(BaseImage installmentDesc) {
        this.installmentDesc = installmentDesc;
    }

    public void setOuterTradeNo(String outerTradeNo) {
        this.outerTradeNo = outerTradeNo;
    }

    public void setPartnerNo(String partnerNo) {
        this.partnerNo = partnerNo;
    }

    public void setRepayment(String repayment) {
        this.repayment = repayment;
    }

    public void setThirdUserNo(String thirdUserNo) {
        this.thirdUserNo = thirdUserNo;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
