/*
 * Holds the options for a refund request: the reason strings, the highest amount, whether the
 * amount may be changed, the text explaining why not, and an installment flag. Every getter
 * returns its field untouched; the class enforces nothing, so a limit such as maxAmount has to be
 * applied by the caller.
 */
package com.bravero.ymctoc.net.http.response;

import java.util.ArrayList;

public class RefundReasonResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<String> reasons;
    public double maxAmount;
    public boolean canModifyAmount;
    public String cannotModifyReason;
    public boolean installmentRefund;

    public ArrayList<String> getReasons() {
        return reasons;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public boolean isCanModifyAmount() {
        return canModifyAmount;
    }

    public String getCannotModifyReason() {
        return cannotModifyReason;
    }

    public boolean isInstallmentRefund() {
        return installmentRefund;
    }
}
