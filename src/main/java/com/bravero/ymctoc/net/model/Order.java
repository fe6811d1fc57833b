/*
 * Models one order: buyer, seller, address, cart items, timestamps, money totals, coupons, and
 * refund and delivery flags, exposed through public fields, accessors or both. The refund checks
 * scan shoppingCartItems for refund states. getAvailableCouponList and getAvailableCoupon filter
 * availableCoupons against the cart's product ids and productSum. resetCoupon turns productSum,
 * freight and a chosen coupon into paySum, with help from getdiscountProductSum; it overwrites
 * paySum and coupon, so productSum, freight and shoppingCartItems should be set before it runs.
 * getOrderStateTitle turns state and cancelledByBuyer into a display title.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;
import com.bravero.ymsdk.net.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 订单数据
 */
public class Order extends BaseObject {

    private static final long serialVersionUID = 2307642971914022593L;

    /** 订单状态 */
    public enum OrderState {
        /**
         * Each constant carries a fixed number: 0 through 6 in declaration order, then 30 for
         * ORDER_DELETED.
         */
        READY_TO_PAY(0), READY_TO_SEND_GOODS(1), SCENE_TRADE_CONFIRMING(2), WAITING_TO_RECEIVE_GOODS(3), ORDER_COMPLETE(
                4), ORDER_CANCELED(5),
        @Deprecated
        ORDER_CANCELEDING(6),
        ORDER_DELETED(30);

        private int mValue;

        OrderState(int value) {
            this.mValue = value;
        }

        /**
         * Returns the number rather than the name, so String.valueOf(READY_TO_PAY) yields "0" and
         * ORDER_DELETED yields "30"; name() still gives the constant's name.
         */
        @Override
        public String toString() {
            return "" + mValue;
        }
    }

    public enum OrderDirectType {
        // 结算、我的账户
        SETTLE_ORDER, MY_ACCOUNT
    }

    public boolean orderListNeedShowMore = false;

    /**
     * Boxed product total that getAvailableCouponList and resetCoupon unbox in arithmetic and
     * comparisons, so it must hold a value before either is called.
     */
    public Double productSum;
    public OrderDirectType directType;
    /**
     * Shipping fee that resetCoupon adds on top of the discounted product total and also uses as
     * the lower bound of paySum.
     */
    private double freight;
    public double orderSumOri;//原始商品总价
    private String freightMsg;
    /**
     * Kept apart from paySum; resetCoupon neither reads nor writes it, and it changes only through
     * setSum.
     */
    private Double sum;//实际支付金额
    public ArrayList<Coupon> availableCoupons;
    public Coupon coupon;//已选择的优惠卷
    public ArrayList<BaseProduct> bargainProducts;
    public String countdownInfo;
    public boolean isNumberEdit;
    /**
     * Recomputed by resetCoupon, but setPaySum can also assign it directly, bypassing the coupon
     * and freight arithmetic.
     */
    public Double paySum;
    public OrderState state;
    public String stateDescription;
    public String stateDescriptionExtras;
    public BaseUser seller;
    public BaseUser buyer;
    public YMCtoCAddress address;
    /**
     * Shared input for the refund checks, the coupon filter and getdiscountProductSum; the last
     * two call getProduct() on every entry, so each entry's product must be non-null there.
     */
    public ArrayList<ShoppingCartItem> shoppingCartItems;
    public Long sentAt;
    public Long createAt;
    public Long paidAt;
    public Long receivedAt;
    public Long cancelledAt;
    public BuyerMessage buyerMessage;
    public SellerMessage message;
    public boolean canModifyCourier;
    public LogisticInformation logistic;
    public int rateState;
    public int goodsTotal;  //订单商品数量
    public boolean cancelledByBuyer;//买家发起了取消订单
    private CheckService checkService;

    public String orderNotice;//订单信息（保价XXX， 指定快递XXXX）
    public String orderRedNotice;//订单提醒(红字体)
    public Long timeLeftToPay;//距离支付失效时间

    public boolean prolongReceive;//是否延长收货
    public String prolongReceiveContent;
    public int prolongReceiveGoods;//延长收货时间
    private ShareInfo shareInfo;

    //退货描述字段
    public boolean canConfirmReceiveGoods;//有售后已同意的时候，点击确认收货，是否弹出对话框给出提示信息
    public int receiveGoodsType;

    /**
     * transient, so Java serialization of an order leaves it out and a restored order reads false.
     */
    public transient boolean isSelected;

    private boolean supportCheckService;

