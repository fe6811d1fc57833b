/*
 * Response bean describing what to pay for one or more orders: the order ids, total, service fee
 * amount, rate and prompts, and whether installments are offered. All values are stored as given;
 * nothing here derives the fee from the rate or the total.
 */
package com.bravero.ymctoc.net.http.response;

import java.util.ArrayList;

public class OrderPayInfoResult extends BaseResponse {

	private static final long serialVersionUID = 515537967873788319L;
	private String installmentTip;
	private ArrayList<String> orderIds;
	private double paySum;
	private double serviceFee;
	private String serviceFeeConfirmPrompt;
	private String serviceFeePrompt;
	/**
	 * Stored apart from serviceFee; the fee is not computed from it here.
	 */
	private double serviceFeeRate;
	private boolean supportInstallment;
	/**
	 * Read through both hasServiceFee() and isHasServiceFee(), and written by setHasServiceFee or
	 * the boolean overload of setServiceFee.
	 */
	private boolean hasServiceFee;

	public String getInstallmentTip() {
		return installmentTip;
	}
	public ArrayList<String> getOrderIds() {
		return orderIds;
	}
	public double getPaySum() {
		return paySum;
	}
	public double getServiceFee() {
		return serviceFee;
	}
	public String getServiceFeeConfirmPrompt() {
		return serviceFeeConfirmPrompt;
	}
	public String getServiceFeePrompt() {
		return serviceFeePrompt;
	}
	public double getServiceFeeRate() {
		return serviceFeeRate;
	}
	public boolean hasServiceFee() {
		return hasServiceFee;
	}
	public boolean isHasServiceFee() {
		return hasServiceFee;
	}
	public boolean isSupportInstallment() {
		return supportInstallment;
	}
	public void setHasServiceFee(boolean hasServiceFee) {
		this.hasServiceFee = hasServiceFee;
	}
	public void setInstallmentTip(String installmentTip) {
		this.installmentTip = installmentTip;
	}
	public void setOrderIds(ArrayList<String> orderIds) {
		this.orderIds = orderIds;
	}
	public void setPaySum(double paySum) {
		this.paySum = paySum;
	}
	public void setServiceFee(double serviceFee) {
		this.serviceFee = serviceFee;
	}
	/**
	 * Boolean overload: it sets the hasServiceFee flag, not the fee amount; a call with a double
	 * argument picks the other overload.
	 */
	public void setServiceFee(boolean hasServiceFee) {
		this.hasServiceFee = hasServiceFee;
	}
	public void setServiceFeeConfirmPrompt(String serviceFeeConfirmPrompt) {
		this.serviceFeeConfirmPrompt = serviceFeeConfirmPrompt;
	}
	public void setServiceFeePrompt(String serviceFeePrompt) {
		this.serviceFeePrompt = serviceFeePrompt;
	}
	public void setServiceFeeRate(double serviceFeeRate) {
		this.serviceFeeRate = serviceFeeRate;
	}
	public void setSupportInstallment(boolean supportInstallment) {
		this.supportInstallment = supportInstallment;
	}
	
}
