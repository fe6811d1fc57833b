/*
 * Carries a list of Order objects plus three int counters named for orders waiting for payment,
 * sending and receiving. The getters return the fields as they are, so an unset counter reads 0
 * and an unset list reads null.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Order;

import java.util.ArrayList;

public class OrdersResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<Order> orders;
    public int waitingPayOrderNum;
    public int waitingSendNum;
    public int waitingReceiveOrderNum;

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public int getWaitingPayOrderNum() {
        return waitingPayOrderNum;
    }

    public int getWaitingSendNum() {
        return waitingSendNum;
    }

    public int getWaitingReceiveOrderNum() {
        return waitingReceiveOrderNum;
    }
}
