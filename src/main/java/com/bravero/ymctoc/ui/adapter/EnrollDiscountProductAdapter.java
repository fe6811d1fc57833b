/*
 * Routes taps on enrollment rows for a discount activity by product state. An unenrolled product
 * gets the confirmation dialog, or a toast with the reason when editing is disabled. Enrolled,
 * price-refused and successful products open the discount enrollment screen, and failed products
 * reopen the product editor. Confirming the dialog also opens the discount enrollment screen
 * rather than sending a request. That screen receives whatever setDiscountActivity stored last,
 * which is null until it is called.
 */
package com.bravero.ymctoc.ui.adapter;

import android.text.TextUtils;

import com.bravero.ymctoc.net.model.DiscountActivity;
import com.bravero.ymctoc.net.model.ExerciseProduct;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.DiscountEnrollActivity;
import com.bravero.ymctoc.ui.activity.PublicProductActivity;
import com.bravero.ymsdk.utility.YmToastUtils;

public class EnrollDiscountProductAdapter extends EnrollProductBaseAdapter {

	private DiscountActivity discountActivity;

	public EnrollDiscountProductAdapter(BaseActivity context) {
		super(context);
	}

	@Override
	public void processClickEnroll(ExerciseProduct product) {
		//未报名
		if(product.getState() == ExerciseProduct.ExerciseProductState.ON_ENROLL){
			// A missing edit flag counts as enabled, so such products can still start enrollment;
			// DISABLE shows a toast only when a reason is given.
			if (product.getEditButtonVisible() == null || product.getEditButtonVisible() == ExerciseProduct.EditButtonVisible.ENABLE) {
				showDialog(product);//报名
			} else if(product.getEditButtonVisible() == ExerciseProduct.EditButtonVisible.DISABLE && !TextUtils.isEmpty(product.getProductUneditableReason())){
                YmToastUtils.showToast(mContext,product.getProductUneditableReason());
            }
		}else
		//已报名或价格未通过
		if(product.getState() == ExerciseProduct.ExerciseProductState.REFUSED_BY_PRICE || product.getState() == ExerciseProduct.ExerciseProductState.ENROLL){
			DiscountEnrollActivity.startActivity(mContext, discountActivity,product);
		}else
		//未通过
		if(product.getState() == ExerciseProduct.ExerciseProductState.FIAL_EXERCISE){
			//重新编辑
			if(product.getEditButtonVisible() == ExerciseProduct.EditButtonVisible.ENABLE){
				// Opens the editor for a result with request code 8888, so the hosting activity
				// receives the outcome in its activity-result callback under that code.
				PublicProductActivity.startActivityForResult(mContext,product.getId(),product.getTracing(),product.getTracking(),8888, PublicProductActivity.FromWhere.enroll);
			} else if(product.getEditButtonVisible() == ExerciseProduct.EditButtonVisible.DISABLE && !TextUtils.isEmpty(product.getProductUneditableReason())){
                YmToastUtils.showToast(mContext,product.getProductUneditableReason());
            }
		}else
        //已成功
		if (product.getState() == ExerciseProduct.ExerciseProductState.SUCESS_EXERCISE) {
			DiscountEnrollActivity.startActivity(mContext, discountActivity,product);
		}
	}

    @Override
    public void requestEnroll(final ExerciseProduct product) {
        DiscountEnrollActivity.startActivity(mContext, discountActivity, product);
    }

    public void setDiscountActivity(DiscountActivity discountActivity) {
        this.discountActivity = discountActivity;
    }

}
