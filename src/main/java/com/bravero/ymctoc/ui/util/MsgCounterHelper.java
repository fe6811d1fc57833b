package com.bravero.ymctoc.ui.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.command.CommandInterface;
import com.bravero.ymctoc.net.http.response.PollingMessage;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Polls the server for new messages: the unread counts of a logged-in user, and, while a groupon
 * page is in front, other people's groupons of the open product. Each answer goes out as the
 * message-count broadcast ("msg_count" = UnReadMsgCount, "common_obj" = OtherGroupon). Polling
 * starts with the first getInstance() and runs for the life of the process.
 */
public class MsgCounterHelper {

    private static final long POLL_INTERVAL = 30 * 1000;

    private static MsgCounterHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isGrouponPage = false;
    private String productId = "";
    private boolean requesting = false;

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    private MsgCounterHelper() {
    }

    public static synchronized MsgCounterHelper getInstance() {
        if (instance == null) {
            instance = new MsgCounterHelper();
            instance.scheduleNext();
        }
        return instance;
    }

    /**
     * The unread total as badge text: "" for none, "99+" above 99.
     */
    public static String getStrUnReadCount(UnReadMsgCount unReadMsgCount) {
        if (unReadMsgCount == null || !LoginUserManager.getInstance().isLogin()) {
            return "";
        }
        int count = unReadMsgCount.totalCount();
        if (count <= 0) {
            return "";
        }
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * Whether a groupon page is in front; entering one polls at once.
     */
    public void setIsGrouponPage(boolean isGrouponPage) {
        boolean entered = isGrouponPage && !this.isGrouponPage;
        this.isGrouponPage = isGrouponPage;
        if (entered) {
            handler.removeCallbacks(pollRunnable);
            handler.post(pollRunnable);
        }
    }

    /**
     * The product open in front ("" when none).
     */
    public void setProductId(String productId) {
        this.productId = productId == null ? "" : productId;
    }

    private void scheduleNext() {
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, POLL_INTERVAL);
    }

    private void poll() {
        boolean login = LoginUserManager.getInstance().isLogin();
        if (requesting || (!login && !isGrouponPage)) {
            scheduleNext();
            return;
        }
        requesting = true;
        BaseRequestParams params = new BaseRequestParams(CommandInterface.POLLING_MSG);
        params.put("is_groupon_page", isGrouponPage ? 1 : 0);
        params.put("product_id", productId);
        HttpApiBase.post(HttpApiBase.getBaseUrl(), params, new ResponseCallbackImpl<PollingMessage>(PollingMessage.class) {
            @Override
            public void onSuccess(PollingMessage result) {
                if (result != null && result.isSucceeded()) {
                    sendMessageBroadcast(result);
                }
            }

            @Override
            public void onFinish() {
                requesting = false;
                scheduleNext();
            }

            @Override
            public Object getContextOrFragment() {
                return null;
            }

            @Override
            public boolean isShowErrorToast() {
                return false;
            }
        });
    }

    private void sendMessageBroadcast(PollingMessage result) {
        Intent intent = new Intent(SysConstant.INTENT_FILTER_FOR_MESSAGECOUNT_NAME);
        if (result.getNewMsgCount() != null) {
            intent.putExtra(SysConstant.INTENT_KEY_FOR_MESSAGECOUNT_NAME, result.getNewMsgCount());
        }
        if (isGrouponPage && result.getOtherGroupon() != null) {
            intent.putExtra(SysConstant.Constants.EXTRA_COMMON_OBJ, result.getOtherGroupon());
        }
        LocalBroadcastManager.getInstance(YmApp.getInstance()).sendBroadcast(intent);
    }
}
