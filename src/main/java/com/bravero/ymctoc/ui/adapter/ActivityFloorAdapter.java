/*
 * Adapts a list of ActivityItem floors into one list view, picking a row widget from whichever
 * template each item carries and binding that template's data into it. getItemViewType decides the
 * row type, and getMyView builds or reuses the matching widget and fills it. The adapter keeps the
 * most recently bound coupon and navigation widgets so outside callers can reach them. Tapping a
 * coupon records the coupon and its image, then either requests it from the server or, without a
 * login, opens the login screen; onClickCouponView replays the recorded tap. A successful reply
 * updates the coupon's state and image in place.
 */
package com.bravero.ymctoc.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bravero.ymctoc.liequnet.api.CouponApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.CouponItemResult;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.CouponItem;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.model.ActivityItem;
import com.bravero.ymctoc.ui.model.ActivityTemplateType;
import com.bravero.ymctoc.ui.widget.ActivityCouponTemplateView;
import com.bravero.ymctoc.ui.widget.ActivityImageTemplateView;
import com.bravero.ymctoc.ui.widget.ActivityNavigationTemplateView;
import com.bravero.ymctoc.ui.widget.ActivityTitleTemplateView;
import com.bravero.ymctoc.ui.widget.TwoColumnProductView;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.widget.image.WebImageView;

