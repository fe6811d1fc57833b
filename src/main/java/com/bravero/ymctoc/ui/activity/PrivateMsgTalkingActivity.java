/*
 * Shows a one-to-one private chat, optionally tied to an order, product or refund passed in the
 * launching intent, and sends text, image, audio and shared-product messages. onCreate reads the
 * intent extras to choose the receiver and title, then injects views, builds the adapter, wires
 * the input widgets and loads the newest 20 messages; a local unread-count broadcast later
 * triggers the same reload. Text goes through checkInput and then sendCurrentMessage, while images
 * and audio first add a local "sending" row, upload the file, and then send through the same path
 * with the upload token attached. pendingMessage carries the conversation id and receiver into
 * every request, the two token fields hold an attachment until a send finishes, and the messages
 * list is shared by reference with the adapter. Any send or upload failure flips every "sending"
 * row to failed, and that row's button can start an upload again.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.liequnet.api.PrivateMessageApis;
import com.bravero.ymctoc.liequnet.api.UploadApis;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.IdResult;
import com.bravero.ymctoc.net.http.response.PrivateMessagesTalkingResult;
import com.bravero.ymctoc.net.http.response.UserInfoResult;
import com.bravero.ymctoc.net.model.AudioToken;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.BaseRefund;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.CTOCMessage;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.PrivateMessage;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.net.model.ProductPicToken;
import com.bravero.ymctoc.net.model.RefundDetail;
import com.bravero.ymctoc.net.model.RobotMsg;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymctoc.receiver.LocalBcManager;
import com.bravero.ymctoc.thread.WorkingHandlerThread;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.util.SpanUtils;
import com.bravero.ymctoc.ui.widget.ChatImageView;
import com.bravero.ymctoc.ui.widget.TalkingInput;
import com.bravero.ymctoc.ui.widget.TitleBarMorePopupWindow;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymctoc.utility.MediaStoreUtils;
import com.bravero.ymctoc.utility.ViewHolderUtils;
import com.bravero.ymctoc.utility.media.AudioAction;
import com.bravero.ymctoc.utility.media.AudioRecordButton;
import com.bravero.ymctoc.utility.media.AudioUtils;
import com.bravero.ymsdk.net.HttpManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.FileUtil;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 私信聊天，带商品、订单、退款
 */
