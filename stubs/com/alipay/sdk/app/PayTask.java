package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay app payment SDK: no payment service can be reached here, so every
 * payment ends unpaid (resultStatus 4000, "order payment failed").
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks until the payment ends; answers "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};memo={payment service not available};result={}";
    }
}
