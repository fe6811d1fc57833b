/*
 * Holds one trade message for the messages list. tradMsgType tells which kind it is, and order,
 * refundId, bargainMessage and urlTrade carry the details for the kinds that use them.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * A trade message: about a bargain, an order, a refund, a permute, the account or from the system.
 */
public class TransactionRemind extends BaseObject {
    private static final long serialVersionUID = 1L;

    public TradeMsgType tradMsgType;
    public BaseUser user;
    public String content;
    public long tradeTime;
    public boolean unRead;
    public Order order;
    public String refundId;
    public BargainMessage bargainMessage;
    public String urlTrade;

    public String getUrlTrade() {
        return urlTrade;
    }

    public enum TradeMsgType {
        MSG_TRADE_BARGAIN, MSG_TRADE_ORDER, MSG_TRADE_ORDER_REFUND, MSG_TRADE_PERMUTE, MSG_TRADE_ACCOUNT,
        MSG_TRADE_SYS
    }
}
