/*
 * Response bean with the installment options for a payment and a tip text to show with them.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Installment;

import java.util.ArrayList;

public class InstallmentResult extends BaseResponse {

	private ArrayList<Installment> installmentList;
	/**
	 * Stays null until setInstallmentPayTips is called.
	 */
	private String installmentPayTips;

	public ArrayList<Installment> getInstallmentList() {
		return installmentList;
	}
	
	public String getInstallmentPayTips() {
		return installmentPayTips;
	}

	public void setInstallmentList(ArrayList<Installment> installmentList) {
		this.installmentList = installmentList;
	}
	public void setInstallmentPayTips(String installmentPayTips) {
		this.installmentPayTips = installmentPayTips;
	}

}
