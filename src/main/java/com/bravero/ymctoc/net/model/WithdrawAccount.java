/*
 * Holds one withdraw account; type decides whether the bank fields apply, and only image has a
 * getter.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * An account to withdraw to: type 1 Alipay, 2 bank card (bankName, and image the bank's logo).
 */
public class WithdrawAccount extends BaseObject {
    private static final long serialVersionUID = 1L;

    public int type;
    public String account;
    public String accountName;
    public String bankName;
    public BaseImage image;

    public BaseImage getImage() {
        return image;
    }
}
