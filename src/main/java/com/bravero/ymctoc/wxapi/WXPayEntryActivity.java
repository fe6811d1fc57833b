package com.bravero.ymctoc.wxapi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat's entry into the app for payments: WeChat starts it with the outcome of a payment, which
 * it broadcasts to the pay screen (OrderPayActivity's "com.bravero.ym.broadcast_wechat_pay",
 * extra errorcode: 0 paid, -2 cancelled, else failed). Has no layout; closes at once, as
 * WXEntryActivity does.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    public static final String ACTION_WECHAT_PAY = "com.bravero.ym.broadcast_wechat_pay";

    @Override
    public void onResp(BaseResp resp) {
        Intent outcome = new Intent(ACTION_WECHAT_PAY);
        outcome.setPackage(getPackageName());
        outcome.putExtra("errorcode", resp.errCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(outcome);
    }
}