public class ActivityFloorAdapter extends YMBaseAdapter<ActivityItem>
        implements ActivityCouponTemplateView.OnClickCouponCouponListener {
    /**
     * Floor template types use ordinals 0..n-1, where n is the number of ActivityTemplateType
     * values, and the four fixed types follow at n..n+3; with n = 3, title is 3, coupon 4, product
     * 5, navigation 6, and the count is 7. The count must stay above every type returned, or list
     * recycling breaks.
     */
    private static final int VIEW_TYPE_COUNT = ActivityTemplateType.values().length + 4;
    private static final int TYPE_TITLE = ActivityTemplateType.values().length;
    private static final int TYPE_COUPON = TYPE_TITLE + 1;
    private static final int TYPE_PRODUCT = TYPE_TITLE + 2;
    private static final int TYPE_NAVIGATION = TYPE_TITLE + 3;
    /**
     * Set by onClickCoupon so that onClickCouponView can repeat the last coupon request.
     */
    private WebImageView selectedCouponImage;

    private CouponItem selectedCoupon;
    /**
     * These are the last navigation and coupon widgets bound in getMyView; when several rows share
     * a kind, only the most recently bound one is held.
     */
    private ActivityNavigationTemplateView navigationView;
    private ActivityCouponTemplateView couponView;

    public ActivityFloorAdapter(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent) {
        ActivityItem item = getItem(position);
        View view = convertView;
        int viewType = getItemViewType(position);
        // A new widget is built only when no recycled view is given; the list recycles only views
        // of the same type, so the casts in the binding step match.
        if (convertView == null) {
            if (viewType == TYPE_TITLE) {
                view = new ActivityTitleTemplateView(mContext);
            } else if (viewType == TYPE_COUPON) {
                view = new ActivityCouponTemplateView(mContext);
            } else if (viewType == TYPE_PRODUCT) {
                view = new TwoColumnProductView(mContext);
            } else if (viewType == TYPE_NAVIGATION) {
                view = new ActivityNavigationTemplateView(mContext);
            } else if (item.getFloorTemplate() != null) {
                // The floor template id selects the ActivityTemplateType, which creates its own
                // view; the binding step treats that view as an ActivityImageTemplateView.
                view = ActivityTemplateType.fromString(item.getFloorTemplate().getId())
                        .getTemplateView(mContext);
            }
        }

        if (viewType == TYPE_TITLE) {
            ((ActivityTitleTemplateView) view).setData(item);
        } else if (viewType == TYPE_COUPON) {
            // The coupon widget reports taps back to this adapter through onClickCoupon.
            couponView = ((ActivityCouponTemplateView) view);
            couponView.setOnUpdateCouponListener(this);
            couponView.setData(item);
        } else if (viewType == TYPE_PRODUCT) {
            ((TwoColumnProductView) view).bindData(item.getProductTwoColumn());
        } else if (viewType == TYPE_NAVIGATION) {
            navigationView = ((ActivityNavigationTemplateView) view);
            navigationView.setData(item);
        } else if (item.getFloorTemplate() != null) {
            ((ActivityImageTemplateView) view).setFloorTemplate(item);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        ActivityItem item = getItem(position);
        if (item != null) {
            // Templates are checked in a fixed order: title, coupon, two-column product,
            // navigation, then floor template. An item carrying several gets the first match, and
            // a floor template maps to its enum ordinal, which lies below TYPE_TITLE.
            if (item.getTitleTemplate() != null) {
                return TYPE_TITLE;
            } else if (item.getCouponTemplate() != null) {
                return TYPE_COUPON;
            } else if (item.getProductTwoColumn() != null) {
                return TYPE_PRODUCT;
            } else if (item.getNavigationTemplate() != null) {
                return TYPE_NAVIGATION;
            }
            if (item.getFloorTemplate() != null) {
                return ActivityTemplateType.fromString(item.getFloorTemplate().getId()).ordinal();
            }
        }

        // Null items and items with none of these templates fall back to the base adapter's type.
        return super.getItemViewType(position);
    }

    public boolean isItemViewTypePinned(int viewType) {
        return getItemViewType(viewType) == TYPE_NAVIGATION;
    }

    @Override
    public void onClickCoupon(final CouponItem couponItem, final WebImageView couponImage) {
        // Stored before the request so that a later onClickCouponView can replay this tap.
        selectedCoupon = couponItem;
        selectedCouponImage = couponImage;
        requestCoupon(couponItem, couponImage);
    }

    private void requestCoupon(final CouponItem couponItem, final WebImageView couponImage) {
        // Without a login, only the login screen is opened, with request code 20012, and no
        // request is sent; the stored coupon stays available for a replay.
        if (LoginUserManager.getInstance().isLogin() == false) {
            LogonActivity.startActivityForResult(mContext, 20012);
            return;
        }
        if (mContext != null) {
            mContext.showLoadingProgress();
        }
        // Requests the coupon by its id and token. onSuccess routes the reply to handleResult,
        // while onFailed only hides the loading progress.
        CouponApis.getCoupon(couponItem.getId(), couponItem.getToken(), new ResponseCallbackImpl(CouponItemResult.class) {

            public void handleResult(CouponItemResult result) {
                String imgUrl = "";
                if (mContext != null) {
                    mContext.hideLoadingProgress();
                    mContext.showToast(result.getServerMsg());
                    if (result != null && result.isSucceeded()) {
                        // 网络请求成功
                        if (result.getCouponItem() != null && result.getCouponItem().getState() != null) {
                            // 更新优惠券的状态
                            CouponItem couponItemNew = result.getCouponItem();
                            // The returned state is copied onto the existing CouponItem, so the
                            // list data shows the new state the next time the row is bound.
                            couponItem.setState(couponItemNew.getState());
                            // The image follows the new state: not received uses the not-received
                            // image, received uses the received image, and any other state uses
                            // the end image. If the chosen image is missing or its URL is empty,
                            // imgUrl stays empty and the picture is left as it was.
                            if (couponItem.getState() == CouponItem.CouponState.COUPON_NOT_RECEIVED) {
                                BaseImage image = couponItem.getNotReceivedImage();
                                if (image != null
                                        && !TextUtils.isEmpty(image.getImageUrl())) {
                                    imgUrl = image.getImageUrl();
                                }
                            } else if (couponItem.getState() == CouponItem.CouponState.COUPON_RECEIVED) {
                                BaseImage image = couponItem.getReceivedImage();
                                if (image != null
                                        && !TextUtils.isEmpty(image.getImageUrl())) {
                                    imgUrl = image.getImageUrl();
                                }
                            } else {
                                BaseImage image = couponItem.getEndImage();
                                if (image != null
                                        && !TextUtils.isEmpty(image.getImageUrl())) {
                                    imgUrl = image.getImageUrl();
                                }
                            }
                            if (!TextUtils.isEmpty(imgUrl)) {
                                couponImage.setImageUrl(imgUrl);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(Throwable error, int code) {
                if (mContext != null) {
                    mContext.hideLoadingProgress();
                }
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((CouponItemResult) object);
            }

            @Override
            public Object getContextOrFragment() {
                return mContext;
            }
        });
    }

    /**
     * Repeats the last coupon tap only when both a coupon and its image have been recorded;
     * otherwise it does nothing.
     */
    public void onClickCouponView() {
        if (selectedCouponImage != null && selectedCoupon != null) {
            onClickCoupon(selectedCoupon, selectedCouponImage);
        }
    }

    /**
     * Forwards the selection to the most recently bound navigation widget and is ignored until one
     * has been bound.
     */
    public void synchronousSwitchNavigation(int selectionNavigate) {
        if (navigationView != null) {
            navigationView.synchronousSwitchNavigation(selectionNavigate);
        }
    }
}
