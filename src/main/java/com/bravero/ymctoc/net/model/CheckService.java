/*
 * Read-only holder for an order's check service, with the CheckServiceState enum for its stage and
 * the nested ProgressItem for each step. Getters return the fields unchanged. stateLastUpdateTime
 * is a String while ProgressItem.time is a long, so the two times come in different forms.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The check service of an order: its state with the text and time of the last change, the steps
 * so far and the url of the check report.
 */
public class CheckService extends BaseObject {
    private static final long serialVersionUID = 1L;

    public CheckServiceState state;
    public String stateDesc;
    public String stateLastUpdateTime;
    public ArrayList<ProgressItem> checkServiceProgress;
    public String resultUrl;

    public CheckServiceState getState() {
        return state;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public String getStateLastUpdateTime() {
        return stateLastUpdateTime;
    }

    public ArrayList<ProgressItem> getCheckServiceProgress() {
        return checkServiceProgress;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    /**
     * Constants are used as declared; renaming one changes its name() string.
     */
    public enum CheckServiceState {
        WAITING_SELLER_RECEIVE_GOODS, SELLER_RECEIVED_GOODS, WAITING_PLATFORM_TO_SELLER, WAITING_BUYER_RECEIVE_GOODS,
        BUYER_REFUNDING, BUYER_REFUND_TIMEOUT, REFUND_TIMEOUT_WAITING_BUYER_RECEIVE_GOODS
    }

    /**
     * One step of the check: its text and its time (epoch milliseconds, 0 when not reached).
     */
    public static class ProgressItem implements Serializable {
        /**
         * ProgressItem implements Serializable directly rather than extending BaseObject, so it
         * can be serialized along with CheckService; the fixed serialVersionUID keeps its stream
         * version steady when fields change.
         */
        private static final long serialVersionUID = 1L;

        public String content;
        public long time;

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }
    }
}
