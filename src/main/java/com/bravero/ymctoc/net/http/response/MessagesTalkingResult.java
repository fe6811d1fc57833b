/*
 * Carries one page of CTOCMessage items on top of the ListResponse base; the list is a public
 * field, so callers may read it directly or through the getter.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.CTOCMessage;

import java.util.ArrayList;

public class MessagesTalkingResult extends ListResponse {

	private static final long serialVersionUID = 128595054236580416L;
	public ArrayList<CTOCMessage> messagesTalking;
	/**
	 * @return the messagesTalking
	 */
	public ArrayList<CTOCMessage> getMessagesTalking() {
		return messagesTalking;
	}
	/**
	 * @param messagesTalking the messagesTalking to set
	 */
	public void setMessagesTalking(ArrayList<CTOCMessage> messagesTalking) {
		this.messagesTalking = messagesTalking;
	}


}
