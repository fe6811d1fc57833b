/*
 * Response bean for a product detail screen: the product, its comments and comment count, more
 * products to explore, ad positions and optional group-buy detail. Fields are a mix of public and
 * private, each with a plain getter and setter, and nothing is validated or derived.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductDetailGroupon;
import com.bravero.ymctoc.net.model.YMComment;

import java.util.ArrayList;

/**
 * 自营商品详情
 */
public class DetailProductResult extends BaseResponse {
    /**
     * Constant key for this result; getTag returns the same value statically, so callers can use
     * it without an instance.
     */
    public static final String TAG = "DETAIL_PRODUCT_RESULT";

    public static String getTag() {
        return TAG;
    }

    private static final long serialVersionUID = -5159031334252388237L;
    /**
     * Held separately from comments, so it can differ from the list's size when the list is
     * partial or null.
     */
    public int commentCount;
    public Product product;
    public ArrayList<YMComment> comments;
    public ArrayList<BaseProduct> findMoreProduct;
    /**
     * General ad slot, distinct from csAdPostion, the customer-service one; each has its own
     * setter.
     */
    private AdPosition adPosition;
    private ProductDetailGroupon productDetailGroupon; // 有可能为null

    /**
     * 客服广告位
     */
    private AdPosition csAdPostion;

    public AdPosition getAdPosition() {
        return adPosition;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public ArrayList<YMComment> getComments() {
        return comments;
    }

    public AdPosition getCsAdPostion() {
        return csAdPostion;
    }

    public ArrayList<BaseProduct> getFindMoreProduct() {
        return findMoreProduct;
    }

    public Product getProduct() {
        return product;
    }

    public ProductDetailGroupon getProductDetailGroupon() {
        return productDetailGroupon;
    }

    public void setAdPosition(AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setComments(ArrayList<YMComment> comments) {
        this.comments = comments;
    }

    public void setCsAdPostion(AdPosition csAdPostion) {
        this.csAdPostion = csAdPostion;
    }

    public void setFindMoreProduct(ArrayList<BaseProduct> findMoreProduct) {
        this.findMoreProduct = findMoreProduct;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setProductDetailGroupon(ProductDetailGroupon productDetailGroupon) {
        this.productDetailGroupon = productDetailGroupon;
    }
}
