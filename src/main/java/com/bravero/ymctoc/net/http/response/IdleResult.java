/*
 * Adds products, labels, two countdown texts and the two times curTime and endTime to the
 * envelope. Callers work out the countdown from the times, because no remaining time is stored
 * here.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Label;

import java.util.ArrayList;

public class IdleResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<BaseProduct> goodList;
    public ArrayList<Label> labelList;
    public String countDownDes;
    public String countDownMsg;
    public long curTime;
    public long endTime;

    public ArrayList<BaseProduct> getGoodList() {
        return goodList;
    }

    /**
     * The name the older list callbacks use for isSucceeded().
     */
    public boolean isSuccess() {
        return isSucceeded();
    }
}
