/*
 * Serializable bean with four string fields about a response message: its ID, the ID it answers,
 * and an application and a system receipt code. It has plain getters and setters and does no
 * checking.
 */
package minofen.com.idbankcard.idcard.model;

import java.io.Serializable;

public class RespInfo implements Serializable {
	private String msgId; //消息 ID	
	private String msgIdResp;//应答消息 ID	
	private String receiptApplication;//应答码（应用）	
	private String receiptSystem;//应答码（系统）

	/**
	 * The no-argument constructor leaves all four fields null until the setters fill them.
	 */
	public RespInfo() {
	}

	public String getMsgId() {
		return this.msgId;
	}

	public String getMsgIdResp() {
		return this.msgIdResp;
	}

	public String getReceiptApplication() {
		return this.receiptApplication;
	}

	public String getReceiptSystem() {
		return this.receiptSystem;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setMsgIdResp(String msgIdResp) {
		this.msgIdResp = msgIdResp;
	}

	public void setReceiptApplication(String receiptApplication) {
		this.receiptApplication = receiptApplication;
	}

	public void setReceiptSystem(String receiptSystem) {
		this.receiptSystem = receiptSystem;
	}
}
