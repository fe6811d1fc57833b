/*
 * Holds one entry of a permute conversation as plain public fields read by the talk screens. The
 * enum tells what kind of step or message the entry is, and only the fields that kind uses are
 * filled.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * One step of a permute talk. userType 1 means the current user is the buyer, 2 the seller, 3 a
 * notice from the system. Pictures and voice messages travel in ctocMessage.
 */
public class PermuteTalk extends BaseObject {
    private static final long serialVersionUID = 1L;

    public BaseUser buyUser;
    public BaseUser sellerUser;
    public BaseUser permuteUser;
    public PermuteState permuteState;
    public long permuteTime;
    public String content;
    public Order order;
    public int userType;
    public String permuteUrl;
    public CTOCMessage ctocMessage;

    public BaseUser getBuyUser() {
        return buyUser;
    }

    public void setPermuteUser(BaseUser permuteUser) {
        this.permuteUser = permuteUser;
    }

    public PermuteState getPermuteState() {
        return permuteState;
    }

    public void setPermuteState(PermuteState permuteState) {
        this.permuteState = permuteState;
    }

    public int getUserType() {
        return userType;
    }

    public String getPermuteUrl() {
        return permuteUrl;
    }

    public void setCtocMessage(CTOCMessage ctocMessage) {
        this.ctocMessage = ctocMessage;
    }

    /**
     * Splits into steps that change the permute itself (offer, accept, reject, ordered, invalid)
     * and plain talk entries (text, picture, audio).
     */
    public enum PermuteState {
        BUYER_OFFER_PERMUTE, SELLER_ACCEPT, SELLER_REJECT, BUYER_OFFER_ORDERED, SELLER_OFFER_ORDERED,
        PERMUTE_INVALID, PERMUTE_TALK_TXT, PERMUTE_TALK_PIC, PERMUTE_TALK_AUDIO
    }
}