public class PrivateMsgTalkingActivity extends BaseActivity {
    //图片上传成功后响应实体类
    public ProductPicToken mImageToken;
    //语音上传成功后响应实体类
    public AudioToken mAudioToken;
    /**
     * Main-thread handler used only to delay the upload steps; it is created in onCreate after the
     * first load, so uploads must not start before onCreate finishes.
     */
    private Handler mainHandler;
    /**
     * Created in initAdapter before the first loadMessages call, because the load callback passes
     * results straight to updateAdapter.
     */
    private MessageAdapter2 adapter;
    @From(R.id.talking_titlebar)
    private YmTitleBar titleBar22;
    @From(R.id.talking_list)
    private PullToRefreshListView talkingList;
    /**
     * Starts as the "user" extra, then is overwritten with the receiver from each successful load
     * and with the other party of each row getView binds.
     */
    private BaseUser talker;
    /**
     * Conversation summary passed in by the caller; checkInput rewrites its content and time, and
     * the back button puts it back into this activity's intent.
     */
    private PrivateMessage privateMessage;
    /**
     * Conversation opened through the "msgtype" extra; when set, back and the title-bar button
     * simply finish without writing privateMessage back.
     */
    private PrivateMessage msgTypeMessage;
    private Order order;
    private BaseProduct product;
    private BaseRefund refund;
    /**
     * Single request template reused by every load and send: id is the conversation id, receiver
     * is the other user, content is the text about to be sent.
     */
    private CTOCMessage pendingMessage = new CTOCMessage();
    /**
     * Replaced outright by a first-page load and prepended to by older pages; the adapter holds
     * this same reference after each updateAdapter call, so local placeholder rows added here show
     * up directly.
     */
    ArrayList<CTOCMessage> messages = new ArrayList<>();
    /**
     * True when the last page came back full, meaning older messages may remain; pulling down only
     * loads another page while it is true.
     */
    private boolean hasMore;
    /**
     * Error code of the last load, or -1 when the response was null; isSuccessCode reads it and
     * the input widget is told about it.
     */
    private int errorCode;
    private EditText talkingText;
    private TextView sendButton;
    private TalkingInput talkingInput;
    private ImageView voiceSwitch;
    private ImageView picButton;
    /**
     * Camera output file, or the processed copy written by prepareImage; it is kept in the saved
     * instance state so a camera result still finds it after the activity is recreated.
     */
    private File photoFile;
    /**
     * Set while a failed row is being resent so the upload reuses the existing row instead of
     * adding a second "sending" placeholder; each upload resets it after checking.
     */
    private boolean resend;
    public FilterOptions options;
    public String key = "";
    public String labelWord = "";
    public String index = "";
    public String time = "";
    /**
     * Kind of the last attachment upload, 1 for image and 2 for audio; it decides what a resend
     * uploads and what addSendingMessage builds.
     */
    private int sendType = 1;
    private AudioRecordButton audioRecordButton;
    @From(R.id.rl_hide_mask_back)
    private View hideMaskBack;
    @From(R.id.rl_hide)
    private View hideMask;
    /**
     * 监听新消息数量广播，有新消息时刷新聊天记录
     */
    private BroadcastReceiver messageCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts are ignored while no user is logged in.
            if (LoginUserManager.getInstance().isLogin()) {
                String action = intent.getAction();
                if (SysConstant.INTENT_FILTER_FOR_MESSAGECOUNT_NAME.equals(action)) {
                    // Unread count object carried under the "msg_count" extra; getMsg gives the
                    // number of new private messages.
                    UnReadMsgCount msgCount = (UnReadMsgCount) intent.getSerializableExtra("msg_count");
                    int ptc = msgCount.getMsg();  //新消息
                    if (ptc > 0) {
                        // Skips the network call once the activity is closing.
                        if (isFinishing()) return;
                        // Reloads the newest page without a spinner, replacing the list, so new
                        // incoming messages appear at the bottom.
                        loadMessages(0, 20, false);
                    }
                }
            }
        }
    };

    /**
     * 高亮文字颜色
     *
     * @param originalString 原始文本
     * @param hightLightText 高亮文本
     * @return 设置好的span
     */
    private CharSequence highlight(String originalString, String hightLightText) {
        // Colors only the first occurrence of the highlight text. For "Tap here for help" with
        // "here", indexOf is 4 and end is 8, so characters 4 to 7 turn blue; without a match the
        // plain string is returned unchanged.
        CharSequence spannableString;
        if (originalString.contains(hightLightText)) {
            int indexOf = originalString.indexOf(hightLightText);
            int end = indexOf + hightLightText.length();

            // SPAN_EXCLUSIVE_INCLUSIVE means text inserted right after the highlighted range would
            // also take the color, while text inserted before it would not.
            spannableString = new SpannableStringBuilder(originalString);
            ((Spannable) spannableString).setSpan(new ForegroundColorSpan(getResources()
                            .getColor(R.color.c_0c85fe)),
                    indexOf,
                    end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            spannableString = originalString;
        }
        return spannableString;
    }

    /**
     * @param offset        offset number
     * @param limit         limit number
     * @param needLoaddings if show the progress bar
     */
    private void loadMessages(final int offset, final int limit, boolean needLoaddings) {
        // Absent order, product or refund ids are sent as empty strings; after a successful send
        // those ids are blanked, so later loads no longer carry them.
        if (needLoaddings) showLoadingProgress();
        PrivateMessageApis.getMessageTalking(pendingMessage, order != null ? order.id : "",
                product == null ? "" : product.id,
                refund != null ? refund.id : "",
                offset, limit, new ResponseCallbackImpl(PrivateMessagesTalkingResult.class) {
                    public void onLoaded(PrivateMessagesTalkingResult talkingResult) {
                        hideLoadingProgress();
                        // A null response is recorded as -1 so the input widget still gets a
                        // value.
                        errorCode = talkingResult == null ? -1 : talkingResult.errorCode;
                        talkingInput.setErrorCode(errorCode);
                        // A load counts as successful either when the response reports success or
                        // when the stored error code equals the value isSuccessCode checks;
                        // errorCode is assigned just above, so that check sees this response.
                        if (talkingResult != null && (talkingResult.isSucceeded() || isSuccessCode())) {
                            talkingList.onRefreshComplete();
                            talker = talkingResult.getReceiver();
                            // Offset 0 replaces the whole list reference, dropping any local
                            // placeholder rows; a later offset inserts the older page at the
                            // front, keeping rows in the order they were sent.
                            if (offset == 0) {
                                messages = talkingResult.messagesTalking;
                            } else {
                                messages.addAll(0, talkingResult.messagesTalking);
                            }
                            updateAdapter(messages);
                            // After a first-page load the list jumps to its last row; after an
                            // older page it jumps to the top so the newly prepended rows are in
                            // view.
                            if (offset == 0) {
                                talkingList.getRefreshableView().setSelection(messages.size());
                            } else {
                                talkingList.getRefreshableView().setSelection(0);
                            }
                            // A short page means no older messages remain. With limit 20, a reply
                            // of 13 rows sets hasMore to false and leaves only pull-from-end,
                            // which reloads the newest page; a full 20 allows pulling both ways.
                            if (talkingResult.messagesTalking.size() < limit) {
                                hasMore = false;
                                talkingList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            } else {
                                hasMore = true;
                                talkingList.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return PrivateMsgTalkingActivity.this;
                    }

                    @Override
                    public void onFailed(Throwable throwable, int statusCode) {
                        // On failure the list is left as it was; only the spinner and the pull
                        // indicator are stopped.
                        hideLoadingProgress();
                        talkingList.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The generic callback hands back an Object, which is cast to the response
                        // class given to the callback's constructor.
                        onLoaded((PrivateMessagesTalkingResult) o);
                    }
                });
    }

    /**
     * 控制是否显示时间
     *
     * @param position    当前位置
     * @param txKeyTime   显示时间
     * @param mCTOCCordon 聊天对象所有信息，包括图片，音频，商品等等
     */
    private void showTime(int position, TextView txKeyTime, ArrayList<CTOCMessage> mCTOCCordon) {
        // The time header is visible by default; the first row always shows it.
        txKeyTime.setVisibility(View.VISIBLE);
        if (position > 0) {
            // A later row shows its time only when getMinutes for this and the previous row
            // returns more than 5; otherwise the header is hidden, grouping rows sent close
            // together.
            if (DateTimeUtils.getMinutes(mCTOCCordon.get(position).sentAt,
                    mCTOCCordon.get(position - 1).sentAt) > 5) {
                String time = DateTimeUtils.formatDateTime(
                        mCTOCCordon.get(position).sentAt, true, 0);
                txKeyTime.setText(time);
            } else {
                txKeyTime.setVisibility(View.GONE);
            }
        } else {
            String time = DateTimeUtils.formatDateTime(
                    mCTOCCordon.get(position).sentAt, true, 0);
            txKeyTime.setText(time);
        }
    }

    /**
     * 重新发送照片或语音
     */
    private void showResendDialog(final ImageButton sendFailpic,
                                  final ProgressBar showProgresspic) {
        // Only the first item acts; "cancel" and any other index do nothing.
        String[] items = new String[]{"重新发送", "取消"};
        DialogUtils.showListDialog(this, "", items, null, null,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // Switches the tapped row's own views from the fail button to the
                                // progress bar before the upload starts again.
                                sendFailpic.setVisibility(View.GONE);
                                showProgresspic.setVisibility(View.VISIBLE);
                                // Marks the upload as a resend so the existing failed row is
                                // reused rather than a new placeholder being added.
                                resend = true;
                                // sendType holds the kind of the most recent upload, so the resend
                                // repeats that kind: an image is reprocessed from photoFile, and
                                // audio is uploaded again from the record button's current output
                                // file.
                                if (sendType == 1) {
                                    if (photoFile != null) {
                                        prepareImage(photoFile.getAbsolutePath());
                                    }
                                } else {
                                    upLoadingAudio();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 复制内容
     */
    private void showCopyDialog(final String text, final Context context) {
        // One-item list; choosing it copies the given text through CTOCUtils.copy.
        String[] items = new String[]{"复制"};
        DialogUtils.showListDialog(this, "", items, null, null,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                CTOCUtils.copy(text, context);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 刷新适配器数据
     */
    private void updateAdapter(ArrayList<CTOCMessage> list) {
        // Hands the list reference to the adapter and asks the list view to redraw.
        adapter.setMessages(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 检查是否包含电话号码
     */
    private boolean containsPhone(String message) {
        // Matches a run of exactly eleven digits starting with 1 followed by 3, 5, 7 or 8; the
        // lookbehind and lookahead reject runs that are part of a longer number.
        String telReg = "(?<!\\d)(?:(?:1[3578]\\d{9}))(?!\\d)";
        // Whitespace and hyphens are removed first, so "138 0000-0000" becomes "13800000000" and
        // matches.
        message = message.replaceAll("\\s*", "");
        message = message.replace("-", "");
        Pattern p = Pattern.compile(telReg);
        Matcher m = p.matcher(message);
        return m.find();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        // Back button in the title bar; when the chat was not opened as a "msgtype" conversation,
        // the possibly updated summary is put back into this activity's intent before finishing.
        titleBar22.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (msgTypeMessage == null) {
                    getIntent().putExtra("privateMessage", privateMessage);
                }
                finish();
            }
        });
        // Tapping the title bar jumps the list to its first row.
        titleBar22.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                talkingList.getRefreshableView().setSelection(0);
            }
        });
        // The input widget is looked up directly rather than through @From, and its send button,
        // text field, voice switch, picture button and record button are taken from it.
        talkingInput = (TalkingInput) this.findViewById(R.id.private_talking_input);
        sendButton = talkingInput.getmSendButton();
        sendButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                trySend();
            }
        });
        // Touching the mask closes the keyboard and hides the mask; returning false leaves the
        // touch unconsumed.
        hideMask.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(hideMask.getWindowToken());
                hideMask.setVisibility(View.GONE);
                return false;
            }
        });
        talkingText = talkingInput.getmTalkingTxt();
        voiceSwitch = talkingInput.getmVoiceSwitchTxt();
        // Tapping the text field shows the mask that closes the keyboard on the next touch, and
        // scrolls to the bottom after a delay.
        talkingText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                hideMask.setVisibility(View.VISIBLE);
                scrollToBottomDelayed();
            }
        });
        // Reacts only on finger up, and returns false so the switch's normal handling still runs.
        voiceSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideMask.setVisibility(View.VISIBLE);
                    scrollToBottomDelayed();
                }
                return false;
            }
        });
        talkingList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down asks for an older page only while hasMore is true; otherwise
                // nothing is loaded.
                if (hasMore) {
                    onListPullDown(refreshView);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up always reloads the newest page with the spinner.
                onListPullUp(refreshView);
            }
        });
        picButton = talkingInput.getmTalkingPic();
        picButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A fresh pick from the chooser is never a resend.
                resend = false;
                showPicChooser();
            }
        });
        // Kept for its outputFile and recodeTime, which the audio upload and its placeholder read.
        audioRecordButton = talkingInput.getmAudioRecordButton();
    }

    private void sendSharedIds(String ids) {
        // Content is cleared so only the shared product ids are sent; the order, product and
        // refund slots and both tokens are empty for this request.
        pendingMessage.content = null;
        PrivateMessageApis.sendMessage(pendingMessage, "", ids, "", null,
                null,
                new ResponseCallbackImpl(IdResult.class) {
                    public void onSent(IdResult result) {
                        hideLoadingProgress();
                        // Same success rule as sendCurrentMessage: a success flag or error code
                        // 500107 is treated as sent.
                        if (result != null && (result.isSucceeded() || result.getErrorCode() == 500107)) {
                            // Blanks the context ids and drops both tokens so the next text
                            // message does not resend them.
                            if (order != null) order.id = "";
                            if (product != null) product.id = "";
                            if (refund != null) refund.id = "";
                            if (mImageToken != null) {
                                mImageToken = null;
                            }
                            if (mAudioToken != null) {
                                mAudioToken = null;
                            }
                            // The returned message id becomes the conversation id for all later
                            // requests, then the newest page is reloaded.
                            pendingMessage.id = result.getMessageId();
                            loadMessages(0, 20, false);
                        }
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return PrivateMsgTalkingActivity.this;
                    }

                    @Override
                    public void onFailed(Throwable throwable, int statusCode) {
                        hideLoadingProgress();
                        // A status code of 0 produces no toast; any other failure shows the
                        // network error text.
                        if (statusCode != 0)
                            YmToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onSent((IdResult) o);
                    }
                });
    }

    /**
     * 重新请求人工服务
     */
    private void requestCustomerService(String buddyId) {
        // The spinner is hidden in onFinish, which runs for both outcomes, so failure needs no
        // extra handling here.
        showLoadingProgress();
        PrivateMessageApis.requestCustomerService(buddyId,
                new ResponseCallbackImpl(BaseResponse.class) {
                    @Override
                    public Object getContextOrFragment() {
                        return PrivateMsgTalkingActivity.this;
                    }

                    @Override
                    public void onFailed(Throwable throwable, int i) {
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onRequested((BaseResponse) o);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingProgress();
                    }

                    public void onRequested(BaseResponse result) {
                        // On success the newest page is reloaded with the spinner; a failed
                        // response is ignored.
                        if (result.isSucceeded()) {
                            loadMessages(0, 20, true);
                        }
                    }
                });
    }

    /**
     * Compares the error code stored by the last loadMessages call with one fixed value accepted
     * as success.
     */
    private boolean isSuccessCode() {
        return errorCode == 6000;
    }

    /**
     * 准备发送的图片
     */
    private void prepareImage(final String path) {
        // Decoding and storing run on the worker thread after a 300 ms delay, while the spinner is
        // shown first on the calling thread.
        showLoadingProgress();
        WorkingHandlerThread.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The image is decoded at reduced size with 600 by 600 as the target bounds, then
                // rotated by the angle ImageUtils.getDegree reports for the file.
                Bitmap sourceBitmap = ImageUtils.decodeSampledBitmap565FromFile(path,
                        600, 600);
                if (sourceBitmap != null) {
                    Bitmap rotatedBitmap = ImageUtils.rotateImage(sourceBitmap, ImageUtils.getDegree(path));
                    // A new image token records the final width and height, and photoFile is
                    // replaced by the stored copy, which is what gets uploaded.
                    mImageToken = new ProductPicToken();
                    mImageToken.width = rotatedBitmap.getWidth();
                    mImageToken.height = rotatedBitmap.getHeight();
                    photoFile = ImageUtils.storeCapturedImageFile(rotatedBitmap, path);
                    // The rotated bitmap is recycled only after it has been written to the file.
                    if (!rotatedBitmap.isRecycled()) rotatedBitmap.recycle();
                }
                // The upload is started even when decoding failed; in that case photoFile is
                // unchanged and uploadPicture creates an empty token on success.
                uploadPicture();
            }
        }, 300);
    }

    /**
     * 发送消息合法性检查
     */
    private boolean checkInput() {
        // Text is trimmed, so a field with only spaces counts as empty.
        String message = talkingText.getText().toString().trim();

        // Empty text is accepted only when an image or audio token is waiting to be sent.
        if (TextUtils.isEmpty(message) && mImageToken == null && mAudioToken == null) {
            YmToastUtils.showToast(getApplicationContext(), "内容不能为空");

            return false;
        }

        // The text is copied into the request template even when empty, which is the case for pure
        // attachment sends.
        pendingMessage.content = message;

        // The field is cleared before the phone check, so a message stopped by the warning has
        // left the field but stays in pendingMessage.
        talkingText.setText("");

        // The summary and the phone check are only applied when the chat was opened with a
        // conversation summary.
        if (privateMessage != null) {
            privateMessage.content = message;
            privateMessage.time = System.currentTimeMillis();
            if (TextUtils.isEmpty(message)) {
                if (mImageToken != null) {
                    // An attachment without text is summarized as an image or voice label instead
                    // of an empty string.
                    privateMessage.content = "[图片]";
                } else if (mAudioToken != null) {
                    privateMessage.content = "[语音]";
                }
            } else {
                // A phone number stops the send and shows the warning; sending then depends on the
                // dialog choice.
                if (containsPhone(message)) {
                    showPhoneWarning();
                    return false;
                }
            }

        }

        return true;
    }

    private void showPhoneWarning() {
        // The cancel button has no listener; only "still send" acts.
        String cancel = getString(R.string.private_cancel_send);
        String stillSend = getString(R.string.private_still_send);
        DialogUtils.showDialog(this, "",
                getString(R.string.private_contain_phone_number_tip),
                cancel,
                null,
                stillSend,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends pendingMessage as prepared by checkInput without running the check
                        // again.
                        sendCurrentMessage();
                    }
                });
    }

    /**
     * 尝试发送
     */
    private void trySend() {
        // checkInput also prepares pendingMessage, so sending must always follow it in this order.
        if (checkInput()) {
            sendCurrentMessage();
        }
    }

    /**
     * 发送消息
     */
    private void sendCurrentMessage() {
        // The order, product and refund ids and any waiting tokens go with the text; after the
        // first successful send the ids are blanked, so only the first message carries that
        // context.
        PrivateMessageApis.sendMessage(pendingMessage, order != null ? order.id : "",
                product == null ? "" : product.id,
                refund == null ? "" : refund.id, mImageToken,
                mAudioToken,
                new ResponseCallbackImpl(IdResult.class) {
                    @Override
                    public Object getContextOrFragment() {
                        return PrivateMsgTalkingActivity.this;
                    }

                    @Override
                    public void onFailed(Throwable throwable, int statusCode) {
                        hideLoadingProgress();
                        // Both tokens are dropped on failure, so a resend must upload the file
                        // again to get a new token.
                        mImageToken = null;
                        mAudioToken = null;
                        // Every "sending" row is flipped to failed, not only the row for this
                        // request.
                        markSendFailed();
                        if (statusCode != 0)
                            YmToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onSent((IdResult) o);
                    }

                    public void onSent(IdResult result) {
                        hideLoadingProgress();
                        // A success flag or error code 500107 is treated as sent; anything else,
                        // including a null response, follows the failure path.
                        if (result != null && (result.isSucceeded() || result.getErrorCode() == 500107)) {
                            if (order != null) order.id = "";
                            if (product != null) product.id = "";
                            if (refund != null) refund.id = "";
                            if (mImageToken != null) {
                                mImageToken = null;
                            }
                            if (mAudioToken != null) {
                                mAudioToken = null;
                            }
                            // The returned id becomes the conversation id so later requests go to
                            // the same conversation, and the reload replaces the list, which
                            // removes local placeholders.
                            pendingMessage.id = result.getMessageId();
                            loadMessages(0, 20, false);
                        } else {
                            mImageToken = null;
                            mAudioToken = null;
                            markSendFailed();
                        }
                    }
                });
    }

    private void initTitleBar() {
        titleBar22.setBackgroundColor(getResources().getColor(R.color.white));
        // Adds the "more" menu to the right of the title bar, in the style used for private chats.
        showRightMore(titleBar22, TitleBarMorePopupWindow.ShowMoreType.privateTalk, YmTitleBar.ShowDrawableType.black);
        titleBar22.setOnClickPopWindowListener(new YmTitleBar.OnClickPopWindowListener() {
            @Override
            public void onClick(int position) {
                // Menu item 0 opens the main screen with tab value 1; item 1 sets
                // LogonActivity.from to 3 and opens tab value 4; each also logs analytics event
                // "107" with a label.
                if (position == 0) {
                    MainActivity.startActivity(PrivateMsgTalkingActivity.this, 1);
                    YmAnalysisUtils.customEventWithLable(PrivateMsgTalkingActivity.this, "107", "首页");
                } else if (position == 1) {
                    LogonActivity.from = 3;
                    MainActivity.startActivity(PrivateMsgTalkingActivity.this, 4);
                    YmAnalysisUtils.customEventWithLable(PrivateMsgTalkingActivity.this, "107", "我的猎趣");
                }
            }
        });
        // Every entry point stores a different extra; the keys match the static startActivity
        // helpers at the end of this class.
        talker = (BaseUser) getIntent().getSerializableExtra("user");
        order = (Order) getIntent().getSerializableExtra("order_confirm_param");
        privateMessage = (PrivateMessage) getIntent().getSerializableExtra("privateMessage");
        msgTypeMessage = (PrivateMessage) getIntent().getSerializableExtra("msgtype");
        product = (Product) getIntent().getSerializableExtra("product");
        refund = (BaseRefund) getIntent().getSerializableExtra("refund_detail_page");
        StringBuilder builder = new StringBuilder();
        // The conversation id comes from the summary when there is one, otherwise it starts empty
        // and is filled by the first successful send.
        pendingMessage.id = privateMessage == null ? "" : privateMessage.id;
        // The first matching source wins: summary user, then the "user" extra, then the order,
        // refund, product and finally the msgtype conversation.
        if (privateMessage != null && privateMessage.user != null) {
            builder.append(privateMessage.user.nickname);
            pendingMessage.receiver = privateMessage.user;
        } else if (talker != null) {
            pendingMessage.receiver = talker;
            builder.append(talker.nickname);
        } else if (order != null && order.seller != null) {
            // For orders and refunds the receiver is the other party: the buyer when the current
            // user is the seller, otherwise the seller.
            if (LoginUserManager.getInstance().isCurrentUser(order.seller)) {
                pendingMessage.receiver = order.buyer;
                builder.append(order.buyer.nickname);
            } else {
                pendingMessage.receiver = order.seller;
                builder.append(order.seller.nickname);
            }
        } else if (refund != null && refund.getSeller() != null) {
            if (LoginUserManager.getInstance().isCurrentUser(refund.getSeller())) {
                pendingMessage.receiver = refund.getBuyer();
                builder.append(refund.getBuyer().nickname);
            } else {
                builder.append(refund.getSeller().nickname);
                pendingMessage.receiver = refund.getSeller();
            }
        } else if (product != null && product.getSeller() != null) {
            // When the current user is the product's seller, no receiver is set and the title
            // stays empty.
            if (!LoginUserManager.getInstance().isCurrentUser(product.getSeller())) {
                builder.append(product.getSeller().nickname);
                pendingMessage.receiver = product.getSeller();
            }
        } else if (msgTypeMessage != null) {
            // This branch runs only when no other source matched, and it also takes the
            // conversation id from the msgtype message.
            pendingMessage.id = msgTypeMessage == null ? "" : msgTypeMessage.id;
            if (msgTypeMessage.user != null) {
                builder.append(msgTypeMessage.user.nickname);
                pendingMessage.receiver = msgTypeMessage.user;
            }
        }

        // Official accounts get a badge drawable on the right of the title text; otherwise any
        // compound drawable is cleared.
        if (pendingMessage.receiver != null && pendingMessage.receiver.isOfficialAccount()) {
            titleBar22.getTitleTv().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.official_icon, 0);
        } else {
            titleBar22.getTitleTv().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        titleBar22.setTitle(builder.toString());
    }

    private void initAdapter() {
        // The adapter starts with no list and reports zero rows until the first updateAdapter
        // call.
        adapter = new MessageAdapter2(this);
        talkingList.setAdapter(adapter);
    }

    @SuppressLint("InflateParams")
    private class MessageAdapter2 extends BaseAdapter {
        /**
         * Same list reference the activity holds, so rows added to the activity's list appear
         * after notifyDataSetChanged.
         */
        private ArrayList<CTOCMessage> messages;
        private Context context;

        public MessageAdapter2(Context context) {
            this.context = context;
        }

        public void setMessages(ArrayList<CTOCMessage> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they shift whenever older pages are prepended.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay above the largest type getItemViewType returns, which is 12.
            return 13;
        }

        @Override
        public int getItemViewType(int position) {

            // Type 0 is a system message; 1 to 6 are the current user's rows and 7 to 12 everyone
            // else's. Within each side the first present field wins: product, order, refund,
            // picture, audio, then plain text. A message of the current user carrying both a
            // product and a picture gets type 1.
            CTOCMessage message = messages.get(position);
            BaseUser sender = message.sender;
            // 系统消息单独一类，自己发的在右边，其余在左边。
            if (sender == null && message.sysPrivateMsg != null) {
                return 0;
            } else if (sender != null && !TextUtils.isEmpty(sender.id) && message.sender.id
                    .equals(LoginUserManager.getInstance().getCurrentUserId())) {
                if (message.product != null) {
                    return 1;
                } else if (message.order != null) {
                    return 2;
                } else if (message.refund != null) {
                    return 3;
                } else if (message.privateMsgPic != null) {
                    return 4;
                } else if (message.privateMsgAudio != null) {
                    return 5;
                } else {

                    return 6;
                }
            } else {
                if (message.product != null) {
                    return 7;
                } else if (message.order != null) {
                    return 8;
                } else if (message.refund != null) {
                    return 9;
                } else if (message.privateMsgPic != null) {
                    return 10;
                } else if (message.privateMsgAudio != null) {
                    return 11;
                } else {
                    return 12;
                }
            }
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binding a row with a sender also sets the activity's talker to that row's other
            // party.
            if (messages != null && messages.get(position).sender != null) {
                if (messages.get(position).sender.id.equals(LoginUserManager.getInstance()
                        .getCurrentUserId())) {
                    talker = messages.get(position).receiver;
                } else {
                    talker = messages.get(position).sender;
                }
            }
            int type = getItemViewType(position);
            ViewHolder holder = null;
            // Holders are built only for fresh views; recycled views come from the same view type,
            // so their holder already has the fields this type needs.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case 0: // 系统消息
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.talking_sys_cell, null);
                        holder.sysMessage = ViewHolderUtils.get(convertView, R.id.private_message_sys);
                        break;
                    // Product rows: type 1 uses the right-side layout for own messages and type 7
                    // the left-side one.
                    case 1: // 右向我方商品描述
                    case 7:// 左向对方
                        if (type == 1) {
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.talking_product_right_cell, null);
                        } else if (type == 7) {
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.talking_product_left_cell, null);
                        }
                        holder.time = ViewHolderUtils.get(convertView, R.id.private_message_time);
                        holder.goodsLogo = ViewHolderUtils.get(convertView, R.id.goods_logo);
                        holder.avatar = ViewHolderUtils.get(convertView, R.id.avatar);
                        holder.goodsDescription = ViewHolderUtils.get(convertView,
                                R.id.goods_description);
                        holder.goodsPrice = ViewHolderUtils.get(convertView, R.id.goods_price);
                        holder.goodsPriceOld = ViewHolderUtils.get(convertView,
                                R.id.goods_price_old);
                        break;
                    // Order rows share one set of view ids in both layouts.
                    case 2: // 右向我方订单
                    case 8:// 左向对方
                        if (type == 8) {
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.talking_order_left_cell, null);
                        } else if (type == 2) {
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.talking_order_right_cell, null);
                        }
                        holder.time = ViewHolderUtils.get(convertView, R.id.private_message_time);
                        holder.idText = ViewHolderUtils.get(convertView, R.id.order_id);
                        holder.totalText = ViewHolderUtils.get(convertView, R.id.order_totle);
                        holder.subText = ViewHolderUtils.get(convertView, R.id.order_sulian);
                        holder.avatar = ViewHolderUtils.get(convertView, R.id.avatar);
                        break;
                    // Refund rows reuse the id and total fields of the order holder.
                    case 3: // 右向我方退款
                    case 9:// 左向对方
                        if (type == 9) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.talking_refund_left_cell, null);
                        } else if (type == 3) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.talking_refund_right_cell, null);
                        }
                        holder.time = ViewHolderUtils.get(convertView,
                                R.id.private_message_time);
                        holder.idText = ViewHolderUtils.get(convertView,
                                R.id.refund_id);
                        holder.totalText = ViewHolderUtils.get(convertView,
                                R.id.refund_sum);
                        holder.avatar = ViewHolderUtils.get(convertView,
                                R.id.avatar);
                        break;
                    // Picture rows also have the fail button and progress bar used for local
                    // uploads.
                    case 4:// 发照片消息
                    case 10:// 左向对方
                        if (type == 10) {
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.talking_pic_left_cell, null);
                        } else if (type == 4) {
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.talking_pic_right_cell, null);
                        }
                        holder.failButton = ViewHolderUtils.get(convertView,
                                R.id.send_action_fail_pic);
                        holder.progressBar = ViewHolderUtils.get(convertView,
                                R.id.send_progress_pic);
                        holder.time = ViewHolderUtils.get(convertView,
                                R.id.private_message_time);
                        holder.picSquare = ViewHolderUtils.get(convertView,
                                R.id.private_msg_pic_square);
                        holder.avatar = ViewHolderUtils.get(convertView,
                                R.id.avatar);
                        break;
                    // Audio rows have the same fail and progress views plus the playback image,
                    // mask, duration text and unread dot.
                    case 5:// 音频
                    case 11:// 左向对方
                        if (type == 11) {
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.talking_audio_left_cell, null);
                        } else if (type == 5) {
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.talking_audio_right_cell, null);
                        }
                        holder.failButton = ViewHolderUtils.get(convertView,
                                R.id.send_action_fail_pic);
                        holder.progressBar = ViewHolderUtils.get(convertView,
                                R.id.send_progress_pic);
                        holder.time = ViewHolderUtils.get(convertView,
                                R.id.private_message_time);
                        holder.audioImage = ViewHolderUtils.get(convertView,
                                R.id.private_msg_audio);
                        holder.audioMask = ViewHolderUtils.get(convertView,
                                R.id.private_msg_audio_mask);
                        holder.audioLayout = ViewHolderUtils.get(convertView,
                                R.id.private_msg_audio_ry);
                        holder.audioTime = ViewHolderUtils.get(convertView,
                                R.id.private_audio_time);
                        holder.unreadIcon = ViewHolderUtils.get(convertView,
                                R.id.unread_symbol);
                        holder.avatar = ViewHolderUtils.get(convertView,
                                R.id.avatar);
                        break;
                    // Only the left text layout has the robot tip view; the right one leaves it
                    // null.
                    case 6:
                    case 12:// 左向对方
                        if (type == 12) {
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.talking_left_cell,
                                    null);
                            holder.artificialTip = ViewHolderUtils.get(convertView, R.id.tv_artificial_service_tip);
                        } else if (type == 6) {
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.talking_right_cell,
                                    null);
                        }
                        holder.bodyContent = ViewHolderUtils.get(convertView,
                                R.id.body_content);
                        holder.avatar = ViewHolderUtils.get(convertView,
                                R.id.avatar);
                        holder.bodyText = ViewHolderUtils.get(convertView,
                                R.id.private_message_body);
                        holder.time = ViewHolderUtils.get(convertView,
                                R.id.private_message_time);
                        break;
                    default:
                        break;
                }
                convertView.setTag(holder);
            }
            // Read back for new and recycled views alike before any data is bound.
            holder = (ViewHolder) convertView.getTag();
            switch (type) {
                case 0:
                    // A system row with empty content is hidden entirely and gets no listeners.
                    String content = messages.get(position).getSysPrivateMsg().getContent();
                    if (TextUtils.isEmpty(content)) {
                        holder.sysMessage.setVisibility(View.GONE);
                    } else {
                        holder.sysMessage.setVisibility(View.VISIBLE);
                        holder.sysMessage.setText(content);
                        // When the message carries highlight text, the highlighted version
                        // replaces the plain text just set.
                        String blueContent = messages.get(position).blueContent;
                        if (!TextUtils.isEmpty(blueContent)) {
                            CharSequence highlight = highlight(content, blueContent);
                            holder.sysMessage.setText(highlight);
                        }
                        holder.sysMessage.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                YmAnalysisUtils.customEventWithLable(PrivateMsgTalkingActivity.this, "71", "帮助中心");
                                String url = messages.get(position).getSysPrivateMsg().getUrl();
                                if (!TextUtils.isEmpty(url)) {
                                    // Only URLs starting with "http:" open the web page and only
                                    // "tel:" URLs open the dialer; any other URL is ignored.
                                    if (url.startsWith("http:")) {
                                        WebViewActivity.startActivity(PrivateMsgTalkingActivity.this, "", messages.get(position).getSysPrivateMsg().getUrl());
                                    } else if (url.startsWith("tel:")) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                        // The dial intent is started with the new-task flag.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }

                                }
                            }
                        });
                        holder.sysMessage.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                String content = messages.get(position).getSysPrivateMsg().getContent();
                                showCopyDialog(content, context);
                                // Returns false, leaving the long press unconsumed.
                                return false;
                            }
                        });
                    }
                    break;
                case 1:
                case 7:
                    // Product, order, refund and audio rows take the avatar from the message
                    // sender, so sender and its avatar must be present for these types.
                    holder.avatar.setImageUrl(messages.get(position).sender.avatar.getThumb_url(),
                            R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
                    holder.goodsLogo.setImageUrl(messages.get(position).product.mainImage != null ? messages.get(
                            position).product.mainImage.getImageUrl() : "");
                    // A discount type switches the name to a corner-badge span for time-limited,
                    // price-limited or group-buy offers; with no discount info the plain name is
                    // used.
                    if (messages.get(position).product.getProductDiscountInfo() != null && messages.get(position).product.getProductDiscountInfo().getType() != null) {
                        if (messages.get(position).product.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.TIME_LIMITED) {
                            holder.goodsDescription.setText(SpanUtils.getCornerSpan(messages.get(position).product.name, context.getString(R.string.common_limit_time)));
                        } else if (messages.get(position).product.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.PRICE_LITMED) {
                            holder.goodsDescription.setText(SpanUtils.getCornerSpan(messages.get(position).product.name, context.getString(R.string.common_limit_price)));
                        } else if (messages.get(position).product.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.GROUPON) {
                            holder.goodsDescription.setText(SpanUtils.getCornerSpan(messages.get(position).product.name, context.getString(R.string.groupon)));
                        }
                    } else {
                        holder.goodsDescription.setText(messages.get(position).product.name);
                    }
                    // An original price of 0 hides the struck-through price.
                    if (messages.get(position).product.getOriPrice() == 0) {
                        holder.goodsPriceOld.setVisibility(View.GONE);
                    } else {
                        holder.goodsPriceOld.setVisibility(View.VISIBLE);
                        holder.goodsPriceOld.setText(String.format("¥ %s", messages.get(position).product.getFormatOriPrice()));
                        holder.goodsPriceOld.getPaint().setAntiAlias(true);
                        // Setting the flags replaces all paint flags with strike-through plus
                        // anti-aliasing.
                        holder.goodsPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    }
                    holder.goodsPrice.setText(String.format("¥ %s", messages.get(position).product.getFormatPrice()));
                    showTime(position, holder.time, messages);
                    holder.goodsDescription.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Product p = messages.get(position).product;
                            showCopyDialog(p.name, context);
                            return false;
                        }
                    });
                    // Tapping anywhere on the row opens the product detail, passing the product's
                    // tracing and tracking values.
                    convertView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            Product p = messages.get(position).product;
                            if (p != null) {
                                ProductDetailActivity.startActivity(context, p.id, p.tracing, p.tracking);
                            }
                        }
                    });
                    break;
                case 2:// 订单
                case 8:// 左向对方
                    showTime(position, holder.time, messages);
                    holder.idText.setText(messages.get(position).order.id);
                    // Order rows show the id, the sum with a currency sign, and the goods count as
                    // text.
                    holder.totalText.setText("¥ " + messages.get(position).order.getSum());
                    holder.subText.setText(messages.get(position).order.goodsTotal + "");
                    holder.avatar.setImageUrl(messages.get(position).sender.avatar.getThumb_url(),
                            R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
                    holder.idText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Long press on the id copies it with a label prefix.
                            showCopyDialog("订单号：" + messages.get(position).order.id, context);
                            return false;
                        }
                    });
                    convertView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // Opens the order detail with the whole order object and true as the
                            // last argument.
                            OrderDetailActivity.startActivity(context, messages.get
                                    (position).order, true);
                        }
                    });
                    break;
                case 3:// 退款
                case 9:// 左向对方
                    showTime(position, holder.time, messages);
                    holder.idText.setText(messages.get(position).refund.id);
                    holder.totalText.setText("¥ " + messages.get(position).refund.getRefundSum());
                    holder.avatar.setImageUrl(messages.get(position).sender.avatar.getThumb_url(),
                            R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
                    holder.idText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showCopyDialog("退款编号:" + messages.get(position).refund.id, context);
                            return false;
                        }
                    });
                    convertView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // Refund rows open the refund detail by id.
                            RefundDetailActivity.startRefundDetailActivity(
                                    PrivateMsgTalkingActivity.this, messages
                                            .get(position).refund.getId());
                        }
                    });
                    break;
                case 4:// 照片
                case 10:// 左向对方
                    final ImageButton failButton = holder.failButton;
                    final ProgressBar progressBar = holder.progressBar;
                    // Both status views are hidden first because recycled views may still show
                    // another row's state.
                    failButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // Failed rows show the resend button, wired to this row's own status views;
                    // sending rows show the progress bar; sent rows show neither.
                    if (messages.get(position).getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_FAIL)) {
                        holder.failButton.setVisibility(View.VISIBLE);
                        holder.failButton.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                showResendDialog(failButton, progressBar);
                            }
                        });
                    } else if (messages.get(position).getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_SENDING)) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    // Local placeholders carry the photo file path as thumb, so the picture shows
                    // before the upload finishes.
                    holder.picSquare.setImageUrl(messages.get(position).privateMsgPic.getThumb_url());
                    holder.avatar.setImageUrl(messages.get(position).sender.avatar.getThumb_url(),
                            R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
                    showTime(position, holder.time, messages);
                    holder.picSquare.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // Collects every picture message in the list and opens the viewer at
                            // the tapped one, matched by id. With pictures in rows 2, 5 and 9 and
                            // row 5 tapped, the viewer gets three images and index 1; a
                            // placeholder with no id opens at index 0.
                            int currentIndex = 0;
                            ArrayList<BaseImage> currentImages = new ArrayList<>();
                            for (int i = 0; i < messages.size(); i++) {
                                if (messages.get(i).privateMsgPic != null) {
                                    currentImages.add(messages.get(i).getPrivateMsgPic());
                                    if (messages.get(position).getId() != null && messages.get(position).getId().equals(messages.get(i).getId())) {
                                        currentIndex = currentImages.size() - 1;
                                    }
                                }
                            }

                            ProductBigPicActivity.start(PrivateMsgTalkingActivity.this, currentImages, currentIndex);
                        }
                    });
                    break;
                case 5:// 音频
                case 11:// 左向对方
                    final ImageButton failButtonAd = holder.failButton;
                    final ProgressBar progressBarAd = holder.progressBar;
                    final WebImageView audioImage = holder.audioImage;
                    final WebImageView audioMask = holder.audioMask;
                    final ImageView unreadIcon = holder.unreadIcon;
                    failButtonAd.setVisibility(View.GONE);
                    progressBarAd.setVisibility(View.GONE);
                    // Unread value 0 shows the dot and 1 hides it; any other value leaves the
                    // recycled view's visibility as it was.
                    if (messages.get(position).getPrivateMsgAudio().getUnRead() == 0) {
                        holder.unreadIcon.setVisibility(View.VISIBLE);
                    } else if (messages.get(position).getPrivateMsgAudio().getUnRead() == 1) {
                        holder.unreadIcon.setVisibility(View.GONE);
                    }
                    if (messages.get(position).getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_FAIL)) {
                        holder.failButton.setVisibility(View.VISIBLE);
                        holder.failButton.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                showResendDialog(failButtonAd, progressBarAd);
                            }
                        });
                    } else if (messages.get(position).getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_SENDING)) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    final String audioToken = messages.get(position).getPrivateMsgAudio()
                            .getAudioToken();
                    // Sent audio is downloaded to its local file each time the row is bound, so it
                    // can usually play on the first tap.
                    if (messages.get(position).getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_SUCCESS)) {
                        AudioUtils.audioDownLoad(messages.get(position).getPrivateMsgAudio().getAudioToken(),
                                AudioUtils.generateAudioFileDown(audioToken));
                    }
                    holder.avatar.setImageUrl(messages.get(position).sender.avatar.getThumb_url(),
                            R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
                    showTime(position, holder.time, messages);
                    holder.audioTime.setText(messages.get(position).privateMsgAudio.getIntervalTime()
                            + "\"");
                    // Bubble width grows with duration: a tenth of the screen plus 6 pixels per
                    // unit. On a 1080-pixel screen a 10-unit clip gets 108 plus 60, a minimum of
                    // 168.
                    int with = DeviceInfoUtils.getScreenWidth(getApplicationContext())
                            / 10;
                    with = with + messages.get(position).privateMsgAudio.getIntervalTime() * 6;
                    holder.audioLayout.setMinimumWidth(with);
                    holder.audioLayout.setOnClickListener(new NoDoubleClickListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public void onNoDoubleClick(View v) {
                            // Checks before playing whether the downloaded file is already on
                            // disk.
                            boolean flag = FileUtil.isFileExist(AudioUtils
                                    .getAudioFilePathDown(audioToken));
                            unreadIcon.setVisibility(View.GONE);
                            // While playback asks for a blank screen, the back mask is shown with
                            // a listener that consumes every touch; it is hidden again when the
                            // flag is cleared.
                            AudioAction.getInstance().setmContext(getApplicationContext(), new AudioAction.IBlankScreen() {
                                @Override
                                public void setBlankScreen(boolean flag) {
                                    if (flag) {
                                        hideMaskBack.setVisibility(View.VISIBLE);
                                        hideMaskBack.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                return true;
                                            }
                                        });
                                    } else {
                                        hideMaskBack.setVisibility(View.GONE);
                                    }
                                }
                            });
                            // Sent audio plays from the local file if present, otherwise it is
                            // downloaded and the tap plays nothing.
                            if (messages.get(position).getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_SUCCESS)) {
                                if (flag) {
                                    AudioAction.getInstance().startPlaying(position, audioMask, audioImage, AudioUtils.getAudioFilePathDown(audioToken));
                                } else {
                                    AudioUtils.audioDownLoad(messages.get(position).getPrivateMsgAudio().getAudioToken(),
                                            AudioUtils.generateAudioFileDown(audioToken));
                                }

                            } else if (messages.get(position).getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_FAIL)) {
                                // Failed rows hold the recording's local path as their token, set
                                // in addSendingMessage, so they play from that path.
                                AudioAction.getInstance().startPlaying(position, audioMask, audioImage, messages.get(position).getPrivateMsgAudio()
                                        .getAudioToken());
                            }
                        }
                    });
                    break;
                case 6:
                case 12:// 左向对方
                    if (type == 12) {
                        // Rows from others show the sender's avatar and, when a robot message with
                        // content is attached, a tip that requests a human service for that
                        // sender.
                        holder.avatar.setImageUrl(messages.get(position).sender.avatar.getThumb_url(),
                                R.drawable.default_avatar_200px,
                                ImageProcesserFactory.ProcessType.CIRCLE);

                        final RobotMsg robotMsg = messages.get(position).getRobotMsg();
                        if (robotMsg != null && !TextUtils.isEmpty(robotMsg.getContent())) {
                            holder.artificialTip.setVisibility(View.VISIBLE);
                            // The tip's highlight is applied only when the robot message has
                            // highlight text.
                            final CharSequence contents = robotMsg.getBlueContent() == null ? robotMsg.getContent()
                                    : highlight(robotMsg.getContent(), robotMsg.getBlueContent());
                            holder.artificialTip.setText(contents);
                            holder.artificialTip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestCustomerService(messages.get(position).sender.getId());
                                }
                            });
                            holder.artificialTip.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    CTOCMessage message = messages.get(position);
                                    showCopyDialog(message.content, context);
                                    // Returns true so the long press is consumed and no click
                                    // follows.
                                    return true;
                                }
                            });
                        } else {
                            holder.artificialTip.setVisibility(View.GONE);
                        }
                    } else if (type == 6) {
                        // Own text rows use the logged-in user's avatar rather than the message
                        // sender's.
                        holder.avatar.setImageUrl(LoginUserManager.getInstance()
                                        .getCurrentUser().avatar
                                        .getThumb_url(),
                                R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
                    }
                    holder.bodyText.setText(messages.get(position).content);
                    showTime(position, holder.time, messages);
                    holder.bodyContent.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            CTOCMessage message = messages.get(position);
                            showCopyDialog(message.content,
                                    context);
                            return true;
                        }
                    });
                    break;
                default:
                    break;
            }
            // Own rows open the current user's profile; all other rows open the sender's profile.
            // System rows have no avatar view, so the null check skips them.
            if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5
                    || type == 6) {
                if (holder != null && holder.avatar != null) {
                    holder.avatar.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            UserProfileActivity.startActivity(context,
                                    LoginUserManager.getInstance().getCurrentUserId());
                        }
                    });
                }
            } else {
                if (holder != null && holder.avatar != null) {
                    holder.avatar.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            UserProfileActivity.startActivity(context,
                                    messages.get(position).sender.id);
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * One holder type for all layouts; each layout fills only the fields it uses and leaves the
     * rest null.
     */
    private static class ViewHolder {
        TextView time;
        TextView goodsDescription;// 商品描述
        TextView goodsPrice;// 商品价格
        TextView goodsPriceOld;// 旧的商品价格
        TextView idText;// id
        TextView totalText;// 总金额
        TextView subText;// 订单 的数量
        WebImageView goodsLogo;// 商品标志
        WebImageView avatar;// 用户头像
        View bodyContent; // 普通文本聊天框
        TextView bodyText;// body文本
        ChatImageView picSquare;// 图片消息
        ImageButton failButton; // 消息发送失败重发
        ProgressBar progressBar; // 消息发送中ui
        RelativeLayout audioLayout;
        WebImageView audioImage;
        WebImageView audioMask;
        TextView audioTime;
        ImageView unreadIcon;
        TextView sysMessage; //系统消息内容
        TextView artificialTip;  //转换为人工服务提示
    }

    @Override
    public void finish() {
        // Reports RESULT_OK without data to the caller.
        super.finish();
        setResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled result is ignored, including a cancelled camera or gallery pick.
        if (resultCode == RESULT_CANCELED) return;
        switch (requestCode) {
            // Gallery pick: the content URI is resolved to a file path; a valid path starts the
            // image flow and breaks out, anything else falls through to the "photo not found"
            // toast.
            case 0: // 相册
                if (data != null && data.getData() != null) {
                    String path = MediaStoreUtils.getRealPathFromURI(this, data.getData());
                    if (!TextUtils.isEmpty(path)) {
                        prepareImage(path);
                        break;
                    }
                }
                YmToastUtils.showToast(getApplicationContext(), R.string.auth_photo_not_exist);
                break;
            // Camera: the photo was written to photoFile, which was chosen before the camera
            // started and may have been restored from saved state.
            case 1:
                if (photoFile != null) {
                    prepareImage(photoFile.getAbsolutePath());
                } else {
                    YmToastUtils.showToast(getApplicationContext(), "相机出错了,请重拍");
                }
                break;
            // Product sharing returns the chosen ids under "ids", which are sent as a message of
            // their own.
            case 1006://转发商品
                if (data != null) {
                    String productIds = data.getStringExtra("ids");
                    sendSharedIds(productIds);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A msgtype conversation finishes directly; other chats use the normal back handling.
        if (msgTypeMessage != null) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_msg_talking);

        // Restores the camera target so a camera result still finds it after the activity is
        // recreated.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("file");
        }

        // Injection must run first, because initTitleBar and bindViews use the annotated fields.
        Injector.inject(this);
        initTitleBar();
        initAdapter();
        bindViews();
        // The first page is loaded with the spinner before the main handler exists; only uploads
        // use that handler.
        loadMessages(0, 20, true);
        mainHandler = new Handler(getMainLooper());
        final IntentFilter intentFilter = new IntentFilter(SysConstant.INTENT_FILTER_FOR_MESSAGECOUNT_NAME);
        // Registered here and unregistered in onDestroy, so new-message broadcasts only reach a
        // live screen.
        LocalBcManager.registerReceiver(messageCountReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBcManager.unregisterReceiver(messageCountReceiver);
        // Cancels requests tied to this activity and stops any audio that is still playing.
        HttpManager.cancelRequests(this, true);
        AudioAction.getInstance().stopPlaying();
    }

    public void onListPullDown(PullToRefreshBase<ListView> refreshView) {
        // The number of rows already loaded is the offset for the next older page; with 20 rows
        // loaded, the request asks for rows 20 to 39. Local placeholder rows are included in that
        // count.
        loadMessages(messages.size(), 20, false);
    }

    public void onListPullUp(PullToRefreshBase<ListView> refreshView) {
        // Pull-up always reloads the newest page from offset 0.
        loadMessages(0, 20, true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("file");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera target file across activity recreation.
        outState.putSerializable("file", photoFile);
    }


    private void showPicChooser() {
        // All choices need mounted external storage; otherwise a toast is shown and no dialog
        // opens.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            YmToastUtils.showToast(PrivateMsgTalkingActivity.this, R.string.common_sd_un_able);
            return;
        }
        DialogUtils.showListDialog(PrivateMsgTalkingActivity.this, "",
                new String[]{"拍照", "相册", "商品", "取消"}, null, null,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Item 0 is the camera, 1 the gallery, 2 product sharing, and 3, cancel,
                        // does nothing; the request codes 0 and 1 match the cases in
                        // onActivityResult.
                        if (position == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, 0);
                        } else if (position == 0) {
                            Intent intent;
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // A temporary file is created and passed as EXTRA_OUTPUT, so the
                            // camera writes the full photo there instead of returning it in the
                            // result.
                            photoFile = ImageUtils.generateTempPictureFilePath("");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                            startActivityForResult(intent, 1);
                        } else if (position == 2) {
                            shareProduct();
                        }
                    }
                });
    }

    /**
     * 分享商品给小伙伴
     */

    private void shareProduct() {
        // When the cached user has products for sale, the share list opens at once with request
        // code 1006.
        if (LoginUserManager.getInstance().getCurrentUser().getSaleProductCount() != 0) {
            ShareProductActivity.startActivityForResult(this, 1006);
        } else {
            // Otherwise the user info is fetched again and cached before deciding; a failed fetch
            // is ignored and nothing opens.
            UserApis.requestUserInfo(this, new ResponseCallbackImpl(UserInfoResult.class) {
                @Override
                public Object getContextOrFragment() {
                    return PrivateMsgTalkingActivity.this;
                }

                @Override
                public void onSuccess(Object data) {
                    onUserInfo((UserInfoResult) data);
                }

                @Override
                public void onFailed(Throwable ex, int errorCode) {

                }

                public void onUserInfo(UserInfoResult result) {
                    LoginUserManager.getInstance().setCurrentUser(result.user);
                    if (result.user.getSaleProductCount() != 0) {
                        ShareProductActivity.startActivityForResult(PrivateMsgTalkingActivity.this, 1006);
                    } else {
                        // With still no products, a dialog offers to publish one instead.
                        showNoProductDialog();
                    }
                }
            });
        }
    }

    /**
     * 没有商品时显示一个发布商品
     */

    private void showNoProductDialog() {
        DialogUtils.showDialog(PrivateMsgTalkingActivity.this,
                0,
                R.string.public_product_no_item,
                R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button just closes the dialog; the other button opens the
                        // publish screen.
                        dialog.dismiss();
                    }
                },
                R.string.public_product_title,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(PrivateMsgTalkingActivity.this,
                                PublicProductActivity.class);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Each helper stores its argument under the extra key that initTitleBar reads.
     */
    public static void startActivity(Context context, BaseUser user) {
        Intent intent = new Intent(context, PrivateMsgTalkingActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Order order) {
        startActivity(context, order, null);
    }

    public static void startActivity(Context context, Order order, String checkAddress) {
        Intent intent = new Intent(context, PrivateMsgTalkingActivity.class);
        intent.putExtra("order_confirm_param", order);
        intent.putExtra("order_check_address", checkAddress);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Product product) {
        Intent intent = new Intent(context, PrivateMsgTalkingActivity.class);
        intent.putExtra("product", product);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, RefundDetail refund) {
        Intent intent = new Intent(context, PrivateMsgTalkingActivity.class);
        intent.putExtra("refund_detail_page", refund);
        context.startActivity(intent);
    }

    /**
     * 上传并发送语音
     */
    public void upLoadingAudio() {
        // The audio flow runs on the main handler 400 ms later: a placeholder row is added unless
        // this is a resend, then the recorded file is uploaded.
        sendType = 2;
        final File audioFile = new File(audioRecordButton.outputFile);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!resend) addSendingMessage();
                resend = false;
                UploadApis.uploadVoice(PrivateMsgTalkingActivity.this, audioFile, new UploadApis.OnGetUploadResponseListener() {

                    @Override
                    public void onUploadSuccessResponse(String url, String ts) {
                        // The upload URL replaces the local path inside the same token object the
                        // placeholder row shows, and trySend passes checkInput even with empty
                        // text because that token is set; any text still in the field is sent
                        // along.
                        mAudioToken.setAudioToken(url);
                        trySend();
                        // The local recording is deleted after the send has started, not after it
                        // succeeds.
                        audioFile.delete();
                    }

                    @Override
                    public void onUploadFail() {
                        // Upload failure flips every "sending" row to failed.
                        hideLoadingProgress();
                        markSendFailed();
                    }

                    @Override
                    public void onUploadFinish() {

                    }

                });
            }
        }, 400);
    }

    /**
     * 上传并发送图片
     */
    private void uploadPicture() {
        // Same flow as audio with a 400 ms delay; resend skips the placeholder because the failed
        // row is reused.
        sendType = 1;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!resend) addSendingMessage();
                resend = false;
                UploadApis.uploadPic(PrivateMsgTalkingActivity.this, photoFile,
                        new UploadApis.OnGetUploadResponseListener() {
                            @Override
                            public void onUploadSuccessResponse(String imageToken,
                                                                String ts) {
                                // A token is created if prepareImage did not make one, so the send
                                // still carries the uploaded image.
                                if (mImageToken == null) {
                                    mImageToken = new ProductPicToken();
                                }
                                mImageToken.imageToken = imageToken;
                                // The picture cache is cleared and photoFile dropped before
                                // sending, so a later resend of this image has no file to
                                // reprocess.
                                clearPhotoCache();
                                trySend();

                            }

                            @Override
                            public void onUploadFail() {
                                hideLoadingProgress();
                                markSendFailed();
                            }

                            @Override
                            public void onUploadFinish() {

                            }
                        });
            }
        }, 400);
    }

    /**
     * 将发送中的消息标记为发送失败
     */
    private void markSendFailed() {
        // Every row still marked as sending is flipped to failed, whichever upload it belonged to.
        for (CTOCMessage m : messages) {
            if (m.getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_SENDING)) {
                m.setPrivatePicState(CTOCMessage.PrivatePicState.PRIVATE_PIC_FAIL);
            }
        }
        updateAdapter(messages);
        // The list jumps to its last row so the failed rows are in view.
        talkingList.getRefreshableView().setSelection(messages.size());
    }

    /**
     * 添加一条发送中的消息，sendType 1图片 2音频
     */
    private void addSendingMessage() {
        // The placeholder is added to the shared list and shows as the current user's own picture
        // or audio row until a successful send reloads the list, which removes it.
        CTOCMessage waiting = new CTOCMessage();
        waiting.setPrivatePicState(CTOCMessage.PrivatePicState.PRIVATE_PIC_SENDING);
        if (sendType == 1) {
            BaseImage baseImage = new BaseImage();
            if (photoFile != null) {
                // The local file path serves as both thumb and full URL so the row can show the
                // picture at once.
                baseImage.setThumb_url(photoFile.getAbsolutePath());
                baseImage.setUrl(photoFile.getAbsolutePath());
            }
            waiting.setPrivateMsgPic(baseImage);
        } else {
            // The audio token is created here with the local file path, duration and unread value
            // 1; the upload success handler later replaces its path with the URL.
            mAudioToken = new AudioToken();
            mAudioToken.setAudioToken(audioRecordButton.outputFile);
            mAudioToken.setIntervalTime((int) audioRecordButton.recodeTime);
            mAudioToken.setUnRead(1);
            waiting.setPrivateMsgAudio(mAudioToken);
        }
        waiting.setSender(LoginUserManager.getInstance().getCurrentUser());
        waiting.setSentAt(System.currentTimeMillis());
        messages.add(waiting);
        updateAdapter(messages);
        talkingList.getRefreshableView().setSelection(messages.size());
    }

    /**
     * 清除照片缓存
     */
    private void clearPhotoCache() {
        // Deletes the whole picture directory from ImageUtils, not only the last photo.
        FileUtil.deleteFileDir(ImageUtils.getPictureFileDir());
        photoFile = null;
    }

    private void scrollToBottomDelayed() {
        // The handler binds to the calling thread's looper, so this runs the scroll there 600 ms
        // later, after the tap has been handled.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                talkingList.getRefreshableView().setSelection(talkingList.getBottom());
            }
        }, 600);
    }
}
