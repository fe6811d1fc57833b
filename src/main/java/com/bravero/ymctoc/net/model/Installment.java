/*
 * One installment option: its number of installments, a repayment string, a charge string and a
 * public selection flag.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class Installment extends BaseObject {

    private static final long serialVersionUID = -8015130869735716763L;

    /**
     * This is public and has no accessors, so it is read and written directly. It is false by
     * default.
     */
    public boolean isSelected;

    private String charge; // 手续费, 预留
    /**
     * This is 0 until set. charge and repayment are strings, so no arithmetic is done on them
     * here.
     */
    private int installmentNo; // 分期期数
    private String repayment; // 分期还款

    public String getCharge() {
        return charge;
    }

    public int getInstallmentNo() {
        return installmentNo;
    }


    public String getRepayment() {
        return repayment;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public void setInstallmentNo(int installmentNo) {
        this.installmentNo = installmentNo;
    }

    public void setRepayment(String repayment) {
        this.repayment = repayment;
    }


}
