/*
 * Adds to BaseUser the fields that only the logged-in user has, most of them read as public
 * fields. setSyncContacts lets a screen record the contacts sync choice in place.
 */
package com.bravero.ymctoc.net.model;

import java.util.ArrayList;

/**
 * The logged-in user: the user summary plus the account (balance, withdraw accounts, money waiting
 * for settlement), the bound platforms and the counts of the "my" screen.
 */
public class User extends BaseUser {
    private static final long serialVersionUID = 1L;

    /**
     * account is the balance and waitSettle the money still waiting for settlement, both kept as
     * doubles.
     */
    public double account;
    public double waitSettle;
    public WithdrawAccount alipayAccount;
    /**
     * Bank cards are a list, while alipayAccount is a single account.
     */
    public ArrayList<WithdrawAccount> bankAccount;
    public LoginPlatform loginPlatform;
    public boolean isBindQq;
    public boolean isBindSina;
    public boolean isBindWeixin;
    public boolean isSyncContacts;
    public boolean nickNameModifyFlag;
    public int favCount;
    public int couponNum;
    public PayInstallmentInfo installmentInfo;

    public double getWaitSettle() {
        return waitSettle;
    }

    public void setSyncContacts(boolean isSyncContacts) {
        this.isSyncContacts = isSyncContacts;
    }

    public boolean isNickNameModifyFlag() {
        return nickNameModifyFlag;
    }

    public int getFavCount() {
        return favCount;
    }

    public int getCouponNum() {
        return couponNum;
    }

    public PayInstallmentInfo getInstallmentInfo() {
        return installmentInfo;
    }

    public enum LoginPlatform {
        NONE, SINA, QQ, WEIXIN
    }
}
