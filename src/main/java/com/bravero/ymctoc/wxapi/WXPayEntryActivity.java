package com.bravero.ymctoc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravero.ymctoc.YmApp;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's entry into the app for payments: WeChat starts it with the outcome of a payment, which
 * it broadcasts to the pay screen (OrderPayActivity's "com.bravero.ym.broadcast_wechat_pay",
 * extra errorcode: 0 paid, -2 cancelled, else failed). Has no layout; closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String ACTION_WECHAT_PAY = "com.bravero.ym.broadcast_wechat_pay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YmApp.getWXAPI().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        YmApp.getWXAPI().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent outcome = new Intent(ACTION_WECHAT_PAY);
        outcome.setPackage(getPackageName());
        outcome.putExtra("errorcode", resp.errCode);
        sendBroadcast(outcome);
    }
}
