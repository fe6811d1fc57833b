/*
 * Inflates one product row of an order and fills it from a ShoppingCartItem and its Order. The
 * constructor adds the row to the given parent right away. setData then picks the price, name
 * badge, discount, exception and refund-button content from the item's flags and from which
 * activity the row's context is. Removing an abnormal item edits the Order in place, and
 * afterwards it tells any listener set through setRemoveOrderListener.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.model.BaseRefund;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.ui.activity.OrderConfirmActivity;
import com.bravero.ymctoc.ui.activity.OrderDetailActivity;
import com.bravero.ymctoc.ui.activity.OrderModifyPriceActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.activity.RefundDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.util.SpanUtils;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

public class ProductItemViewHolder {
    private final View rootView;
    public WebImageView productImage;
    public TextView mProductNameTextView;
    public TextView mPriceTextView;

    private final TextView skuTextView;
    private final TextView noReasonRefundTextView;
    public TextView mGoodsNumber;
    private TextView exceptionTextView;

    private TextView removeButton;
    private View exceptionLayout;

    private TextView discountAmountTextView;
    private RefundApplyDialog refundDialog;

    private TextView refundButton;
    private ShoppingCartItem cartItem;
    private View.OnClickListener removeOrderListener;

    public ProductItemViewHolder(Context context, ViewGroup parent) {
        // The layout is inflated with a null root, so its root layout_ attributes are ignored and
        // addView gives it default params. The cast needs the layout's root to be a LinearLayout.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.order_confirm_product_item, null);
        parent.addView(rootView);

        productImage = (WebImageView) rootView.findViewById(R.id.product_image);
        mProductNameTextView = (TextView) rootView.findViewById(R.id.product_name);
        mPriceTextView = (TextView) rootView.findViewById(R.id.product_price);
        skuTextView = (TextView) rootView.findViewById(R.id.tv_product_sku);
        noReasonRefundTextView = (TextView) rootView.findViewById(R.id.tv_product_support_no_reason_refund);
        mGoodsNumber = (TextView) rootView.findViewById(R.id.goods_number);
        exceptionTextView = (TextView) rootView.findViewById(R.id.exception_textview);
        removeButton = (TextView) rootView.findViewById(R.id.remove_btn);
        exceptionLayout = rootView.findViewById(R.id.exception_handle_layout);
        discountAmountTextView = (TextView) rootView.findViewById(R.id.discount_amount);
        refundButton = (TextView) rootView.findViewById(R.id.order_detail_refund_btn);
    }

    public void setData(final ShoppingCartItem item,final Order order){
        setData(item,order,false);
    }

    /**
     * Expects order, item.product and its mainImage to be non-null. Each call rebinds the row.
     * Outside OrderDetailActivity, though, the refund button is not touched, so it keeps whatever
     * the layout or an earlier call gave it.
     */
    public void setData(final ShoppingCartItem item,final Order order,boolean isConfirmationActivity) {
        cartItem = item;
        productImage.setImageUrl(cartItem.product.mainImage.getImageUrl());
        // The check-service badge is added when either the product or the cart item supports it.
        if(cartItem.product.isSupportCheckService() || cartItem.isSupportCheckService()){
            mProductNameTextView.setText(SpanUtils.getCornerSpan(cartItem.product.name,mProductNameTextView.getResources().getString(R.string.common_check)));
        }else {
            mProductNameTextView.setText(cartItem.product.name);
        }
        if(cartItem.product.isSupportSevenDaysNoReason()){
            noReasonRefundTextView.setVisibility(View.VISIBLE);
        }else {
            noReasonRefundTextView.setVisibility(View.GONE);
        }
        // The confirm screen shows the current price, and every other screen shows the original
        // price.
        double showPrice =mPriceTextView.getContext() instanceof OrderConfirmActivity ? cartItem.product.getPrice() : cartItem.product.getOriPrice();
        // Prices above 10000 go through PriceUtils.formatPriceAppendRMB as plain text, and smaller
        // ones get the rich-text style. For example, 12000 takes the first path and 9999.5 the
        // second.
        if (showPrice > 10000) {
            mPriceTextView.setText(PriceUtils.formatPriceAppendRMB(showPrice));
        } else {
            RichTextUtils.setProductTextSpannable(mPriceTextView, showPrice);
        }

        // 改价订单，显示优惠金额
        if(discountAmountTextView.getContext() instanceof OrderModifyPriceActivity){
            // The discount is the original price minus the current price. For example, 120 - 100
            // gives 20; setDiscountAmount hides the label when the result is 0.
            setDiscountAmount(item.product.getOriPrice() - item.product.getPrice());
        } else {
            discountAmountTextView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(item.getProduct().getSpecStr())) {
            skuTextView.setVisibility(View.GONE);
        } else {
            skuTextView.setText(item.getProduct().getSpecStr());
            skuTextView.setVisibility(View.VISIBLE);
        }

        // Concatenation turns the int count into text, because passing the int itself to setText
        // would be read as a string resource id.
        mGoodsNumber.setText(cartItem.count + "");
        // A non-empty state description marks the item as abnormal and exposes the remove button.
        if (!TextUtils.isEmpty(cartItem.getStateDesc())) {
            exceptionLayout.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
            exceptionTextView.setText(cartItem.getStateDesc());
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal edits the shared Order directly: the item leaves the cart list and
                    // its cost is taken off productSum. For example, price 50 and count 2 lower
                    // productSum by 100. The row is only hidden, not detached, and the outer
                    // listener runs last so it sees the updated Order.
                    order.getShoppingCartItems().remove(item);
                    order.productSum -= item.getProduct().getPrice() * item.getCount();
                    rootView.setVisibility(View.GONE);
                    if (removeOrderListener != null) {
                        removeOrderListener.onClick(v);
                    }

                }
            });
        } else {
            exceptionLayout.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
        }

        // Navigation to product detail is wired only when the order has a state.
        if (order.state != null) {
            final String tracking = item.getProduct().tracing;
            // 点击商品进入商品详情
            productImage.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Passes both the tracing and tracking fields of the product; tracing is read
                    // once, when the row is bound.
                    ProductDetailActivity.startActivity(v.getContext(), item.getProduct().getId(),tracking,item.getProduct().tracking);
                }
            });
        }
        // The refund-button branches run only on the order detail screen. They are tried in order:
        // refundability first, then contact info, then the no-request state.
        if(exceptionLayout.getContext() instanceof OrderDetailActivity){

            // Only the buyer of the order gets the refund entry.
            boolean isSelf = LoginUserManager.getInstance().isCurrentUser(order.getBuyer());
            if(item.canRefund && isSelf){
                refundButton.setVisibility(View.VISIBLE);
                refundButton.setText(R.string.refund_goods);
                refundButton.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(final View v) {
                        // A new dialog is built only when none is showing, so a second tap while
                        // it is open does nothing.
                        if(refundDialog==null||!refundDialog.isShowing()){
                            refundDialog = new RefundApplyDialog(v.getContext())
                                    .setGravity(Gravity.BOTTOM).addBottom2TopAnim()
                                    .builder();
                            refundDialog.setOnItemClickListener(new RefundApplyDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // This cast relies on the OrderDetailActivity context check
                                    // above; position is the dialog item that was tapped.
                                    OrderDetailActivity curActivity = (OrderDetailActivity) v.getContext();
                                    curActivity.startRefundActivity(item,position,true);
                                }
                            });
                            refundDialog.show();
                        }
                    }
                });
            }else if(item.isShowContactInfo()){
                refundButton.setVisibility(View.VISIBLE);
                refundButton.setText(R.string.order_cance_tips_service_contact);
                refundButton.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Builds a tel: URI from the contact number resource and hands it to
                        // whatever handles ACTION_VIEW for that URI.
                        Uri telNum = Uri.parse("tel:"+v.getResources().getString(R.string.contact_tel_value));
                        Intent phoneIntent=new Intent(Intent.ACTION_VIEW, telNum);
                        v.getContext().startActivity(phoneIntent);
                    }
                });
            }else if(item.refundState==BaseRefund.RefundState.UN_REQUEST_REFUND){
                refundButton.setVisibility(View.GONE);
            }else{
                // Any other refund state shows a detail button, which does nothing while refundId
                // is empty.
                refundButton.setText(R.string.btn_refund_detail);
                refundButton.setVisibility(View.VISIBLE);
                refundButton.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if(!TextUtils.isEmpty(item.refundId)){
                            RefundDetailActivity.startRefundDetailActivity(v.getContext(),item.refundId);
                        }
                    }
                });
            }
        }
    }

    public void setDiscountAmount(double discountAmount) {
        // The amount is wrapped in parentheses around PriceUtils.formatPrice. The text is set even
        // for 0, but the label is then hidden.
        discountAmountTextView.setText("("+PriceUtils.formatPrice(discountAmount)+")");
        discountAmountTextView.setVisibility(discountAmount!=0?View.VISIBLE:View.GONE);
    }

    /**
     * Runs after an abnormal item has been removed from the order and its row hidden; the View
     * passed in is the remove button.
     */
    public void setRemoveOrderListener(View.OnClickListener listener) {
        this.removeOrderListener = listener;
    }
}
