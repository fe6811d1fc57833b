/*
 * Holds the fields of a request that rates an ordered product: the score, written content,
 * attached image list and the ids of the product, spec and evaluation. Each has a plain getter and
 * setter on top of BaseRequest.
 */
package com.bravero.ymctoc.net.http.request;

import java.util.ArrayList;

public class OrderRate extends BaseRequest{
	private String content;
	private String evaluateId;
	private ArrayList<String> images;
	private String productId;
	/**
	 * Primitive int, so an unset rate reads as 0 rather than null.
	 */
	private int rate;
	private String specId;

	public String getContent() {
		return content;
	}

	public String getEvaluateId() {
		return evaluateId;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public String getProductId() {
		return productId;
	}

	public int getRate() {
		return rate;
	}

	public String getSpecId() {
		return specId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEvaluateId(String evaluateId) {
		this.evaluateId = evaluateId;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}

}