    /**
     * Returns false as soon as any item's refund state is WAIT_SELLER_TAKE, and true otherwise,
     * including for a null or empty list. For example, items in REJECT then WAIT_SELLER_TAKE give
     * false at the second item.
     */
    public boolean getConfirmReceiveGoodsFlag() {
        boolean flag = true;
        if (shoppingCartItems != null && shoppingCartItems.size() > 0) {
            for (int mPosition = 0; mPosition < shoppingCartItems.size(); mPosition++) {
                ShoppingCartItem mitem = shoppingCartItems.get(mPosition);
                BaseRefund.RefundState mstate = mitem.refundState;
                if (mstate != null && mstate == BaseRefund.RefundState.WAIT_SELLER_TAKE) {
                    flag = false;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * True when at least one item is in one of five refund states: WAIT_SELLER_DEAL, REJECT,
     * CUSTOMER_SERVICE, WAIT_BUYER_RETRUN or WAIT_SELLER_TAKE. Any other state, including null,
     * does not count, and a null or empty item list gives false.
     */
    public boolean isHaveRefund() {
        boolean flag = false;
        if (this != null && shoppingCartItems != null && !shoppingCartItems.isEmpty()) {
            for (int mPosition = 0; mPosition < shoppingCartItems.size(); mPosition++) {
                ShoppingCartItem mItem = shoppingCartItems.get(mPosition);
                if (mItem.refundState == BaseRefund.RefundState.WAIT_SELLER_DEAL
                        || mItem.refundState == BaseRefund.RefundState.REJECT
                        || mItem.refundState == BaseRefund.RefundState.CUSTOMER_SERVICE
                        || mItem.refundState == BaseRefund.RefundState.WAIT_BUYER_RETRUN
                        || mItem.refundState == BaseRefund.RefundState.WAIT_SELLER_TAKE) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public YMCtoCAddress getAddress() {
        return address;
    }

    /**
     * Takes the first coupon of the filtered list, so the order of availableCoupons decides which
     * one is suggested; it returns null when the list is null or nothing qualifies.
     */
    public Coupon getAvailableCoupon() {
        ArrayList<Coupon> couponsForProduct = getAvailableCouponList();
        Coupon result;
        if (couponsForProduct == null || couponsForProduct.size() == 0) {
            result = null;
        } else {
            result = couponsForProduct.get(0);
        }
        return result;
    }

    /**
     * A coupon qualifies when it is a cash coupon, or a threshold coupon whose limitedSum is at
     * most productSum, and when it is also AVAILABLE and lists at least one product in the cart.
     * Returns null when availableCoupons is null or empty, otherwise the filtered list, which may
     * be empty.
     */
    public ArrayList<Coupon> getAvailableCouponList() {
        ArrayList<Coupon> result;

        if (availableCoupons == null) {
            result = null;
        } else {
            // Collects the cart's product ids once so that each coupon can be tested against them
            // with Collections.disjoint.
            ArrayList<String> tempProductIds = new ArrayList<>();
            for (ShoppingCartItem item : shoppingCartItems) {
                tempProductIds.add(item.getProduct().id);
            }

            ArrayList<Coupon> couponsForProduct = new ArrayList<>();
            for (Coupon coupon : availableCoupons) {
                // Example: with productSum 100, a threshold coupon with limitedSum 80 passes and
                // one with 120 fails, while a cash coupon passes whatever its limitedSum.
                if ((coupon.limitedSum <= productSum && coupon.couponType == Coupon.CouponType.ABOVE_GET_OFF_COUPON) || (coupon.couponType == Coupon.CouponType.CASH_COUPON)) {
                    if (coupon.getStatus() == Coupon.CouponStatus.AVAILABLE
                            && coupon.useForProductIds != null && !Collections.disjoint(tempProductIds, coupon.useForProductIds)) {
                        couponsForProduct.add(coupon);
                    }
                }
            }
            // availableCoupons is already known non-null here, so this turns an empty input into
            // null, while a non-empty input whose coupons all fail yields an empty list.
            result = availableCoupons == null || availableCoupons.isEmpty() ? null : couponsForProduct;
        }
        return result;
    }

    public ArrayList<Coupon> getAvailableCoupons() {
        return availableCoupons;
    }

    public ArrayList<BaseProduct> getBargainProducts() {
        return bargainProducts;
    }

    public BaseUser getBuyer() {
        return buyer;
    }

    public BuyerMessage getBuyerMessage() {
        return buyerMessage;
    }

    public Long getCancelledAt() {
        return cancelledAt;
    }

    public CheckService getCheckService() {
        return checkService;
    }

    public boolean isCanConfirmReceiveGoods() {
        return canConfirmReceiveGoods;
    }

    public boolean isCanModifyCourier() {
        return canModifyCourier;
    }

    public String getCountdownInfo() {
        return countdownInfo;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public Long getCreateAt() {
        return createAt;
    }

    public boolean isCancelledByBuyer() {
        return cancelledByBuyer;
    }

    public OrderDirectType getDirectType() {
        return directType;
    }

    public double getFreight() {
        return freight;
    }

    public String getFreightMsg() {
        return freightMsg;
    }

    public int getGoodsTotal() {
        return goodsTotal;
    }

    public LogisticInformation getLogistic() {
        return logistic;
    }

    public SellerMessage getMessage() {
        return message;
    }

    public String getOrderNotice() {
        return orderNotice;
    }

    public String getOrderRedNotice() {
        return orderRedNotice;
    }

    /**
     * A null state gives an empty string, and states with no case here (SCENE_TRADE_CONFIRMING,
     * ORDER_CANCELEDING, ORDER_DELETED) give null, so callers see two different "no title" values.
     */
    public String getOrderStateTitle() {
        String orderStateTitle = null;
        if (state == null) {
            orderStateTitle = "";
        } else {
            switch (state) {
                case READY_TO_PAY:
                    orderStateTitle = "待支付";
                    break;
                case READY_TO_SEND_GOODS:
                    orderStateTitle = "待发货";
                    // When the buyer has started a cancellation on an unshipped order, the
                    // pending-shipment title gains a cancellation-in-progress note.
                    if (cancelledByBuyer) {
                        orderStateTitle = "待发货(订单取消中)";
                    }
                    break;
                case WAITING_TO_RECEIVE_GOODS:
                    orderStateTitle = "待收货";
                    break;
                case ORDER_COMPLETE:
                    orderStateTitle = "已完成";
                    break;
                case ORDER_CANCELED:
                    orderStateTitle = "已取消";
                    break;
                default:
                    break;
            }
        }
        return orderStateTitle;
    }

    public double getOrderSumOri() {
        return orderSumOri;
    }

    public Long getPaidAt() {
        return paidAt;
    }

    public Double getPaySum() {
        return paySum;
    }

    public Double getProductSum() {
        return productSum;
    }

    public String getProlongReceiveContent() {
        return prolongReceiveContent;
    }

    public int getProlongReceiveGoods() {
        return prolongReceiveGoods;
    }

    public int getRateState() {
        return rateState;
    }

    public int getReceiveGoodsType() {
        return receiveGoodsType;
    }

    public Long getReceivedAt() {
        return receivedAt;
    }

    public BaseUser getSeller() {
        return seller;
    }

    public Long getSentAt() {
        return sentAt;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public ArrayList<ShoppingCartItem> getShoppingCartItems() {
        return shoppingCartItems;
    }

    public OrderState getState() {
        return state;
    }

    public String getStateDescription() {
        return stateDescription;
    }

    public String getStateDescriptionExtras() {
        return stateDescriptionExtras;
    }

    public Double getSum() {
        return sum;
    }

    public Long getTimeLeftToPay() {
        return timeLeftToPay;
    }

    /**
     * Sums price times count over every cart item whose product id is in the coupon's
     * useForProductIds, and returns 0 when none match. The id list is built in cart order, so
     * index i in it matches item i. Example: A at 30 with count 2 and B at 50 with count 1, with a
     * coupon covering only A, gives 60.
     */
    public double getdiscountProductSum(Coupon coupon) {
        ArrayList<String> mproductIds = new ArrayList<String>();
        for (ShoppingCartItem mItems : shoppingCartItems) {
            mproductIds.add(mItems.getProduct().id);
        }

        double temp = 0;
        for (int i = 0; i < mproductIds.size(); i++) {
            if (coupon.getUseForProductIds().contains(mproductIds.get(i))) {
                temp = temp + shoppingCartItems.get(i).getProduct().getPrice() * shoppingCartItems.get(i).getCount();
            }
        }
        return temp;
    }

    public boolean isOrderListNeedShowMore() {
        return orderListNeedShowMore;
    }

    public boolean isProlongReceive() {
        return prolongReceive;
    }

    public boolean isSupportCheckService() {
        return supportCheckService;
    }

    /**
     * A null coupon, or one with an empty id, counts as no coupon, so paySum starts from the full
     * productSum. The coupon is still stored at the end, which replaces any earlier choice.
     */
    public void resetCoupon(Coupon coupon) {
        if (coupon != null && !TextUtils.isEmpty(coupon.getId())) {
        	double discountProductSum = 0d;
            // A coupon limited to certain products discounts the subtotal of the matching items,
            // capped at its denomination; one without a product list discounts its full
            // denomination.
            if(coupon.getUseForProductIds() != null && !coupon.getUseForProductIds().isEmpty()) {
            	discountProductSum = getdiscountProductSum(coupon);
                if (discountProductSum > coupon.denomination) {
                    discountProductSum = coupon.denomination;
                }
            }else {
                discountProductSum = coupon.denomination;
            }
            double temp;
            // Example: productSum 100, matching subtotal 60 and denomination 50 give a discount of
            // 50 and 50 here. A discount larger than productSum is clamped to 0 instead of going
            // negative.
            temp = productSum - discountProductSum;
            paySum = temp < 0 ? 0 : temp;
        } else {
            paySum = productSum;
        }
        // Freight is added after the discount, so the coupon does not reduce shipping; with
        // freight 10 the example above gives 60.
        paySum += freight;    //加上邮费
        // Keeps paySum at least equal to freight, so a fully discounted order pays exactly the
        // freight.
        if (paySum <= freight) {
            paySum = freight;
        }
        this.coupon = coupon;
    }

    public void setAddress(YMCtoCAddress mAddress) {
        this.address = mAddress;
    }

    public void setAvailableCoupons(ArrayList<Coupon> availableCoupons) {
        this.availableCoupons = availableCoupons;
    }

    public void setBargainProducts(ArrayList<BaseProduct> bargainProducts) {
        this.bargainProducts = bargainProducts;
    }

    public void setBuyer(BaseUser buyer) {
        this.buyer = buyer;
    }

    public void setBuyerMessage(BuyerMessage buyerMessage) {
        this.buyerMessage = buyerMessage;
    }

    public void setCanConfirmReceiveGoods(boolean canConfirmReceiveGoods) {
        this.canConfirmReceiveGoods = canConfirmReceiveGoods;
    }

    public void setCanModifyCourier(boolean canModifyCourier) {
        this.canModifyCourier = canModifyCourier;
    }

    public void setCancelledAt(Long cancelledAt) {
        this.cancelledAt = cancelledAt;
    }

    public void setCancelledByBuyer(boolean cancelledByBuyer) {
        this.cancelledByBuyer = cancelledByBuyer;
    }

    public void setCheckService(CheckService checkService) {
        this.checkService = checkService;
    }

    public void setCountdownInfo(String countdownInfo) {
        this.countdownInfo = countdownInfo;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }

    public void setDirectType(OrderDirectType directType) {
        this.directType = directType;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }

    public void setFreightMsg(String freightMsg) {
        this.freightMsg = freightMsg;
    }

    public void setGoodsTotal(int goodsTotal) {
        this.goodsTotal = goodsTotal;
    }

    public void setLogistic(LogisticInformation logistic) {
        this.logistic = logistic;
    }

    public void setMessage(SellerMessage message) {
        this.message = message;
    }

    public void setOrderListNeedShowMore(boolean orderListNeedShowMore) {
        this.orderListNeedShowMore = orderListNeedShowMore;
    }

    public void setOrderNotice(String orderNotice) {
        this.orderNotice = orderNotice;
    }

    public void setOrderRedNotice(String orderRedNotice) {
        this.orderRedNotice = orderRedNotice;
    }

    public void setOrderSumOri(double orderSumOri) {
        this.orderSumOri = orderSumOri;
    }

    public void setPaidAt(Long paidAt) {
        this.paidAt = paidAt;
    }

    public void setPaySum(Double mPaySum) {
        this.paySum = mPaySum;
    }

    public void setProductSum(Double productSum) {
        this.productSum = productSum;
    }

    public void setProlongReceive(boolean prolongReceive) {
        this.prolongReceive = prolongReceive;
    }

    public void setProlongReceiveContent(String prolongReceiveContent) {
        this.prolongReceiveContent = prolongReceiveContent;
    }

    public void setProlongReceiveGoods(int prolongReceiveGoods) {
        this.prolongReceiveGoods = prolongReceiveGoods;
    }

    public void setRateState(int rateState) {
        this.rateState = rateState;
    }

    public void setReceiveGoodsType(int receiveGoodsType) {
        this.receiveGoodsType = receiveGoodsType;
    }

    public void setReceivedAt(Long receivedAt) {
        this.receivedAt = receivedAt;
    }

    public void setSeller(BaseUser seller) {
        this.seller = seller;
    }

    public void setSentAt(Long sentAt) {
        this.sentAt = sentAt;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setShoppingCartItems(ArrayList<ShoppingCartItem> shoppingCartItems) {
        this.shoppingCartItems = shoppingCartItems;
    }

    public void setSupportCheckService(boolean supportCheckService) {
        this.supportCheckService = supportCheckService;
    }

    public void setState(OrderState mState) {
        this.state = mState;
    }

    public void setStateDescription(String stateDescription) {
        this.stateDescription = stateDescription;
    }

    public void setStateDescriptionExtras(String mStateDescriptionExtras) {
        this.stateDescriptionExtras = mStateDescriptionExtras;
    }

    public void setSum(Double sum) {
        this.sum = sum;
    }

    public void setTimeLeftToPay(Long timeLeftToPay) {
        this.timeLeftToPay = timeLeftToPay;
    }
}
