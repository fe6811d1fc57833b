/*
 * Carries a list of TransactionRemind entries; getTransactionReminds returns the field itself,
 * null when the list was never assigned.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.TransactionRemind;

import java.util.ArrayList;

public class TransactionRemindsResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<TransactionRemind> transactionReminds;

    public ArrayList<TransactionRemind> getTransactionReminds() {
        return transactionReminds;
    }
}
