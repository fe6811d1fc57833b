/*
 * All fields are public and only withdrawPrice has a getter, which returns the raw double with no
 * formatting. createDate is held as a String, not a timestamp.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.WithdrawAccount;
import com.bravero.ymctoc.net.model.WithdrawState;

import java.util.ArrayList;

/**
 * One withdrawal: its amount, account, creation date, current state and the list of the states it
 * went through (typeState 1 applied, 2 apply done, 3 done, 4 pending, 5 failed).
 */
public class WithdrawDetailResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public double withdrawPrice;
    public WithdrawAccount withdrawAccount;
    public String createDate;
    public String withdrawInfo;
    public WithdrawState withdrawState;
    public ArrayList<WithdrawState> stateList;

    public double getWithdrawPrice() {
        return withdrawPrice;
    }
}
