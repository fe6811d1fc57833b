/*
 * Adds the list of withdraw accounts to the envelope, under the field name bankList.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.WithdrawAccount;

import java.util.ArrayList;

public class BankListResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<WithdrawAccount> bankList;
}
