/*
 * Extends the base product with the state of an enrollment entry and with what an edit screen
 * needs: the selectable dates, a three-way edit button setting, and texts that explain a refusal,
 * the state and why editing is blocked. Each accessor only stores or returns a field.
 */
package com.bravero.ymctoc.net.model;

public class ExerciseProduct extends BaseProduct {

	private static final long serialVersionUID = 4267893989450400514L;

	/**
	 * There are five states. Nothing here orders them or moves between them, and the setter
	 * accepts any of them or null.
	 */
	public static enum ExerciseProductState {
		ON_ENROLL, ENROLL, REFUSED_BY_PRICE, SUCESS_EXERCISE, FIAL_EXERCISE;
	}

	/**
	 * Tells a shown but disabled button apart from one that is not shown at all.
	 * productUneditableReason is the text for the disabled case.
	 */
	public static enum EditButtonVisible {
		ENABLE, DISABLE, INVISIABLE;
	}
	
	/**
	 * Stores and returns the array reference itself, so a caller that edits it changes this
	 * object's dates. The values are longs, and no unit is enforced here.
	 */
	private long[] availableDate;// 可供选择的日期列表
	private EditButtonVisible editButtonVisible;// 是否显示button按钮
	private String productRefusedReasonDetail;// 审核不通过原因详情
	private String productStateCase;// 产品状体描述
	private String productUneditableReason;// 编辑按钮为禁用时原因描述
	private String refusedReasonDetailMarkStr;
	private ExerciseProductState state;

	public long[] getAvailableDate() {
		return availableDate;
	}

	public EditButtonVisible getEditButtonVisible() {
		return editButtonVisible;
	}

	public String getProductRefusedReasonDetail() {
		return productRefusedReasonDetail;
	}

	public String getProductStateCase() {
		return productStateCase;
	}

	public String getProductUneditableReason() {
		return productUneditableReason;
	}

	public String getRefusedReasonDetailMarkStr() {
		return refusedReasonDetailMarkStr;
	}

	public ExerciseProductState getState() {
		return state;
	}

	/**
	 * Returns the same string as getProductUneditableReason.
	 */
	public String isProductUneditableReason() {
		return productUneditableReason;
	}

	public void setAvailableDate(long[] availableDate) {
		this.availableDate = availableDate;
	}

	public void setEditButtonVisible(EditButtonVisible editButtonVisible) {
		this.editButtonVisible = editButtonVisible;
	}

	public void setProductRefusedReasonDetail(
			String productRefusedReasonDetail) {
		this.productRefusedReasonDetail = productRefusedReasonDetail;
	}

	public void setProductStateCase(String productStateCase) {
		this.productStateCase = productStateCase;
	}

	public void setProductUneditableReason(String productUneditableReason) {
		this.productUneditableReason = productUneditableReason;
	}

	public void setRefusedReasonDetailMarkStr(
			String refusedReasonDetailMarkStr) {
		this.refusedReasonDetailMarkStr = refusedReasonDetailMarkStr;
	}

	public void setState(ExerciseProductState state) {
		this.state = state;
	}

}
