/*
 * Holds the unread counts as private fields behind getters, with derived getters that take the
 * sub-counts out of their totals.
 */
package com.bravero.ymctoc.net.model;

import java.io.Serializable;

/**
 * The user's unread counts, as the server sends them with an answer: private messages (msg),
 * trade messages (trade, of which bargain are bargaining talks) and notifications (noti, of which
 * commentSession are comments).
 */
public class UnReadMsgCount implements Serializable {
    private static final long serialVersionUID = 1L;

    private int msg;
    private int trade;
    private int bargain;
    private int noti;
    private int commentSession;

    public int getMsg() {
        return msg;
    }

    public int getTrade() {
        return trade;
    }

    public int getBargain() {
        return bargain;
    }

    /**
     * bargain is counted inside trade, so trade 5 and bargain 2 give 3.
     */
    public int getTradeWithoutBargain() {
        return trade - bargain;
    }

    public int getNoti() {
        return noti;
    }

    public int getCommentSession() {
        return commentSession;
    }

    public int getNotiWithoutComment() {
        return noti - commentSession;
    }

    /**
     * Adds only the three totals, since bargain and commentSession are already inside trade and
     * noti: msg 1, trade 5 and noti 3 give 9.
     */
    public int totalCount() {
        return msg + trade + noti;
    }
}
