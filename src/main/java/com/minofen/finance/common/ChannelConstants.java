/*
 * Chooses the web page URL to open for a finance entry from two inputs: the environment in
 * FinanceInitor.CURRENT_ENV and the intent's business extra. The prd, uat and test values each
 * have their own URL set, and any other value falls back to the production set. Inside each set
 * the switch subject is the fixed literal channel_mshua, so the channel_mshua case decides the
 * result. There, business picks a page, with the portal root as the default.
 */
package com.minofen.finance.common;

import android.content.Intent;

public final class ChannelConstants {
    /**
     * Values of the intent's business extra that pick a page in a.
     */
    public static final String MSHUA_BILL = "mshua_bill";
    public static final String MSHUA_REPAY = "mshua_repay";
    public static final String MSHUA_RESET_PAY_PWD = "mshua_reset_pay_pwd";
    public static final String MSHUA_CREDIT = "mshua_credit";
    public static final String MSHUA_PAY = "mshua_pay";
    public static final String MSHUA_USER_CENTER = "mshua_user_center";

    /**
     * ChannelEnterModel.getUrl calls this. A null intent, a missing extra or an unknown value all
     * lead to the channel's default URL, because equals on a constant is false for both null and
     * an empty string.
     */
    static String a(Intent intent) {
        // Stays empty for a null intent; getStringExtra may still return null when the extra is
        // absent.
        String business = "";
        if (intent != null) {
            business = intent.getStringExtra("business");
        }
        // CURRENT_ENV must be non-null, since equals is called on it; matching is exact and
        // case-sensitive, so PRD goes to the fallback branch.
        if (FinanceInitor.CURRENT_ENV.equals("prd")) {//生产环境
            switch ("channel_mshua") {
                case "channel_mshuan":
                    return "https://app.example/sh/balance-transfer/#!/";
                case "channel_mshua":
                    // Checked in order and the first match returns; for example business
                    // mshua_bill returns the bill list page of the chosen set.
                    if (ChannelConstants.MSHUA_CREDIT.equals(business)) {
                        return "https://portal.example/fcp/fcp-sdk/msglogin?msh=credit";
                    } else if (ChannelConstants.MSHUA_PAY.equals(business)) {
                        return "https://portal.example/fcp/fcp-sdk/";
                    } else if (ChannelConstants.MSHUA_BILL.equals(business)) {
                        return "https://portal.example/fcp/fcp-sdk/billlist";
                    } else if (ChannelConstants.MSHUA_REPAY.equals(business)) {
                        return "https://portal.example/fcp/fcp-sdk/quickrefund";
                    } else if (ChannelConstants.MSHUA_RESET_PAY_PWD.equals(business)) {
                        return "https://portal.example/fcp/fcp-sdk/resetpaypassword";
                    } else if (ChannelConstants.MSHUA_USER_CENTER.equals(business)) {
                        return "https://portal.example/fcp/fcp-sdk/refundindex";
                    }
                    // Reached for any other business value, including null and empty; mshua_pay
                    // also maps to this same root.
                    return "https://portal.example/fcp/fcp-sdk/";
                case "channel_ahdx":
                    return "https://mall.example/3c/xygj/?merchantCode=MERCHANT_CODE";
            }
        } else if (FinanceInitor.CURRENT_ENV.equals("uat")) {//uat环境
            switch ("channel_mshua") {
                case "channel_mshuan":
                    return "https://portal-uat.example/fcp/balance-transfer/#!/";
                case "channel_mshua":
                    if (ChannelConstants.MSHUA_CREDIT.equals(business)) {
                        return "https://portal-uat.example/fcp/fcp-sdk/msglogin?msh=credit";
                    } else if (ChannelConstants.MSHUA_PAY.equals(business)) {
                        return "https://portal-uat.example/fcp/fcp-sdk/";
                    } else if (ChannelConstants.MSHUA_BILL.equals(business)) {
                        return "https://portal-uat.example/fcp/fcp-sdk/billlist";
                    } else if (ChannelConstants.MSHUA_REPAY.equals(business)) {
                        return "https://portal-uat.example/fcp/fcp-sdk/quickrefund";
                    } else if (ChannelConstants.MSHUA_RESET_PAY_PWD.equals(business)) {
                        return "https://portal-uat.example/fcp/fcp-sdk/resetpaypassword";
                    } else if (ChannelConstants.MSHUA_USER_CENTER.equals(business)) {
                        return "https://portal-uat.example/fcp/fcp-sdk/refundindex";
                    }
                    return "https://portal-uat.example/fcp/fcp-sdk/";
                case "channel_ahdx":
                    return "https://mall-uat.example/3c/xygj/?merchantCode=MERCHANT_CODE";
            }
        } else if (FinanceInitor.CURRENT_ENV.equals("test")) {//test环境
            switch ("channel_mshua") {
                case "channel_mshuan":
                    return "https://portal-test.example/fcp/balance-transfer/#!/";
                case "channel_mshua":
                    if (ChannelConstants.MSHUA_CREDIT.equals(business)) {
                        return "https://portal-uat.example/fcp/fcp-sdk/msglogin?msh=credit";
                    } else if (ChannelConstants.MSHUA_PAY.equals(business)) {
                        return "https://portal-uat.example/fcp/fcp-sdk/";
                    } else if (ChannelConstants.MSHUA_BILL.equals(business)) {
                        return "https://portal-uat.example/fcp/fcp-sdk/billlist";
                    } else if (ChannelConstants.MSHUA_REPAY.equals(business)) {
                        return "https://portal-uat.example/fcp/fcp-sdk/quickrefund";
                    } else if (ChannelConstants.MSHUA_RESET_PAY_PWD.equals(business)) {
                        return "https://portal-uat.example/fcp/fcp-sdk/resetpaypassword";
                    } else if (ChannelConstants.MSHUA_USER_CENTER.equals(business)) {
                        return "https://portal-uat.example/fcp/fcp-sdk/refundindex";
                    }
                    return "https://portal-uat.example/fcp/fcp-sdk/";
                case "channel_ahdx":
                    return "https://mall-test.example/3c/xygj/?merchantCode=MERCHANT_CODE";
            }
        } else {// other environments use the production URLs
            switch ("channel_mshua") {
                case "channel_mshuan":
                    return "https://app.example/sh/balance-transfer/#!/";
                case "channel_mshua":
                    if (ChannelConstants.MSHUA_CREDIT.equals(business)) {
                        return "https://portal.example/fcp/fcp-sdk/msglogin?msh=credit";
                    } else if (ChannelConstants.MSHUA_PAY.equals(business)) {
                        return "https://portal.example/fcp/fcp-sdk/";
                    } else if (ChannelConstants.MSHUA_BILL.equals(business)) {
                        return "https://portal.example/fcp/fcp-sdk/billlist";
                    } else if (ChannelConstants.MSHUA_REPAY.equals(business)) {
                        return "https://portal.example/fcp/fcp-sdk/quickrefund";
                    } else if (ChannelConstants.MSHUA_RESET_PAY_PWD.equals(business)) {
                        return "https://portal.example/fcp/fcp-sdk/resetpaypassword";
                    } else if (ChannelConstants.MSHUA_USER_CENTER.equals(business)) {
                        return "https://portal.example/fcp/fcp-sdk/refundindex";
                    }
                    return "https://portal.example/fcp/fcp-sdk/";
                case "channel_ahdx":
                    return "https://mall.example/3c/xygj/?merchantCode=MERCHANT_CODE";
            }
        }
        // Reached only when no case matches the switch subject.
        return "";
    }

}
