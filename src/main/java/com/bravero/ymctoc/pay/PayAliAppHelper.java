/*
 * Runs an Alipay payment in steps: the caller sets the PayResult, then calls pay, and later hears
 * the outcome. pay hands the order string to PayTask on the shared thread pool and posts the raw
 * answer back through a main-looper Handler. toResult maps the answer's resultStatus field to one
 * of the listener's codes.
 */
package com.bravero.ymctoc.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.bravero.ymctoc.net.http.response.PayResult;
import com.bravero.ymctoc.thread.WorkingThreadPool;

/**
 * Pays an order with the Alipay app. The signed order string comes from the server's pay_order
 * answer (PayResult.strOrderInfo); the payment runs off the main thread and the listener hears the
 * outcome on the main thread.
 */
public class PayAliAppHelper {
    private static final String STATUS_SUCCESS = "9000";
    private static final String STATUS_CANCEL = "6001";

    private final Activity activity;
    private PayResult payResult;

    public PayAliAppHelper(Activity activity) {
        this.activity = activity;
    }

    public void setPayResult(PayResult payResult) {
        this.payResult = payResult;
    }

    /**
     * Without an order string the listener hears RESULT_FAIL at once.
     */
    public void pay(final PayResultListener listener) {
        // A missing PayResult and an empty order string are handled the same way.
        final String orderInfo = payResult == null ? null : payResult.getStrOrderInfo();
        if (TextUtils.isEmpty(orderInfo)) {
            if (listener != null) {
                listener.onPayResult(PayResultListener.RESULT_FAIL, null);
            }
            return;
        }
        // Made on the calling thread but bound to the main looper, so the listener runs on the
        // main thread whichever thread called pay.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        WorkingThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the payment ends, which is why it runs on a pool
                // thread.
                final String answer = new PayTask(activity).pay(orderInfo, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPayResult(toResult(answer), answer);
                        }
                    }
                });
            }
        });
    }

    /**
     * The answer reads like "resultStatus={9000};memo={...};result={...}".
     */
    static int toResult(String answer) {
        // A null answer, an answer without the field and any status other than the two known codes
        // all give RESULT_FAIL.
        String status = readField(answer, "resultStatus");
        if (STATUS_SUCCESS.equals(status)) {
            return PayResultListener.RESULT_SUCCESS;
        } else if (STATUS_CANCEL.equals(status)) {
            return PayResultListener.RESULT_CANCEL;
        }
        return PayResultListener.RESULT_FAIL;
    }

    private static String readField(String answer, String name) {
        if (answer == null) {
            return null;
        }
        for (String part : answer.split(";")) {
            // A field counts only when a whole part starts with name={ and ends with }; for the
            // part resultStatus={x}, this returns x.
            String prefix = name + "={";
            if (part.startsWith(prefix) && part.endsWith("}")) {
                return part.substring(prefix.length(), part.length() - 1);
            }
        }
        return null;
    }
}
