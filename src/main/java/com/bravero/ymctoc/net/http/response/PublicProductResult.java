/*
 * Plain holder of the published Product and three display hints. isShowAuthDialog and
 * getPromptImage return their fields unchanged, while product and waitCheckRemain are read
 * directly. showAuthDialog is false until set.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.Product;

/**
 * The product as published. showAuthDialog and promptImage ask the product screen to invite the
 * seller to verify; waitCheckRemain is the notice shown when the product waits for a check.
 */
public class PublicProductResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public Product product;
    public boolean showAuthDialog;
    public BaseImage promptImage;
    public String waitCheckRemain;

    public boolean isShowAuthDialog() {
        return showAuthDialog;
    }

    public BaseImage getPromptImage() {
        return promptImage;
    }
}
