/*
 * Response bean returned from polling, carrying an unread-message count object and another
 * group-buy, either of which stays null until set.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.OtherGroupon;
import com.bravero.ymctoc.net.model.UnReadMsgCount;

public class PollingMessage extends BaseResponse {

	private static final long serialVersionUID = -5465354039057896983L;
	
	private OtherGroupon otherGroupon;
	
	/**
	 * Field is newMsgCount but typed UnReadMsgCount; the accessors use the field name.
	 */
	private UnReadMsgCount newMsgCount;
	
	public UnReadMsgCount getNewMsgCount() {
		return newMsgCount;
	}

	public OtherGroupon getOtherGroupon() {
		return otherGroupon;
	}

	public void setNewMsgCount(UnReadMsgCount newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	public void setOtherGroupon(OtherGroupon otherGroupon) {
		this.otherGroupon = otherGroupon;
	}

}
