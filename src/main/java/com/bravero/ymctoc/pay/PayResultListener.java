/*
 * The codes a payment reports through one callback; PayAliAppHelper passes the raw answer as data,
 * or null when no payment started.
 */
package com.bravero.ymctoc.pay;

/**
 * Hears how a payment ended.
 */
public interface PayResultListener {
    int RESULT_SUCCESS = 1;
    int RESULT_FAIL = 2;
    int RESULT_CANCEL = 3;

    /**
     * @param result RESULT_SUCCESS, RESULT_FAIL or RESULT_CANCEL
     * @param data   what the payment service answered (may be null)
     */
    void onPayResult(int result, Object data);
}
