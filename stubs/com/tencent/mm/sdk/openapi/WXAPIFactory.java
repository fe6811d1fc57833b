package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat open SDK: makes the handle to WeChat. The WeChat of this device is a
 * plain stand-in: a sign-in is answered with a new code and the user's open id for the app id
 * (made here from the app id and {@link #account}); a shared message is kept in {@link #shares}
 * and answered as sent; a payment is never made: it is answered as failed. The answer reaches
 * the app as WeChat's does: WeChat starts the app's entry screen with it (an activity the app
 * declares as its package + ".wxapi.WXEntryActivity", or ".wxapi.WXPayEntryActivity" for a
 * payment), which hands its intent to {@link IWXAPI#handleIntent}.
 */
public class WXAPIFactory {

    /** Whether WeChat is on this device (a setting of the stand-in). */
    public static volatile boolean installed = true;

    /**
     * The WeChat account signed in on this device (a setting of the stand-in): it makes the open
     * id. Null: the user turns the sign-in down (the answer is a cancel).
     */
    public static volatile String account = "device";

    /** The messages shared so far, newest last. */
    public static final List<SendMessageToWX.Req> shares = new ArrayList<SendMessageToWX.Req>();

    private static final String EXTRA_COMMAND = "wx_command";
    private static final String EXTRA_ERR_CODE = "wx_errcode";
    private static final String EXTRA_ERR_STR = "wx_errstr";
    private static final String EXTRA_TRANSACTION = "wx_transaction";
    private static final String EXTRA_OPEN_ID = "wx_openid";
    private static final String EXTRA_CODE = "wx_code";
    private static final String EXTRA_STATE = "wx_state";
    private static final String EXTRA_PREPAY_ID = "wx_prepayid";
    private static final String AUTH = "auth";
    private static final String MESSAGE = "message";
    private static final String PAY = "pay";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, whereas in the WeChat SDK true makes it check the signature
     * of the installed WeChat app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        Context app = context.getApplicationContext();
        return new WeChat(app != null ? app : context, appId);
    }

    private static class WeChat implements IWXAPI {

        private final Context context;
        private String appId;

        WeChat(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (!installed) {
                return false;
            }
            if (appId != null) {
                this.appId = appId;
            }
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // No further check is made on the request, whereas the WeChat SDK first runs the
            // request's own argument check and returns false when it fails.
            if (!installed || req == null) {
                return false;
            }
            Intent answer;
            String entry = ".wxapi.WXEntryActivity";
            if (req instanceof SendAuth.Req) {
                answer = answer(AUTH, account == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK,
                        null, req.transaction);
                if (account != null) {
                    answer.putExtra(EXTRA_OPEN_ID, openId(appId, account));
                    // The code is 32 random hex characters that WeChat's servers never issued.
                    answer.putExtra(EXTRA_CODE, random(16));
                }
                answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof SendMessageToWX.Req) {
                synchronized (shares) {
                    shares.add((SendMessageToWX.Req) req);
                }
                answer = answer(MESSAGE, BaseResp.ErrCode.ERR_OK, null, req.transaction);
            } else if (req instanceof PayReq) {
                // No payment service can be reached here: nothing is paid.
                answer = answer(PAY, BaseResp.ErrCode.ERR_COMM, "payment service not available", req.transaction);
                answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                entry = ".wxapi.WXPayEntryActivity";
            } else {
                return false;
            }
            // The answer is sent straight to the app's own entry activity, whereas the WeChat SDK
            // opens WeChat, which starts that activity later.
            answer.setClassName(context.getPackageName(), context.getPackageName() + entry);
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(answer);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND)) {
                return false;
            }
            String command = intent.getStringExtra(EXTRA_COMMAND);
            BaseResp resp;
            if (AUTH.equals(command)) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else if (PAY.equals(command)) {
                PayResp pay = new PayResp();
                pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                resp = pay;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
            handler.onResp(resp);
            return true;
        }
    }

    private static Intent answer(String command, int errCode, String errStr, String transaction) {
        return new Intent().putExtra(EXTRA_COMMAND, command).putExtra(EXTRA_ERR_CODE, errCode)
                .putExtra(EXTRA_ERR_STR, errStr).putExtra(EXTRA_TRANSACTION, transaction);
    }

    /** The user's id for the app: the same for the same app id and account. */
    private static String openId(String appId, String account) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((appId + "/" + account).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String random(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return hex.toString();
    }
}
