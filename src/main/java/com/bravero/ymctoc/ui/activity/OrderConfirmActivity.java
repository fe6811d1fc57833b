/*
 * Shows a checkout handed over in the launching intent as one block per seller, each with its
 * products, remark box and optional check-service switch, plus a shared address, coupon picker and
 * grand total. The checkout object and the chosen address are shared state: picking a new address
 * writes it into the checkout and reloads the whole list from OrderApis, and showShoppingCart then
 * rebuilds every view from the fresh result. Coupon changes and product removals only recompute
 * totals locally. Confirming checks that the seller is not blocked and that an address exists,
 * turns each order into a submit entry, optionally asks the user to confirm, and sends everything
 * with the single selected coupon; success opens the payment screen and closes this one.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.OrderApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.CheckoutResult;
import com.bravero.ymctoc.net.http.response.PaymentResult;
import com.bravero.ymctoc.net.model.CTOCSubmitOrder;
import com.bravero.ymctoc.net.model.Coupon;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.SellerMessage;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.net.model.YMCtoCAddress;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.OrderConfirmCheckServiceView;
import com.bravero.ymctoc.ui.widget.OrderConfirmCouponDialog;
import com.bravero.ymctoc.ui.widget.ProductItemViewHolder;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.YmDialog;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;

public class OrderConfirmActivity extends BaseActivity {

    @From(R.id.ordre_confirm_titlebar)
    private YmTitleBar titleBar;

    @From(R.id.tv_receiver)
    private TextView receiverView;

    @From(R.id.tv_phone)
    private TextView phoneView;

    @From(R.id.iv_address_tag)
    private ImageView addressTagView;

    @From(R.id.order_address)
    private View addressView;

    @From(R.id.order_address_detail)
    private TextView addressDetailView;

    @From(R.id.order_confirm_btn)
    private Button confirmButton;

    @From(R.id.order_confirm_sum)
    private TextView sumView;

    @From(R.id.order_confirm_goods_count)
    private TextView goodsCountView;

    private LinearLayout productListLayout;

    @From(R.id.order_coupon_layout)
    private LinearLayout couponLayout;

    @From(R.id.order_coupon_selected)
    private TextView couponSelectedView;

    private OrderConfirmCouponDialog couponDialog;

    /**
     * Set from the intent in loadIntentData and replaced by the reloaded result in reloadCheckout;
     * nearly every method dereferences it, so it must be set before any of them run.
     */
    private CheckoutResult checkoutResult;

    private YMCtoCAddress address;
    /**
     * Cleared by refreshConfirmButton when any cart item is UNREACHABLE; showShoppingCart reads it
     * to decide whether to show the remove-product prompt.
     */
    private boolean allowConfirm = true;

    /**
     * Remarks longer than this are counted down by the remark counter; buildSubmitOrders applies
     * the same limit with a literal 140.
     */
    private final int maxRemarkLength = 140;
    /**
     * Overwritten in loadIntentData; the value "4" hides the edit icon in every seller block and
     * the value is also sent with the confirm request.
     */
    private String orderType = "0";
    private ImageView privateMessageIcon;
    private ImageView editIcon;
    /**
     * The remaining-character counter appears only once a remark is longer than this, e.g. 131
     * characters shows 9 left.
     */
    private final int warningThreshold = 130;
    private final ArrayList<SellerItemHolder> sellerItems = new ArrayList<SellerItemHolder>();
    /**
     * Passed to both address screens and matched by the 0x100 case in onActivityResult, so the two
     * must stay equal.
     */
    private final int requestCode = 0x100;

    public FilterOptions options;
    public String key = "";
    public String index = "";
    public String time = "";

    /**
     * Recomputed on every buildSubmitOrders call and read straight afterwards by confirmOrder to
     * decide whether the confirmation dialog is needed.
     */
    private boolean hasCheckService = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results come back from the address editor or the address list, both started with
            // requestCode.
            case 0x100:
                if (resultCode == Activity.RESULT_OK) {
                    // Any returned address is shown right away, even when no reload can follow.
                    address = (YMCtoCAddress) data.getSerializableExtra("address");
                    refreshAddressView();
                    // Without a checkout, a first order with at least one cart item, or an address
                    // there is nothing to reload.
                    if (checkoutResult == null || getFirstCartItem() == null || address == null) {
                        return;
                    }
                    // The new address is written into the checkout before reloading so the request
                    // and the rebuilt screen both use it.
                    checkoutResult.setAddress(address);
                    reloadCheckout();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        // Injection runs before bindViews and bindListeners because both use the @From view
        // fields; loadIntentData comes last because showShoppingCart needs every view and listener
        // in place.
        Injector.inject(this);

        bindViews();
        bindListeners();
        loadIntentData();
    }

    /**
     * Recomputes allowConfirm from scratch on each call and styles the button to match: red
     * background with white text when enabled, grey when disabled.
     */
    private void refreshConfirmButton(CheckoutResult checkout) {
        allowConfirm = true;
        // 若有一个不可达则不予提交
        for (Order order : checkout.orders) {
            for (ShoppingCartItem item : order.getShoppingCartItems()) {
                if (item.getState() == ShoppingCartItem.ShoppingCartItemState.UNREACHABLE) {
                    allowConfirm = false;
                    // The break leaves only the inner loop; later orders are still scanned, but
                    // allowConfirm stays false once cleared.
                    break;
                }
            }
        }
        if (allowConfirm) {
            confirmButton.setTextColor(getResources().getColor(R.color.white));
            confirmButton.setBackgroundResource(R.drawable.hit_red_color);
        } else {
            confirmButton.setTextColor(getResources().getColor(R.color.c_99));
            confirmButton.setBackgroundResource(R.color.c_dd);
        }
        confirmButton.setEnabled(allowConfirm);
    }

    /**
     * 提交订单到服务器
     */
    private void submitOrders(final ArrayList<CTOCSubmitOrder> submitOrders) {
        // Per-order coupons are cleared so that the only coupon sent is the one chosen in the
        // coupon dialog, passed as its own argument.
        clearCoupons(submitOrders);
        showLoadingProgress();
        OrderApis.confirmOrder(LoginUserManager.getInstance().getCurrentUserName(),
                orderType, checkoutResult.bargainId,
                checkoutResult.bargainTalkId,
                checkoutResult.permuteId,
                submitOrders, couponDialog.getSelectedCoupon(), new ResponseCallbackImpl(PaymentResult.class) {
                    // Called from onSuccess rather than by the callback itself; a missing or
                    // unsuccessful result just hides the spinner and leaves the user on this
                    // screen.
                    public void handlePaymentResult(PaymentResult result) {
                        hideLoadingProgress();
                        if (result == null || !result.isSucceeded()) {
                            return;
                        }
                        // The payment screen opens first and this activity then finishes, so going
                        // back from payment does not return to the confirmation page.
                        UiNavigation.startOrderPayActivity(OrderConfirmActivity.this, result.payment, true);
                        finish();
                    }

                    @Override
                    public void onFailed(Throwable error, int errorCode) {
                        hideLoadingProgress();
                        // The network toast is shown only for a non-zero error code; a zero code
                        // fails silently apart from hiding the spinner.
                        if (errorCode != 0) {
                            YmToastUtils.showToast(getApplicationContext(),
                                    getString(R.string.network_error));
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handlePaymentResult((PaymentResult) response);
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return OrderConfirmActivity.this;
                    }
                });
    }

    /**
     * Builds one submit entry per order, carrying the shared address, the remark, the cart items
     * and the order's coupon. Returns null after showing a toast when a remark is too long, and
     * callers must treat null as a cancelled submission.
     */
    private ArrayList<CTOCSubmitOrder> buildSubmitOrders(boolean canValidateMessage) {
        ArrayList<CTOCSubmitOrder> submitOrders = new ArrayList<CTOCSubmitOrder>();
        // Reset before the loop so the flag reflects only the orders being built now.
        hasCheckService = false;
        for (Order order : checkoutResult.orders) {
            CTOCSubmitOrder submitOrder = new CTOCSubmitOrder();
            submitOrder.address = address;
            if (canValidateMessage) {
                submitOrder.sumbitMessage = order.message;
                if (order.message != null
                        && !TextUtils.isEmpty(order.message.content)) {
                    // Remarks are trimmed when stored, so this checks the trimmed length; 141
                    // characters aborts the whole submission, not just this order.
                    if (order.message.content.length() > 140) {
                        YmToastUtils.showToast(getApplicationContext(),
                                R.string.order_comment_message);
                        return null;
                    }
                }
            }
            // Only the first cart item of each order decides the check-service flag; one such
            // order is enough to require the confirmation dialog.
            if (order.getShoppingCartItems().get(0).isSupportCheckService()) {
                hasCheckService = true;
            }
            // An order whose remark was never touched still gets a message with the seller's id
            // and empty content.
            if (order.message == null) {
                submitOrder.sumbitMessage = new SellerMessage();
                submitOrder.sumbitMessage.sellerID = order.seller.id;
                submitOrder.sumbitMessage.content = "";
            }
            submitOrder.shoppingcart_items = order.shoppingCartItems;
            submitOrder.coupon = order.coupon;

            submitOrders.add(submitOrder);
        }
        return submitOrders;
    }

    private void bindViews() {
        // productListLayout has no @From annotation, so it is looked up here; addressView is
        // looked up again even though it is annotated.
        productListLayout = (LinearLayout) findViewById(R.id.prouct_list);
        addressView = findViewById(R.id.order_address);
        receiverView.getPaint().setFakeBoldText(true);
        phoneView.getPaint().setFakeBoldText(true);
    }

    private void clearCoupons(ArrayList<CTOCSubmitOrder> submitOrders) {
        for (CTOCSubmitOrder submitOrder : submitOrders) {
            submitOrder.setCoupon(null);
        }
    }

    private void bindListeners() {
        // NoDoubleClickListener is used on the back, confirm and coupon actions; by its name it
        // filters repeated taps.
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an address the editor opens to create one; otherwise the address list
                // opens with the current address id and the "orderDetail" tag. Both return through
                // onActivityResult.
                if (address == null) {
                    UiNavigation.startAddressEdtorActivity(OrderConfirmActivity.this,
                            requestCode);
                } else {
                    UiNavigation.startAddressesActivity(OrderConfirmActivity.this,
                            address.id, requestCode, "orderDetail");
                }
            }
        });

        confirmButton.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // Order matters here: a blocked seller stops everything, and the address is copied
                // into each order before confirmOrder builds the submit entries.
                if (!checkSellerBlocked()) {
                    assignAddressToOrders();
                    confirmOrder();
                }
            }
        });
    }

    private void loadIntentData() {
        // The order type is read from the extra named "0"; the checkout object comes from
        // "order_confirm_obj" and is drawn at once.
        orderType = getIntent().getStringExtra("0");
        checkoutResult = (CheckoutResult) getIntent().getSerializableExtra(
                "order_confirm_obj");
        showShoppingCart(checkoutResult);
    }

    /**
     * Reads the coupons of the current checkout each time, so after a reload it reflects the new
     * result.
     */
    private boolean hasCoupons() {
        return checkoutResult.getCoupons() != null && !checkoutResult.getCoupons().isEmpty();
    }

    /**
     * Creates a fresh coupon dialog on every rebuild, so after a reload the selection goes back to
     * the first coupon. The dialog exists even when there are no coupons, because
     * calculateCouponDiscount and submitOrders always ask it for the selected coupon.
     */
    private void setupCoupon() {
        couponDialog = new OrderConfirmCouponDialog(this);
        if (!hasCoupons()) {
            couponLayout.setVisibility(View.GONE);
        } else {
            couponLayout.setVisibility(View.VISIBLE);
            couponSelectedView.setText(getFirstCoupon().getDisplayShortName());
            couponDialog.setSelectedConpon(getFirstCoupon());
            // Updates the coupon label, or shows the empty-coupon text when nothing is selected,
            // and then recomputes the grand total.
            final Runnable refreshCoupon = new Runnable() {
                @Override
                public void run() {
                    if (couponDialog.getSelectedCoupon() != null) {
                        couponSelectedView.setText(couponDialog.getSelectedCoupon()
                                .getDisplayShortName());
                    } else {
                        couponSelectedView.setText(R.string.coupon_empty);
                    }
                    refreshTotalSum();
                }
            };
            couponLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (!hasCoupons()) {
                        YmToastUtils.showToast(OrderConfirmActivity.this,
                                R.string.order_confirm_no_coupon_prompt);
                    } else {
                        couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The refresh is posted to the app handler rather than run inline,
                                // so it runs after the dismiss callback returns.
                                YmApp.getHandler().post(refreshCoupon);
                            }
                        });
                        // Hands the dialog the current coupon list and its own current selection
                        // each time it opens, so the previous choice stays marked.
                        couponDialog.setCouponsData(checkoutResult.getCoupons(),
                                couponDialog.getSelectedCoupon());
                        couponDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Only called after hasCoupons has confirmed the list is non-empty.
     */
    private Coupon getFirstCoupon() {
        return checkoutResult.getCoupons().get(0);
    }

    /**
     * Returns null instead of throwing when the checkout or its order list is missing or empty;
     * getFirstCartItem builds on this the same way.
     */
    private Order getFirstOrder() {
        return checkoutResult != null
                && checkoutResult.getOrders() != null
                && checkoutResult.getOrders().size() > 0 ? checkoutResult
                .getOrders().get(0) : null;
    }

    private ShoppingCartItem getFirstCartItem() {
        Order firstOrder = getFirstOrder();
        return firstOrder != null
                && firstOrder.getShoppingCartItems() != null && !firstOrder.getShoppingCartItems().isEmpty() ? firstOrder
                .getShoppingCartItems().get(0) : null;
    }

    private void assignAddressToOrders() {
        for (Order order : checkoutResult.orders) {
            order.address = address;
        }
    }

    /**
     * Only the seller of the first order is checked. A blocked flag shows a toast and returns
     * true, which stops the confirm action; no orders or no seller counts as not blocked.
     */
    private boolean checkSellerBlocked() {
        boolean isBlocked = false;
        if (checkoutResult.orders != null && !checkoutResult.orders.isEmpty()) {
            Order checkoutOrder = checkoutResult.orders.get(0);
            if (checkoutOrder != null && checkoutOrder.seller != null) {
                isBlocked = checkoutOrder.seller.getBlockFlag();
                if (isBlocked) {
                    showToast(R.string.blocked_by_others);
                }
            }
        }
        return isBlocked;
    }

    /**
     * The discount applies only when a coupon with a non-empty id is selected and that coupon
     * names at least one product. Each order adds its discountable amount, and the total is capped
     * at the coupon's denomination: with a denomination of 20 and orders giving 15 and 10, the sum
     * 25 is cut to 20.
     */
    private double calculateCouponDiscount() {
        Coupon selectedCoupon = couponDialog.getSelectedCoupon();
        double couponDiscountPrice = 0;
        if (selectedCoupon == null || TextUtils.isEmpty(selectedCoupon.getId())) {
            return couponDiscountPrice;
        }
        for (int index = 0, count = checkoutResult.orders.size(); index < count; index++) {
            if (selectedCoupon.getUseForProductIds() != null
                    && !selectedCoupon.getUseForProductIds().isEmpty()) {
                couponDiscountPrice += (checkoutResult.orders.get(index)
                        .getdiscountProductSum(selectedCoupon));
            }
        }
        if (couponDiscountPrice > selectedCoupon.denomination) {
            couponDiscountPrice = selectedCoupon.denomination;
        }
        return couponDiscountPrice;
    }

    /**
     * Recomputes every order's pay sum and the grand total shown at the bottom. This writes
     * freight, paySum and sum back into each order, which the seller blocks and the submitted
     * orders later read.
     */
    private synchronized void refreshTotalSum() {
        double sum = 0;
        for (int index = 0, count = checkoutResult.orders.size(); index < count; index++) {
            Order order = checkoutResult.orders.get(index);
            // With no address, or an address with empty text, freight is forced to zero, so totals
            // before an address is chosen exclude shipping.
            if (address == null || TextUtils.isEmpty(address.address)) {
                order.setFreight(0.0);
            }
            // For example, productSum 100 and freight 8 give 108; a negative result is clamped to
            // 0.
            order.paySum = order.productSum + order.getFreight();
            if (order.paySum < 0) {
                order.setPaySum(0.0);
            }
            order.setSum(order.getPaySum());
            sum += order.getPaySum();
        }
        // The coupon discount is taken once from the grand total, not from each order: orders of
        // 108 and 50 with a 20 discount show 138.
        sum -= calculateCouponDiscount();
        RichTextUtils.setPaySumTextSpannable(sumView, sum);
        goodsCountView.setText(R.string.order_totle_count1);
    }

    private void refreshAddressView() {
        // An empty address counts as no address, so the prompt to add a receiver address is shown
        // instead of the details.
        if (address == null || TextUtils.isEmpty(address.getAddress())) {
            phoneView.setVisibility(View.GONE);
            receiverView.setVisibility(View.VISIBLE);
            receiverView.setText(R.string.address_add_receiver_address);
            addressDetailView.setVisibility(View.GONE);
            addressTagView.setVisibility(View.GONE);
        } else {
            addressDetailView.setVisibility(View.VISIBLE);
            receiverView.setVisibility(View.VISIBLE);
            phoneView.setVisibility(View.VISIBLE);
            addressTagView.setVisibility(View.VISIBLE);
            // The labels read "Receiver:" and "Shipping address:" followed by the address values.
            receiverView.setText("收货人：" + address.name);
            phoneView.setText(address.phoneNumber);
            addressDetailView.setText("收货地址：" + address.getIntactAddress());
        }
    }

    /**
     * 确认订单
     */
    private void confirmOrder() {
        // An address is required before anything is built; the same empty-text test is used by
        // refreshAddressView and refreshTotalSum.
        if (address == null || TextUtils.isEmpty(address.getAddress())) {
            YmToastUtils.showToast(getApplicationContext(),
                    getString(R.string.address_add_toast));
            return;
        }
        final ArrayList<CTOCSubmitOrder> submitOrders = buildSubmitOrders(true);
        // A null list means a remark was too long and the toast has already been shown.
        if (submitOrders != null) {
            YmDialog.Builder builder = new YmDialog.Builder(this);
            builder.setTitle(R.string.cs_order_confirm_dialg_title);
            builder.setContent(R.string.cs_order_confirm_dialg_content);
            builder.setLeftBtn(R.string.cancel, null);
            // When any order uses the check service, the user must confirm in a dialog before
            // submitting; the cancel button has no listener, so it just closes the dialog.
            // Otherwise the order is submitted at once.
            if (hasCheckService) {
                builder.setRightBtn(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitOrders(submitOrders);
                    }
                });
                builder.createYmDialog().show();
            }else{
                submitOrders(submitOrders);
            }
        }
    }

    /**
     * Sends the current orders and address to the server and rebuilds the screen from the returned
     * checkout. Failures only hide the spinner; an unsuccessful result also shows a generic error
     * toast.
     */
    private void reloadCheckout() {
        showLoadingProgress();
        OrderApis.updateConfirmOrderList(checkoutResult.orders, address,
                new ResponseCallbackImpl(CheckoutResult.class) {
                    public void handleCheckoutResult(CheckoutResult result) {
                        hideLoadingProgress();
                        if (result != null && result.isSucceeded()) {
                            // The bargain ids are copied from the old checkout into the new one
                            // before it replaces it, so the later confirm call still sends them.
                            result.setBargainTalkId(checkoutResult.bargainTalkId);
                            result.bargainId = checkoutResult.bargainId;
                            checkoutResult = result;
                            showShoppingCart(checkoutResult);
                        } else {
                            YmToastUtils.showToast(OrderConfirmActivity.this, "出错了");
                        }
                    }

                    @Override
                    public void onFailed(Throwable error, int errorCode) {
                        hideLoadingProgress();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleCheckoutResult((CheckoutResult) response);
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return OrderConfirmActivity.this;
                    }
                });
    }

    /**
     * Rebuilds everything from the given checkout: coupon section, address, one block per seller
     * order, and the confirm button. The checkout's own address replaces the current one, so it
     * should already carry any address just chosen.
     */
    public void showShoppingCart(final CheckoutResult checkout) {
        setupCoupon();
        address = checkout.address;

        refreshAddressView();

        LayoutInflater inflater = LayoutInflater.from(this);

        // Old seller blocks are removed so a reload does not stack a second copy of the list.
        productListLayout.removeAllViews();
        for (int index = 0, count = checkout.orders.size(); index < count; index++) {
            final Order order = checkout.orders.get(index);
            // Totals are computed before each holder is built because SellerItemHolder shows
            // order.paySum, which refreshTotalSum sets; one call already covers every order.
            refreshTotalSum();

            final LinearLayout itemView;
            itemView = (LinearLayout) inflater.inflate(R.layout.order_confirm_item, null);
            final SellerItemHolder sellerHolder = new SellerItemHolder(itemView, order, index);
            sellerItems.add(sellerHolder);
            itemView.setTag(sellerHolder);
            final LinearLayout productLl;
            productLl = (LinearLayout) itemView
                    .findViewById(R.id.order_confirm_product_list);

            int childCount = order.shoppingCartItems.size();
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                // From the second product on, the previous product row gets a 3dp bottom margin,
                // giving a gap between rows and none under the last.
                if (childIndex != 0 && childIndex < childCount) {
                    ((LinearLayout.LayoutParams) productLl.getChildAt(childIndex - 1)
                            .getLayoutParams()).bottomMargin = DeviceInfoUtils.dip2px(
                            getBaseContext(), 3);
                }
                ProductItemViewHolder productHolder = new ProductItemViewHolder(
                        this, productLl);

                productHolder.setData(order.shoppingCartItems.get(childIndex),
                        order);
                productHolder.setRemoveOrderListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // When removing a product leaves its order empty, the seller block is
                        // hidden and the order dropped from the checkout. The button, grand total
                        // and this seller's totals are then refreshed, and the screen closes once
                        // no orders remain.
                        if (order.getShoppingCartItems().isEmpty()) {
                            itemView.setVisibility(View.GONE);
                            checkout.orders.remove(order);
                        }
                        refreshConfirmButton(checkoutResult);
                        refreshTotalSum();
                        sellerHolder.refreshTotal();
                        if (checkout.getOrders().size() == 0) {
                            finish();
                        }
                    }


                });
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each seller block is added with a 10dp top margin.
            lp.topMargin = DeviceInfoUtils.dip2px(getBaseContext(),
                    10);
            productListLayout.addView(itemView, lp);
        }
        refreshConfirmButton(checkoutResult);

        // Any unreachable item disables confirmation and shows a prompt asking the user to remove
        // products.
        if (!allowConfirm) {
            DialogUtils.showRemoveProductPrompt(this);
        }
    }


    /**
     * 商家入口数据持有类
     */
    class SellerItemHolder {

        private WebImageView avatarView;
        private TextView sellerNameView;
        private EditText remarkView;
        private TextView totalCountView;
        private TextView totalPriceView;
        private TextView freightView;
        private TextView leftCountView;
        private OrderConfirmCheckServiceView checkServiceView;

        private Order order;
        private int position;

        /**
         * Binds one seller order's block: avatar, shortened name, item count, freight, pay sum and
         * saved remark, then wires the remark and check-service listeners. It writes the activity
         * fields privateMessageIcon and editIcon, so after a rebuild they point at the last seller
         * block's views.
         */
        SellerItemHolder(View itemView, Order order, int position) {
            this.order = order;
            this.position = position;
            sellerNameView = (TextView) itemView
                    .findViewById(R.id.order_business_name);
            avatarView = (WebImageView) itemView
                    .findViewById(R.id.order_business_avater);
            privateMessageIcon = (ImageView) itemView.findViewById(R.id.order_confirm_privatemessage);
            editIcon = (ImageView) itemView.findViewById(R.id.order_confirm_edit);


            privateMessageIcon.setClickable(true);
            remarkView = (EditText) itemView
                    .findViewById(R.id.order_confirm_comment);
            totalCountView = (TextView) itemView
                    .findViewById(R.id.order_type_total);
            totalPriceView = (TextView) itemView
                    .findViewById(R.id.order_type_total_price);
            freightView = (TextView) itemView.findViewById(R.id.tv_freight);

            if (order.seller != null && order.seller.getAvatar() != null) {
                avatarView.setImageUrl(order.seller.getAvatar().getImageUrl(),
                        R.drawable.default_avatar_200px,
                        ImageProcesserFactory.ProcessType.CIRCLE);
            }
            leftCountView = (TextView) itemView.findViewById(R.id.leftcount_textView);
            // Names longer than 15 characters are cut to 12 plus "...": a 16-character name shows
            // as 15 characters; exactly 15 stays whole.
            if (order.seller.nickname != null && order.seller.nickname.length() > 15) {
                sellerNameView.setText(order.seller.nickname.substring(0, 12) + "...");
            } else {
                sellerNameView.setText(order.seller.nickname);
            }
            // The item count is the sum of quantities, not rows: two products with counts 2 and 3
            // show 5.
            int count = 0;
            for (ShoppingCartItem shoppingcartItem : order.shoppingCartItems) {
                count += shoppingcartItem.count;
            }
            freightView.setText(getString(R.string.order_confirm_sum,
                    PriceUtils.formatPrice(order.getFreight())));
            totalCountView.setText(getString(R.string.order_type_total, count + ""));
            totalPriceView.setText(getString(R.string.order_confirm_sum_no_sign,
                    PriceUtils.formatPrice(order.paySum)));
            remarkView.setText(order.message != null ? order.message.content
                    : "");
            if (orderType.equals("4")) {
                editIcon.setEnabled(false);
                editIcon.setVisibility(View.GONE);
            } else {
                editIcon.setEnabled(true);
                editIcon.setVisibility(View.GONE);
                // Each holder flips isNumberEdit on its own order and clears it on all others.
                // Since holders are built in order, with two orders the last holder leaves only
                // the second order flagged.
                for (int i = 0, length = checkoutResult.orders.size(); i < length; i++) {
                    if (i == position) {
                        checkoutResult.orders.get(i).isNumberEdit = !checkoutResult.orders.get(i)
                                .isNumberEdit;
                    } else {
                        checkoutResult.orders.get(i).isNumberEdit = false;
                    }

                }
            }

            checkServiceView = (OrderConfirmCheckServiceView) itemView.findViewById(R.id.check_service_view);

            bindRemarkListeners();
            bindCheckService(order);
        }

        /**
         * A positive remainder uses one colour and zero or less another; 135 characters shows 5,
         * and 142 shows -2.
         */
        private void setLeftCount(int left) {
            if (left > 0) {
                leftCountView.setTextColor(getResources().getColor(R.color.c_30));
            } else {
                leftCountView.setTextColor(getResources().getColor(R.color.c_ea));
            }
            leftCountView.setText("" + left);
            leftCountView.invalidate();
            leftCountView.setVisibility(View.VISIBLE);
        }

        /**
         * Only the first cart item decides whether the check-service switch is shown.
         */
        private void bindCheckService(Order order) {
            boolean isSupportCheckService = order.getShoppingCartItems().get(0)
                    .isSupportCheckService();
            checkServiceView.setVisibility(isSupportCheckService? View.VISIBLE: View.GONE);
        }

        private void bindRemarkListeners() {
            remarkView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The length here is the untrimmed text, while the stored remark is trimmed,
                    // so the counter can be stricter than the check in buildSubmitOrders.
                    int length = s.length();
                    if (length > warningThreshold) {
                        setLeftCount(maxRemarkLength - length);
                    } else {
                        hideLeftCount();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit creates the message if needed and stores the trimmed text with the
                    // seller id; this is what buildSubmitOrders sends and checks.
                    if (order.message == null) {
                        order.message = new SellerMessage();
                    }
                    order.message.sellerID = order.seller.id;
                    order.message.content = remarkView.getText().toString()
                            .trim();
                }

            });

            checkServiceView.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The switch writes the first item's check-service flag, which
                    // buildSubmitOrders reads, so turning it off avoids the confirmation dialog
                    // for this order.
                    ShoppingCartItem shoppingCartItem = order.getShoppingCartItems().get(0);
                    shoppingCartItem.setSupportCheckService(isChecked);
                }
            });
        }

        private void hideLeftCount() {
            leftCountView.setVisibility(View.GONE);
        }


        /**
         * Called after a product is removed; it recounts quantities and shows the pay sum that
         * refreshTotalSum has just updated, but leaves the freight text as it was.
         */
        public void refreshTotal(){
            int count = 0;
            for (ShoppingCartItem shoppingcartItem : order.shoppingCartItems) {
                count += shoppingcartItem.count;
            }
            totalCountView.setText(getString(R.string.order_type_total, count + ""));
            totalPriceView.setText(getString(R.string.order_confirm_sum_no_sign,
                    PriceUtils.formatPrice(order.getPaySum())));
        }
    }
}
