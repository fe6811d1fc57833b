/*
 * Holds one conversation: the other party as a BaseUser and the exchanged CTOCMessage list. Only
 * the receiver has a getter; messagesTalking is read straight from its public field.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.CTOCMessage;

import java.util.ArrayList;

public class PrivateMessagesTalkingResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public BaseUser receiver;
    public ArrayList<CTOCMessage> messagesTalking;

    public BaseUser getReceiver() {
        return receiver;
    }
}
