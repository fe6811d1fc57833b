/*
 * Receives WeChat's answers through the Tencent SDK. Both entry points pass the intent to YmApp's
 * IWXAPI, which calls onResp on this object, and then finish the activity. onResp sends sign-in
 * answers to ThirdpartyLoginActivity. For anything else it shows a toast chosen by errCode and
 * sends a local broadcast.
 */
package com.bravero.ymctoc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.ui.activity.ShareActivity;
import com.bravero.ymctoc.ui.activity.ThirdpartyLoginActivity;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's entry into the app: WeChat starts it with its answer to a sign-in or a share. A
 * sign-in's answer goes on to the waiting ThirdpartyLoginActivity; a share's is shown, and the
 * share screen is told to close (ShareActivity.WXSHARE). Has no layout; closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK reads the response from the intent and calls onReq or onResp on this object
        // before finish runs.
        YmApp.getWXAPI().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the intent that was just delivered.
        setIntent(intent);
        YmApp.getWXAPI().handleIntent(intent, this);
        finish();
    }

    /**
     * Requests started from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Sign-in answers are checked first so they never cause the share toast or the WXSHARE
        // broadcast.
        if (resp instanceof SendAuth.Resp) {
            ThirdpartyLoginActivity.weixinAnswered(this, (SendAuth.Resp) resp);
            return;
        }
        int text;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            text = R.string.Weixin_share_success;
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            text = R.string.Weixin_share_cancel;
        } else {
            text = R.string.Weixin_share_fail;
        }
        // The toast uses the application context because the activity finishes straight away.
        YmToastUtils.showToast(getApplicationContext(), text);
        // The broadcast is local, so it reaches only receivers in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ShareActivity.WXSHARE));
    }
}
