/*
 * Response bean with a list of evaluations and a separate count, which is not computed from the
 * list.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Evaluate;

import java.util.ArrayList;

public class EvaluatesResult extends BaseResponse {

	/**
	 * Public and primitive, so it defaults to 0.
	 */
	public int evaluateCount;
	private ArrayList<Evaluate> evaluates;

	public int getEvaluateCount() {
		return evaluateCount;
	}

	public ArrayList<Evaluate> getEvaluates() {
		return evaluates;
	}

	public void setEvaluateCount(int evaluateCount) {
		this.evaluateCount = evaluateCount;
	}

	public void setEvaluates(ArrayList<Evaluate> evaluates) {
		this.evaluates = evaluates;
	}

}
