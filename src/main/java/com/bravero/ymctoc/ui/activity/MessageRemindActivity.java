/*
 * Shows one kind of reminder (comments, notifications, trade reminders or bargain reminders) in a
 * pull-to-refresh list, chosen by the MyMessageType extra of the launching intent. The nested
 * RemindType enum binds each kind to its adapter, its unread-count field, its API call and a
 * callback that unwraps the server body into a plain List for OnGetResponseCallback. processLogic
 * resolves the kind, installs a fresh adapter and calls loadData, which pages 20 items at a time
 * through the inherited mLastId offset. A new intent of another kind, or an unread push for the
 * current kind, reloads from the first page.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.TransactionRemindApis;
import com.bravero.ymctoc.liequnet.api.YMNotificationApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.NotificationsResult;
import com.bravero.ymctoc.net.http.response.TransactionRemindsResult;
import com.bravero.ymctoc.net.model.OtherGroupon;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymctoc.ui.adapter.CommentAdapter;
import com.bravero.ymctoc.ui.adapter.MessageAdapter;
import com.bravero.ymctoc.ui.adapter.NotifyMsgAdapter;
import com.bravero.ymctoc.ui.adapter.TradeMsgAdapter;
import com.bravero.ymctoc.ui.adapter.YMBaseAdapter;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.ui.widget.TitleBarMorePopupWindow;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageRemindActivity extends BaseListActivity implements AdapterView.OnItemClickListener, NetErrorView.OnNetWorkErrorRefreshListener {
    private YmTitleBar titleBar;
    private PullToRefreshListView listView;
    private TextView emptyView;
    private NetErrorView errorView;
    private YMBaseAdapter adapter;
    private ListView refreshableView;
    /**
     * Kind requested by the intent. It is null until initTitleBar reads the extra, and
     * processLogic replaces null with MY_COMMENT.
     */
    private MessageAdapter.MyMessageType messageType;
    /**
     * Strategy derived from messageType by processLogic. It stays null until the first
     * processLogic, which is why onMessageArrived checks it.
     */
    private RemindType remindType;

    /**
     * Intent extra key that carries a serializable MyMessageType.
     */
    public static final String REMIND_TYPE = "remindType";

    /**
     * One constant per reminder kind, each keyed by the MyMessageType it serves. Kinds whose
     * responses share a result class reuse one callback implementation.
     */
    private static enum RemindType {

        /**
         * Fills a CommentAdapter. Its unread figure is the comment session count.
         */
        comment(MessageAdapter.MyMessageType.MY_COMMENT) {
            @Override
            public YMBaseAdapter getAdapter(BaseActivity ctx) {
                return new CommentAdapter(ctx);
            }

            @Override
            public int getUnReadCount(UnReadMsgCount msgCount) {

                return msgCount.getCommentSession();
            }

            @Override
            public void requestData(final BaseActivity activity, int userId, int remindId, final OnGetResponseCallback callback) {

                YMNotificationApis.getCommentList(userId, remindId, getResponseCallback(activity, callback));
            }

            @Override
            public ResponseCallbackImpl getResponseCallback(final BaseActivity activity, final OnGetResponseCallback callback) {
                // Casts the body to NotificationsResult and forwards onFinish unchanged. A
                // transport failure and an unsuccessful body both end in the caller's onFailed, so
                // the activity shows its error view either way.
                return new ResponseCallbackImpl(NotificationsResult.class) {
                    @Override
                    public Object getContextOrFragment() {
                        return activity;
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        handleNotifications((NotificationsResult) obj);
                    }

                    @Override
                    public void onFailed(Throwable e, int statusCode) {
                        callback.onFailed();
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                    // A result that is null or not succeeded is reported through onFailed.
                    void handleNotifications(NotificationsResult result) {
                        if (result != null && result.isSucceeded()) {
                            callback.onSuccess(result.getMessages());
                        } else {
                            callback.onFailed();
                        }
                    }

                };
            }
        },
        notification(MessageAdapter.MyMessageType.MY_NOTIFICATION) {
            @Override
            public YMBaseAdapter getAdapter(BaseActivity ctx) {
                return new NotifyMsgAdapter(ctx);
            }

            @Override
            public int getUnReadCount(UnReadMsgCount msgCount) {
                return msgCount.getNotiWithoutComment();
            }

            @Override
            public void requestData(final BaseActivity activity, int userId, int remindId, final OnGetResponseCallback callback) {
                YMNotificationApis.getNotificationList(userId, remindId, getResponseCallback(activity, callback));
            }

            // Notification responses use the same NotificationsResult type, so the comment
            // constant's callback handles them.
            @Override
            public ResponseCallbackImpl getResponseCallback(BaseActivity activity, OnGetResponseCallback callback) {
                return comment.getResponseCallback(activity, callback);
            }
        },

        /**
         * Trade reminders count unread items without bargains, which bargainRemind counts
         * separately.
         */
        tradeRemind(MessageAdapter.MyMessageType.MY_TRANSACTION_REMIND) {
            @Override
            public YMBaseAdapter getAdapter(BaseActivity ctx) {
                return new TradeMsgAdapter(ctx);
            }

            @Override
            public int getUnReadCount(UnReadMsgCount msgCount) {
                return msgCount.getTradeWithoutBargain();
            }

            @Override
            public void requestData(final BaseActivity activity, int userId, int remindId, final OnGetResponseCallback callback) {

                TransactionRemindApis.getTransactionRemindList(userId, remindId, getResponseCallback(activity, callback));
            }

            @Override
            public ResponseCallbackImpl getResponseCallback(final BaseActivity activity, final OnGetResponseCallback callback) {
                // Same pattern as the comment callback, for TransactionRemindsResult: the reminder
                // list goes to onSuccess, and a null or unsuccessful body goes to onFailed.
                return new ResponseCallbackImpl(TransactionRemindsResult.class) {
                    @Override
                    public Object getContextOrFragment() {
                        return activity;
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        handleTransactionReminds((TransactionRemindsResult) obj);
                    }

                    @Override
                    public void onFailed(Throwable e, int statusCode) {
                        callback.onFailed();
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                    void handleTransactionReminds(TransactionRemindsResult result) {
                        if (result != null && result.isSucceeded()) {
                            callback.onSuccess(result.getTransactionReminds());
                        } else {
                            callback.onFailed();
                        }
                    }
                };

            }
        },
        /**
         * Shares TradeMsgAdapter with tradeRemind but calls the bargain list API and reads the
         * bargain unread count.
         */
        bargainRemind(MessageAdapter.MyMessageType.MY_TRADE_BARGAIN) {
            @Override
            public YMBaseAdapter getAdapter(BaseActivity ctx) {
                return new TradeMsgAdapter(ctx);
            }

            @Override
            public int getUnReadCount(UnReadMsgCount msgCount) {
                return msgCount.getBargain();
            }

            @Override
            public void requestData(final BaseActivity activity, int userId, int remindId, final OnGetResponseCallback callback) {
                TransactionRemindApis.getBarginRemindList(userId, remindId, getResponseCallback(activity, callback));
            }

            // Bargain responses are TransactionRemindsResult too, so tradeRemind's callback is
            // reused.
            @Override
            public ResponseCallbackImpl getResponseCallback(BaseActivity activity, OnGetResponseCallback callback) {
                return tradeRemind.getResponseCallback(activity, callback);
            }
        };

        /**
         * Reverse lookup from MyMessageType to constant, filled once by the static block. An
         * enum's static fields are initialized after its constants, so values() is complete when
         * the block runs.
         */
        private static final Map<MessageAdapter.MyMessageType, RemindType> mapMessageType = new HashMap<>();

        static {
            for (RemindType type : RemindType.values()) {
                mapMessageType.put(type.messageType, type);
            }
        }

        private RemindType(MessageAdapter.MyMessageType msgType) {
            this.messageType = msgType;
        }

        /**
         * A null type falls back to comment. Any type that no constant declares returns null.
         */
        public static RemindType fromString(MessageAdapter.MyMessageType type) {
            return type == null ? RemindType.comment : mapMessageType.get(type);
        }

        public abstract YMBaseAdapter getAdapter(BaseActivity ctx);

        public abstract int getUnReadCount(final UnReadMsgCount msgCount);

        /**
         * Both ints are passed straight to the matching API call. loadData supplies mLastId first
         * and the page size 20 second.
         */
        public abstract void requestData(BaseActivity activity, int userId, int remindId, OnGetResponseCallback callback);

        public abstract ResponseCallbackImpl getResponseCallback(BaseActivity activity, OnGetResponseCallback callback);

        private final MessageAdapter.MyMessageType messageType;
    }

    /**
     * Fetches one page for the current kind. A head refresh resets mLastId to 0 and shows the
     * progress indicator. A load-more keeps mLastId, which showListData advances by 20 per page,
     * so successive requests use 0, 20, 40 and so on.
     */
    private void loadData(final boolean isHeadRefresh) {
        if (isHeadRefresh) {
            mLastId = 0;
            showLoadingProgress();
        }
        remindType.requestData(this, mLastId, 20, new OnGetResponseCallback() {
            @Override
            public void onFinish() {
                hideLoadingProgress();
            }

            @Override
            public void onSuccess(List result) {
                // Ends the pull animation before the rows change. The failure path does the same,
                // so the header never stays stuck.
                listView.onRefreshComplete();
                // A page shorter than 20 means nothing is left, so pull-up is switched off; a full
                // page allows both directions. Example: a 13-item page leaves only
                // PULL_FROM_START, and a 20-item page sets BOTH.
                if (result.size() < 20) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                showListData(isHeadRefresh, result);
            }

            @Override
            public void onFailed() {
                listView.onRefreshComplete();
                showErrorView();
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_message_comment);
        initTitleBar();
        listView = (PullToRefreshListView) getView(R.id.lv_message);
        // The inner ListView receives the adapter and the item clicks. The wrapper handles only
        // the pull gestures.
        refreshableView = listView.getRefreshableView();
        errorView = (NetErrorView) getView(R.id.network_error_view);
        emptyView = (TextView) getView(R.id.tv_empty);
    }

    private void initTitleBar() {

        titleBar = (YmTitleBar) getView(R.id.title_bar);
        showRightMore(titleBar, TitleBarMorePopupWindow.ShowMoreType.privateTalk, YmTitleBar.ShowDrawableType.white);
        titleBar.setOnClickPopWindowListener(new YmTitleBar.OnClickPopWindowListener() {
            @Override
            public void onClick(int id) {

                // Popup item 0 logs event 107 and opens MainActivity with 1. Item 1 sets
                // LogonActivity.from to 3, opens MainActivity with 4 and logs the same event with
                // another label.
                if (id == 0) {
                    YmAnalysisUtils.customEventWithLable(MessageRemindActivity.this, "107", "首页");
                    MainActivity.startActivity(MessageRemindActivity.this, 1);
                } else if (id == 1) {
                    LogonActivity.from = 3;
                    MainActivity.startActivity(MessageRemindActivity.this, 4);
                    YmAnalysisUtils.customEventWithLable(MessageRemindActivity.this, "107", "我的猎趣");
                }
            }
        });
        // Read during initView so processLogic has it. A missing extra leaves null here.
        messageType = (MessageAdapter.MyMessageType) getIntent().getSerializableExtra(REMIND_TYPE);
    }

    public static void startActivity(Context context, MessageAdapter.MyMessageType messageType) {
        Intent intent = new Intent(context, MessageRemindActivity.class);
        intent.putExtra(REMIND_TYPE, messageType);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, for example one
     * handling a push.
     */
    public static void startActivityFromPush(Context context, MessageAdapter.MyMessageType messageType) {
        Intent intent = new Intent(context, MessageRemindActivity.class);
        intent.putExtra(REMIND_TYPE, messageType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reached when this activity instance receives a new launch. Only a different kind rebuilds
     * the adapter and reloads; the same kind keeps the current list and position.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MessageAdapter.MyMessageType newType = (MessageAdapter.MyMessageType) intent.getSerializableExtra(REMIND_TYPE);
        if (newType != messageType) {
            messageType = newType;
            processLogic();
        }
    }

    @Override
    protected void setListener() {
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        errorView.setOnNetWorkErrorRefreshListener(this);
        // Pull-down reloads from offset 0. Pull-up appends the next page at the current mLastId.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestLoadMore();
            }
        });
        refreshableView.setOnItemClickListener(this);
    }


    /**
     * Only a logged-in user with unread items of the kind on screen triggers a reload. Calling
     * hideLoadingProgress right after requestRefresh removes the indicator that a head refresh
     * shows, so the list updates without a spinner.
     */
    @Override
    protected void onMessageArrived(UnReadMsgCount msgCount, OtherGroupon otherGroupon) {

        if (LoginUserManager.getInstance().isLogin() && msgCount != null) {
            if (remindType != null && remindType.getUnReadCount(msgCount) > 0) {
                requestRefresh();
                hideLoadingProgress();
            }
        }
    }

    /**
     * Rebuilds the screen for messageType: title, empty text, RemindType and a new adapter, then
     * the first page. onNewIntent calls it again, so it replaces all of this state rather than
     * adding to it.
     */
    @Override
    protected void processLogic() {
        if (messageType == null) {
            messageType = MessageAdapter.MyMessageType.MY_COMMENT;
        }
        titleBar.setTitle(messageType.getDisplayContent());
        emptyView.setText(getText(messageType.getEmptyContent()));
        remindType = RemindType.fromString(messageType);
        adapter = remindType.getAdapter(this);
        // After an item is deleted, the adapter reports whether the list is now empty. Only then
        // does the screen switch to the empty view.
        adapter.setOnClearDataListener(new YMBaseAdapter.OnClearDataListener() {
            @Override
            public void onRemove(boolean isClearedAll) {
                YmToastUtils.showToast(MessageRemindActivity.this, "删除成功");
                if (isClearedAll) {
                    showEmptyView();
                }
            }
        });
        refreshableView.setAdapter(adapter);
        requestRefresh();
    }


    @Override
    public void requestRefresh() {
        loadData(true);
    }

    @Override
    protected void requestLoadMore() {
        loadData(false);
    }

    /**
     * Retry from the network error view, starting again from the first page.
     */
    @Override
    public void onRefresh() {
        requestRefresh();
    }

    /**
     * A head refresh clears old rows and, on an empty result, shows the empty view without moving
     * mLastId. Otherwise rows are appended and mLastId advances by 20. Example: a first page of 20
     * leaves mLastId at 20, and an empty load-more after it keeps the list and moves mLastId to
     * 40.
     */
    private void showListData(boolean isHeadRefresh, List result) {
        if (isHeadRefresh) {
            adapter.clearData();
            if (result.isEmpty()) {
                showEmptyView();
                return;
            }
        }
        showListView();
        adapter.addData(result);
        mLastId += 20;
    }

    /**
     * Each of the three show methods leaves exactly one of the list, error view and empty text
     * visible.
     */
    private void showErrorView() {
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Result channel from RemindType back to loadData. onSuccess receives the already unwrapped
     * item list.
     */
    public static interface OnGetResponseCallback {
        void onFinish();

        void onSuccess(List result);

        void onFailed();
    }

}
