/*
 * Handles enrolling products into a banner's campaign. A tap on a row's button acts only while the
 * product is still unenrolled, and then opens the base class confirmation dialog, whose confirm
 * button calls requestEnroll. For a limited banner that hands off to the discount enrollment
 * screen; otherwise it sends the enrollment request and updates the row from the response.
 */
package com.bravero.ymctoc.ui.adapter;

import com.bravero.ymctoc.liequnet.api.EnrollApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.ExerciseProduct;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.DiscountEnrollActivity;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class EnrollCommonProductAdapter extends EnrollProductBaseAdapter{
    private Banner banner;

	public EnrollCommonProductAdapter(BaseActivity context, Banner banner) {
		super(context);
        this.banner = banner;
	}

	@Override
	public void processClickEnroll(final ExerciseProduct product) {
        //未报名
        if(product.getState() == ExerciseProduct.ExerciseProductState.ON_ENROLL){
            showDialog(product);//报名
        }
	}

    @Override
    public void requestEnroll(final ExerciseProduct product) {
        // Limited banners open the discount enrollment screen with the banner and product instead
        // of sending the request from here.
        if (banner.isLimitedActivity()) {
            DiscountEnrollActivity.startActivity(mContext, banner, product);
        } else {
            mContext.showLoadingProgress();
            EnrollApis.requestEnroll(banner.getBannerId(), banner.getBannerName(), product.getId(), new ResponseCallbackImpl(BaseResponse.class) {
                @Override
                public Object getContextOrFragment() {
                    return mContext;
                }

                @Override
                public void onFailed(Throwable ex, int statusCode) {
                }

                @Override
                public void onSuccess(Object info) {
                    handleResponse((BaseResponse)info);
                }

                // Hides the loading indicator that was shown before the request once the callback
                // finishes.
                @Override
                public void onFinish() {
                    super.onFinish();
                    mContext.hideLoadingProgress();
                }

                // Shows the server message for any non-null response. Error code 99 opens the main
                // screen at index 0 and closes this one. Code 98 or a success marks the product
                // enrolled and redraws the list, so bindView shows the enrolled state.
                public void handleResponse(BaseResponse response) {
                    if (response != null) {
                        mContext.showToast(response.serverMsg);
                        if (response.errorCode == 99) {
                            MainActivity.startActivity(mContext,0);//返回首页
                            mContext.finish();
                        } else if (response.errorCode == 98 || response.isSucceeded()) {
                            product.setState(ExerciseProduct.ExerciseProductState.ENROLL);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

}
