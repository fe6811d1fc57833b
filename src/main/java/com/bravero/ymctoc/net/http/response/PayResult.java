/*
 * Response bean for starting a payment: a result code and message, the amount, an order info
 * string, a prompt for a changed trade sum, and the Ali, Ali WAP, Weixin, Unipay and installment
 * info objects. Each info object is held in its own field, and nothing here chooses between them.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.PayAliInfo;
import com.bravero.ymctoc.net.model.PayAliWapInfo;
import com.bravero.ymctoc.net.model.PayInstallmentInfo;
import com.bravero.ymctoc.net.model.PayUnipayInfo;
import com.bravero.ymctoc.net.model.PayWeixinInfo;

public class PayResult extends BaseResponse {
	
	private static final long serialVersionUID = -4897495093517018544L;
	/**
	 * Primitive, so it reads 0 until set.
	 */
	public int payCode;
    public double paySum;
    public String aliPublicKey;
    /**
     * Private, unlike most fields here; written only through setTradeSumChandedPrompt.
     */
    private String tradeSumChangedPrompt;
    public String payMessage;
    /**
     * Deprecated but still read and written by getAliInfo and setAliInfo; aliWapInfo is a separate
     * field.
     */
    @Deprecated
    public PayAliInfo aliInfo;
    public PayAliWapInfo aliWapInfo;
    public String strOrderInfo;
    public PayWeixinInfo weixinInfo;
    public PayUnipayInfo unipayInfo;
    /**
     * Private, so installment info is reachable only through its getter and setter.
     */
    private PayInstallmentInfo installmentInfo;

	public PayAliInfo getAliInfo() {
		return aliInfo;
	}
	public String getAliPublicKey() {
		return aliPublicKey;
	}
	public PayAliWapInfo getAliWapInfo() {
		return aliWapInfo;
	}
	public PayInstallmentInfo getInstallmentInfo() {
		return installmentInfo;
	}
	public int getPayCode() {
		return payCode;
	}
	public String getPayMessage() {
		return payMessage;
	}
	public double getPaySum() {
		return paySum;
	}
	public String getStrOrderInfo() {
		return strOrderInfo;
	}
	public String getTradeSumChangedPrompt() {
		return tradeSumChangedPrompt;
	}

	public PayUnipayInfo getUnipayInfo() {
		return unipayInfo;
	}
	public PayWeixinInfo getWeixinInfo() {
		return weixinInfo;
	}
	public void setAliInfo(PayAliInfo aliInfo) {
		this.aliInfo = aliInfo;
	}
	public void setAliPublicKey(String aliPublicKey) {
		this.aliPublicKey = aliPublicKey;
	}
	public void setAliWapInfo(PayAliWapInfo aliWapInfo) {
		this.aliWapInfo = aliWapInfo;
	}
	public void setInstallmentInfo(PayInstallmentInfo installmentInfo) {
		this.installmentInfo = installmentInfo;
	}
	public void setPayCode(int payCode) {
		this.payCode = payCode;
	}
	public void setPayMessage(String payMessage) {
		this.payMessage = payMessage;
	}
	public void setPaySum(double paySum) {
		this.paySum = paySum;
	}
	public void setStrOrderInfo(String strOrderInfo) {
		this.strOrderInfo = strOrderInfo;
	}

	/**
	 * Sole writer of tradeSumChangedPrompt, whose value getTradeSumChangedPrompt returns.
	 */
	public void setTradeSumChandedPrompt(String tradeSumChangedPrompt) {
		this.tradeSumChangedPrompt = tradeSumChangedPrompt;
	}

	public void setUnipayInfo(PayUnipayInfo unipayInfo) {
		this.unipayInfo = unipayInfo;
	}
	public void setWeixinInfo(PayWeixinInfo weixinInfo) {
		this.weixinInfo = weixinInfo;
	}
	
}
