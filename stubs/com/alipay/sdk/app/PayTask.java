package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the Alipay app payment SDK: no payment service can be reached here, so a payment
 * ends unpaid (resultStatus 4000, "order payment failed"). Only a test may let one payment through
 * ({@link #payNextForTest()}): that payment answers success (9000) and is recorded by its trade
 * number (out_trade_no), as the provider's notice to the merchant's server would tell it; the
 * backend stand-in, in this same JVM, reads that record ({@link #paidOrderInfo(String)}).
 */
public class PayTask {
    private static final AtomicBoolean PAY_NEXT = new AtomicBoolean();
    private static final Map<String, String> PAID = new ConcurrentHashMap<String, String>();

    /**
     * The activity is ignored here; the SDK uses it to open its payment pages.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: the next payment (one) is paid. Nothing in the app calls this. */
    public static void payNextForTest() {
        PAY_NEXT.set(true);
    }

    /** The order string of the payment of this trade number that was paid, or null. */
    public static String paidOrderInfo(String tradeNo) {
        return tradeNo == null ? null : PAID.get(tradeNo);
    }

    /** Blocks until the payment ends; answers "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String tradeNo = field(orderInfo, "out_trade_no");
        if (tradeNo != null && PAY_NEXT.getAndSet(false)) {
            PAID.put(tradeNo, orderInfo);
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={4000};memo={payment service not available};result={}";
    }

    /** The value of key="value" in an order string of &-joined pairs. */
    private static String field(String orderInfo, String key) {
        if (orderInfo == null) {
            return null;
        }
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith(key + "=\"") && pair.endsWith("\"")) {
                return pair.substring(key.length() + 2, pair.length() - 1);
            }
        }
        return null;
    }
}
