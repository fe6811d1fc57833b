/*
 * Holds one private message between two users. It can carry text, an order, a product, a refund, a
 * system message, an audio clip, a picture or a robot message, plus display flags for the time and
 * unread marks. Besides the data fields, it tracks a local send state for picture messages, which
 * is not serialized. The setter sets that state, and isSending and isSendingFail read it.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class CTOCMessage extends BaseObject {
    private static final long serialVersionUID = -4287620286678649571L;

    /**
     * The only private data field besides state, so it can be reached only through getRobotMsg and
     * setRobotMsg.
     */
    private RobotMsg robotMsg;

    /**
     * Kept next to order; the two are stored separately and nothing here keeps them in step.
     */
    @Deprecated
    public String orderId;
    public Order order;
    @Deprecated
    public String productId;
    /**
     * Declared as Product, but getProduct hands it out as BaseProduct, while setProduct accepts
     * only a Product.
     */
    public Product product;
    /**
     * Both are typed BaseUser, but setSender and setReceiver accept only User; direct field writes
     * can still store any BaseUser.
     */
    public BaseUser sender, receiver;
    public String content, blueContent;
    public long sentAt;
    public BaseRefund refund;
    public SysPrivateMsg sysPrivateMsg;
    public AudioToken privateMsgAudio;
    public BaseImage privateMsgPic;
    public boolean isShowTime;
    public boolean isUnread;// true: 未读
    /**
     * Starts as PRIVATE_PIC_SUCCESS for a new instance; being transient, it is left out of the
     * serialized form.
     */
    private transient PrivatePicState state = PrivatePicState.PRIVATE_PIC_SUCCESS;

    public CTOCMessage() {
    }

    public String getBlueContent() {
        return blueContent;
    }

    public String getContent() {
        return content;
    }

    public Order getOrder() {
        return order;
    }

    public String getOrderId() {
        return orderId;
    }

    public AudioToken getPrivateMsgAudio() {
        return privateMsgAudio;
    }

    public BaseImage getPrivateMsgPic() {
        return privateMsgPic;
    }

    /**
     * Read and written under the name PrivatePicState, though the field itself is called state.
     */
    public PrivatePicState getPrivatePicState() {
        return state;
    }

    public BaseProduct getProduct() {
        return product;
    }

    public String getProductId() {
        return productId;
    }

    public BaseUser getReceiver() {
        return receiver;
    }

    public BaseRefund getRefund() {
        return refund;
    }

    public RobotMsg getRobotMsg() {
        return robotMsg;
    }

    public BaseUser getSender() {
        return sender;
    }

    public long getSentAt() {
        return sentAt;
    }

    public SysPrivateMsg getSysPrivateMsg() {
        return sysPrivateMsg;
    }

    /**
     * True only in the SENDING state. If both this and isSendingFail are false, the state is
     * SUCCESS or null.
     */
    public boolean isSending() {
        return state == PrivatePicState.PRIVATE_PIC_SENDING;
    }

    /**
     * True only in the FAIL state; a null state also reads as not failed here.
     */
    public boolean isSendingFail() {
        return state == PrivatePicState.PRIVATE_PIC_FAIL;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public boolean isUnread() {
        return isUnread;
    }

    public void setBlueContent(String blueContent) {
        this.blueContent = blueContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrivateMsgAudio(AudioToken privateMsgAudio) {
        this.privateMsgAudio = privateMsgAudio;
    }

    public void setPrivateMsgPic(BaseImage privateMsgPic) {
        this.privateMsgPic = privateMsgPic;
    }

    public void setPrivatePicState(PrivatePicState state) {
        this.state = state;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setReceiver(User receiver) {
        this.receiver = receiver;
    }

    public void setRefund(BaseRefund refund) {
        this.refund = refund;
    }

    public void setRobotMsg(RobotMsg robotMsg) {
        this.robotMsg = robotMsg;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
    }

    public void setShowTime(boolean isShowTime) {
        this.isShowTime = isShowTime;
    }

    public void setSysPrivateMsg(SysPrivateMsg sysPrivateMsg) {
        this.sysPrivateMsg = sysPrivateMsg;
    }

    public void setUnread(boolean isUnread) {
        this.isUnread = isUnread;
    }

    /**
     * Used only by the transient state field, set through setPrivatePicState.
     */
    public static enum PrivatePicState {
        // 发送中，发送成功，发送失败
        PRIVATE_PIC_SENDING, PRIVATE_PIC_SUCCESS, PRIVATE_PIC_FAIL;
    }
}
