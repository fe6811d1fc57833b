/*
 * Plain data holder for one system notification: an avatar image, its text, and optional links to
 * an order, a product, an image or a URL. Every field is public and has a matching getter and
 * setter that assign or return the reference without checks, so any field may be null.
 */
package com.bravero.ymctoc.net.model;

public class SystemNotification {

    public BaseImage avatar;
    public String text;
    public Order order;
    public BaseProduct linkProduct;

    public LinkImage linkImage;

    public String url;

    public BaseImage getAvatar() {
        return avatar;
    }


    public LinkImage getLinkImage() {
        return linkImage;
    }

    public BaseProduct getLinkProduct() {
        return linkProduct;
    }

    public Order getOrder() {
        return order;
    }

    public String getText() {
        return text;
    }
    public String getUrl() {
        return url;
    }

    public void setAvatar(BaseImage avatar) {
        this.avatar = avatar;
    }

    public void setLinkImage(LinkImage linkImage) {
        this.linkImage = linkImage;
    }

    public void setLinkProduct(BaseProduct linkProduct) {
        this.linkProduct = linkProduct;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String text) {
        this.url = text;
    }
}
