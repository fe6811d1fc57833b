/*
 * Shows the conversation about one product exchange, identified by the permuteId intent extra.
 * loadTalks fetches pages of talks into the shared talks list, and TalkAdapter draws them in nine
 * view types under a header showing both sides' products. Bargain rows carry agree, reject and
 * order actions that call the server and then reload the newest page. Text goes straight to
 * sendTalk; pictures pass through preparePicture and uploadPicture first, audio through
 * upLoadingAudio. pendingMessage, mImageToken, mAudioToken, uploadState, isResend and
 * capturedImageFile carry state between these steps, and a failed upload or send marks sending
 * rows as failed for showResendDialog to retry.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.CheckoutApis;
import com.bravero.ymctoc.liequnet.api.PermuteTalkApis;
import com.bravero.ymctoc.liequnet.api.UploadApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.CheckoutResult;
import com.bravero.ymctoc.net.http.response.IdResult;
import com.bravero.ymctoc.net.http.response.PermuteTalkResult;
import com.bravero.ymctoc.net.model.AudioToken;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.CTOCMessage;
import com.bravero.ymctoc.net.model.Permute;
import com.bravero.ymctoc.net.model.PermuteTalk;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductPicToken;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymctoc.receiver.LocalBcManager;
import com.bravero.ymctoc.thread.WorkingHandlerThread;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.TalkingInput;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymctoc.utility.ViewHolderUtils;
import com.bravero.ymctoc.utility.media.AudioAction;
import com.bravero.ymctoc.utility.media.AudioRecordButton;
import com.bravero.ymctoc.utility.media.AudioUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.FileUtil;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;
import com.bravero.ymsdk.widget.richtext.YmRichText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 置换沟通页面
 */
public class PermuteTalkActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult by showPickImageDialog; onActivityResult
     * switches on them to find the picture path.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 1;
    private static final int REQUEST_CODE_PICK_PICTURE = 0;

    /**
     * The outgoing message. updateTitle sets its receiver, checkSendable copies text into it, and
     * the upload callbacks attach the uploaded picture or audio. The whole object is passed to
     * sendPermuteTalk, and onTalkSent clears its parts after every response so the next send
     * starts empty.
     */
    private CTOCMessage pendingMessage = new CTOCMessage();
    /**
     * The rows the list shows. TalkAdapter reads this field directly instead of keeping a copy. An
     * offset-0 load replaces it, an older-page load prepends to it, and addPendingTalk appends
     * local placeholder rows to it.
     */
    private ArrayList<PermuteTalk> talks = new ArrayList<PermuteTalk>();
    private YmTitleBar titleBar21;
    private PullToRefreshListView talkListView;
    private GridView buyerProductsGrid;
    private TextView buyTotalPrice;
    private TextView singleBuyTotalPrice;
    private TextView sellTotalPrice;
    /**
     * Views inside the product header: the grid or the single layout for the buyer's products, the
     * seller's product strip, and the three price totals written by bindProducts.
     */
    private LinearLayout buyerSingleProductsLayout;
    private RelativeLayout buyerMultiLayout;
    private RelativeLayout buyerSingleLayout;
    private LinearLayout sellerProductsLayout;
    private LinearLayout orderButtonLayout;
    private TalkingInput talkingInput;
    private ImageView voiceSwitchButton;
    private AudioRecordButton audioRecordButton;
    private ImageView talkingPicButton;
    private EditText inputEditText;
    private TextView sendButton;
    /**
     * Shown while the keyboard is in use; touching it hides the keyboard and hides itself again.
     */
    private View hideOverlay;
    /**
     * Made visible or hidden by the AudioAction blank-screen callback during voice playback.
     */
    private View blankMask;
    private View productHeaderView;
    /**
     * Read from the intent in initViews; every load, send, accept, reject and order call passes it
     * to the server.
     */
    private String permuteId;
    /**
     * Exchange details from the newest page load; bindProducts draws the header from it, and
     * handleTalkAction takes the seller and first seller product from it to restart a rejected
     * exchange.
     */
    private Permute permute;
    private TalkAdapter talkAdapter;

    // 图片
    private File capturedImageFile;
    /**
     * Non-null means an audio message is pending. addPendingTalk creates it holding the local
     * recording path, the upload callback swaps in the uploaded URL, and onTalkSent sets it back
     * to null.
     */
    public AudioToken mAudioToken;
    /**
     * The message kind picked by checkSendable and sent with pendingMessage in sendTalk.
     */
    private PermuteTalk.PermuteState pendingTalkState;
    /**
     * Set by preparePicture with the resized bitmap's width and height; while it is non-null,
     * checkSendable treats a picture as pending. onTalkSent clears it.
     */
    public ProductPicToken mImageToken;
    /**
     * Bound to the main looper in initViews. preparePicture runs on a worker thread, so
     * uploadPicture posts its work here before touching the list or the upload API.
     */
    private Handler mainHandler;
    /**
     * True while a failed message is being retried from the resend dialog, so the upload runnables
     * skip adding a second placeholder row. Each upload runnable resets it to false once it has
     * checked it.
     */
    private boolean isResend;
    private File audioFile;

    /**
     * Decides which placeholder addPendingTalk builds and which upload showResendDialog repeats.
     * uploadPicture sets it to 1 and upLoadingAudio sets it to 2.
     */
    private int uploadState = 1;// 1 图片 ，2 音频

    /**
     * Grid of the buyer's products, used when there is more than one. Each cell is half the grid's
     * width and height, so four cells fill it; bindProducts pads two or three products up to four.
     */
    class ProductGridAdapter extends BaseAdapter {
        ArrayList<Product> products;

        public ProductGridAdapter(ArrayList<Product> products) {
            this.products = products;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                WebImageView productImage = new WebImageView(PermuteTalkActivity.this.getApplication());
                productImage.setLayoutParams(new AbsListView.LayoutParams(
                        PermuteTalkActivity.this.buyerProductsGrid.getWidth() / 2,
                        PermuteTalkActivity.this.buyerProductsGrid.getHeight() / 2
                ));
                productImage.setAdjustViewBounds(true);
                productImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView = productImage;
                convertView.setTag(productImage);
            }
            WebImageView image = (WebImageView) convertView.getTag();
            // A product without a main image is drawn as a flat colored cell instead of an image.
            if (products.get(position).getMainImage() != null) {
                image.setImageUrl(products.get(position).getMainImage().getImageUrl());
            } else {
                image.setBackgroundColor(getResources().getColor(R.color.c_da));
            }
            return image;
        }
    }

    /**
     * Views for picture, audio and text rows. Which fields are filled depends on the view type
     * that inflated the cell; the rest stay null.
     */
    private static class TalkCellHolder {
        // 显示时间
        TextView timeLabel;
        // 内容
        TextView contentText;
        // 时长
        TextView audioTimeText;
        WebImageView avatar;
        WebImageView contentImage;
        WebImageView audioMaskImage;
        RelativeLayout audioLayout;
        // 图片发送失败按钮
        ImageButton failButton;
        // 语音未播放的红点
        ImageView unreadSymbol;
        ProgressBar sendingProgress;
    }

    /**
     * Adapter for the conversation list. It reads and replaces the activity's talks field rather
     * than holding its own list, so changes made by the activity show after notifyDataSetChanged.
     */
    private class TalkAdapter extends BaseAdapter {
        private Context context;

        public TalkAdapter(Context context) {
            this.context = context;
        }

        // 文本置换请求相关的View
        class BargainCellHolder {
            // 用户LOGO
            WebImageView userLogo;
            // 原因
            TextView causeText;
            // 同意
            TextView agreeText;
            // 拒绝
            TextView rejectText;
            // 时间戳
            TextView timeText;
            // 查看订单
            TextView orderNavigationText;
            // 交易状态
            View statusLayout;
            // 查看订单布局
            View orderLayout;
            // 文本内容
            TextView contentText;
            // 布局内容
            FrameLayout contentFrame;
            // 交易布局
            RelativeLayout contentLayout;
            View separator;

            /**
             * Looks up every view of a bargain row and sets this holder as the row's tag, which is
             * why getView can just call the constructor and later read the holder back through
             * getTag.
             */
            public BargainCellHolder(View view) {
                this.userLogo = (WebImageView) ViewHolderUtils.get(view, R.id.bargain_user_logo);
                this.causeText = (TextView) ViewHolderUtils.get(view, R.id.bargain_cause);
                this.agreeText = (TextView) ViewHolderUtils.get(view, R.id.bargain_agreen);
                this.rejectText = (TextView) ViewHolderUtils.get(view, R.id.bargain_reject);
                this.timeText = (TextView) ViewHolderUtils.get(view, R.id.bargain_time);
                this.orderNavigationText = (TextView) ViewHolderUtils.get(view, R.id.bargain_order_navigation);
                this.statusLayout = ViewHolderUtils.get(view, R.id.bargain_status_layout);
                this.orderLayout = ViewHolderUtils.get(view, R.id.bargain_order_layout);
                this.contentText = (TextView) ViewHolderUtils.get(view, R.id.permute_content_txt);
                this.contentFrame = (FrameLayout) ViewHolderUtils.get(view, R.id.permute_content);
                this.contentLayout = (RelativeLayout) ViewHolderUtils.get(view, R.id.permute_content_layout);
                this.separator = ViewHolderUtils.get(view, R.id.separator);

                view.setTag(this);
            }
        }

        /**
         * Holds the rich-text view of a system-message row (view type 0).
         */
        class SystemInfoHolder {
            YmRichText richText;
        }

        /**
         * Assigns the activity's own field, so afterwards the adapter and the activity share the
         * same list object.
         */
        public void setTalks(ArrayList<PermuteTalk> talks) {
            PermuteTalkActivity.this.talks = talks;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty conversation instead of failing.
            return PermuteTalkActivity.this.talks == null ? 0 : PermuteTalkActivity.this.talks.size();
        }

        @Override
        public Object getItem(int position) {
            return PermuteTalkActivity.this.talks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Must match the values getItemViewType returns (0 to 8). ListView only recycles a cell
         * into rows of the same type, which getView relies on when it reuses a convertView without
         * re-inflating.
         */
        @Override
        public int getViewTypeCount() {
            return 9;
        }

        @Override
        public int getItemViewType(int position) {
            // userType 3 gives the system style (0). Other rows split first by sender, own (1 to
            // 4, right-side layouts) or the other party's (5 to 8, left-side layouts), then by
            // state: picture, audio, text, or any other state as a bargain row. Example: an audio
            // talk from the other party gives 6.
            int type;
            if (talks.get(position).getUserType() == 3) {
                type = 0;// 系统消息样式
            } else {
                if (isSelfTalk(talks.get(position))) {
                    //(type =1)自己发送的图片消息
                    if (talks.get(position).getPermuteState().equals(PermuteTalk.PermuteState.PERMUTE_TALK_PIC))

                        type = 1;
                        //语音消息
                    else if (talks.get(position).getPermuteState().equals(PermuteTalk.PermuteState.PERMUTE_TALK_AUDIO))

                        type = 2;
                        // 文字消息
                    else if (talks.get(position).getPermuteState().equals(PermuteTalk.PermuteState.PERMUTE_TALK_TXT))
                        type = 3;
                    else type = 4;

                } else {

                    if (talks.get(position).getPermuteState().equals(PermuteTalk.PermuteState.PERMUTE_TALK_PIC))
                        type = 5;
                    else if (talks.get(position).getPermuteState().equals(PermuteTalk.PermuteState.PERMUTE_TALK_AUDIO))
                        type = 6;
                    else if (talks.get(position).getPermuteState().equals(PermuteTalk.PermuteState.PERMUTE_TALK_TXT))
                        type = 7;
                    else
                        type = 8;
                }
            }
            return type;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a layout only when there is no recycled cell; a recycled convertView
            // already has the right layout and holder because ListView only passes back cells of
            // the same type.
            int type = getItemViewType(position);
            TalkCellHolder holder = null;
            // 首先处理系统消息样式
            if (convertView == null) {
                switch (type) {
                    case 0:
                        convertView = LayoutInflater.from(context).inflate(R.layout.permute_talk_system_info, null);
                        SystemInfoHolder systemInfoholder = new SystemInfoHolder();
                        systemInfoholder.richText = (YmRichText) ViewHolderUtils.get(convertView, R.id.bargain_sys_content);
                        convertView.setTag(systemInfoholder);
                        break;

                    case 1:
                    case 5:
                        holder = new TalkCellHolder();
                        if (type == 5) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.talking_pic_left_cell, null);
                        } else if (type == 1) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.talking_pic_right_cell, null);
                        }
                        holder.failButton = (ImageButton) ViewHolderUtils.get(convertView, R.id.send_action_fail_pic);
                        holder.sendingProgress = (ProgressBar) ViewHolderUtils.get(convertView, R.id.send_progress_pic);
                        holder.timeLabel = (TextView) ViewHolderUtils.get(convertView, R.id.private_message_time);
                        holder.contentImage = (WebImageView) ViewHolderUtils.get(convertView, R.id.private_msg_pic_square);
                        holder.avatar = (WebImageView) ViewHolderUtils.get(convertView, R.id.avatar);
                        convertView.setTag(holder);
                        break;

                    case 2:
                    case 6:
                        if (type == 6) {
                            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.talking_audio_left_cell, null);
                        } else if (type == 2) {
                            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.talking_audio_right_cell, null);
                        }
                        // 初始化
                        holder = new TalkCellHolder();

                        holder.failButton = (ImageButton) ViewHolderUtils.get(convertView, R.id.send_action_fail_pic);
                        holder.sendingProgress = (ProgressBar) ViewHolderUtils.get(convertView, R.id.send_progress_pic);
                        holder.timeLabel = (TextView) ViewHolderUtils.get(convertView, R.id.private_message_time);

                        holder.contentImage = (WebImageView) ViewHolderUtils.get(convertView, R.id.private_msg_audio);
                        holder.audioMaskImage = (WebImageView) ViewHolderUtils.get(convertView, R.id.private_msg_audio_mask);
                        holder.audioLayout = (RelativeLayout) ViewHolderUtils.get(convertView, R.id.private_msg_audio_ry);

                        holder.audioTimeText = (TextView) ViewHolderUtils.get(convertView, R.id.private_audio_time);
                        holder.unreadSymbol = (ImageView) ViewHolderUtils.get(convertView, R.id.unread_symbol);
                        holder.avatar = (WebImageView) ViewHolderUtils.get(convertView, R.id.avatar);

                        convertView.setTag(holder);
                        break;

                    case 3:

                    case 7:

                        holder = new TalkCellHolder();

                        if (type == 7) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.permute_talking_left_cell, null);
                        } else if (type == 3) {

                            convertView = LayoutInflater.from(context).inflate(R.layout.permute_talking_right_cell, null);
                        }

                        holder.avatar = (WebImageView) ViewHolderUtils.get(convertView, R.id.avatar);
                        holder.contentText = (TextView) ViewHolderUtils.get(convertView, R.id.private_message_body);
                        holder.timeLabel = (TextView) ViewHolderUtils.get(convertView, R.id.private_message_time);

                        convertView.setTag(holder);
                        break;

                    case 4:
                    case 8:

                        if (type == 8) {

                            convertView = LayoutInflater.from(context).inflate(R.layout.permute_talk_left_cell, null);
                        } else if (type == 4) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.permute_talk_right_cell, null);
                        }

                        // 构造时把自己设为tag
                        new BargainCellHolder(convertView);
                        break;
                    default:
                        break;
                }
            }

            // 绑定数据
            if (type == 0) {
                SystemInfoHolder systemInfoHolder = (SystemInfoHolder) convertView.getTag();
                String string = talks.get(position).content;
                // Example: "abc《xyz》" splits into "abc" and "《xyz》". Clicking the second part
                // opens the explanation page at talks.get(0).getPermuteUrl(). Text without 《 is
                // set as is.
                if (string.length() > 0 && string.contains("《")) {
                    // 把内容分为左右两个部分
                    String part1 = string.substring(0, string.indexOf("《"));
                    String part2 = string.substring(string.indexOf("《"));
                    systemInfoHolder.richText.reset();
                    systemInfoHolder.richText.addText(part1);
                    systemInfoHolder.richText.addText(part2, getResources().getColor(R.color.TextColorBlue), new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            WebViewActivity.startActivity(PermuteTalkActivity.this, "置换说明", talks.get(0).getPermuteUrl());
                        }
                    });
                    systemInfoHolder.richText.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {

                        }
                    });
                } else {
                    if (string != null)
                        systemInfoHolder.richText.setText(string);
                }

            } else if (type == 4 || type == 8) {// 文本置换相关的选项
                // Bargain rows read back the holder the BargainCellHolder constructor stored as
                // the tag.
                bindTalkItem((BargainCellHolder) convertView.getTag(), talks.get(position), type);
            } else {
                // Picture, audio and text rows share TalkCellHolder; bindTalkCell receives the
                // view type and the list index separately.
                holder = (TalkCellHolder) convertView.getTag();
                bindTalkCell(holder, talks, type, position);
            }
            return convertView;
        }

        /**
         * Fills a bargain row. It sets the text, time, avatar and a bubble matching the sender's
         * side, then for each permuteState shows or hides the agree/reject status row, the order
         * link, the separator and the avatar, and resizes the layouts. Cells are recycled across
         * states, so every branch sets the visibility it needs instead of relying on defaults.
         */
        private void bindTalkItem(BargainCellHolder holder, final PermuteTalk talk, int type) {

            holder.contentText.setText(talk.content);
            Log.i("fillAdapterData", talk.content);
            holder.timeText.setText(DateTimeUtils.formatDateTime(talk.permuteTime, true, 0));
            holder.userLogo.setImageUrl(talk.permuteUser.avatar.getThumb_url(),
                    R.drawable.default_avatar_200px,
                    ImageProcesserFactory.ProcessType.CIRCLE);
            holder.contentText.setVisibility(View.VISIBLE);
            //保证内容显示位置
            holder.contentText.setGravity(Gravity.CENTER);
            // Type 4 is the user's own bargain row: white text, light separator and sender bubble.
            // Type 8 uses the receiver bubble and darker colors.
            if (type == 4) {//自己
                holder.contentText.setTextColor(Color.WHITE);
                holder.separator.setBackgroundColor(getResources().getColor(R.color.white_50));

                holder.contentFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.sender_bubble_1));
            } else {
                holder.contentText.setTextColor(getResources().getColor(R.color.common_background));
                holder.contentFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.receiver_bubble_1));
                holder.separator.setBackgroundColor(getResources().getColor(R.color.c_ca_50));

            }
            holder.contentText.setGravity(Gravity.CENTER);
            holder.timeText.setText(DateTimeUtils.formatDateTime(talk.permuteTime, true, 0));
            holder.userLogo.setImageUrl(talk.permuteUser.avatar.getThumb_url(),
                    R.drawable.default_avatar_200px,
                    ImageProcesserFactory.ProcessType.CIRCLE);
            holder.contentText.setVisibility(View.VISIBLE);

            // An exchange offer. The sender sees only the offer text; the other party gets the
            // agree/reject status row at a fixed size.
            if (talk.permuteState.equals(PermuteTalk.PermuteState.BUYER_OFFER_PERMUTE)) {
                //收到时为买家自己的
                if (isSelfTalk(talk)) {
                    holder.statusLayout.setVisibility(View.GONE);
                    holder.separator.setVisibility(View.GONE);
                    holder.orderLayout.setVisibility(View.GONE);
                    Log.i("BUYER_OFFER_PERMUTE", "不显示状态");
                }
                //收到时为卖家提出的
                else {
                    holder.statusLayout.setVisibility(View.VISIBLE);
                    // 背景图居中
                    holder.contentText.setGravity(Gravity.CENTER);
                    holder.agreeText.setText(context.getString(R.string.agree));
                    holder.separator.setVisibility(View.VISIBLE);
                    // The separator spans the full width above the status row. The sizes below are
                    // dip values converted to pixels: 35 dp high and 298 dp wide.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.separator.getLayoutParams();
                    lp.width = LayoutParams.MATCH_PARENT;
                    holder.separator.setLayoutParams(lp);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentLayout.getLayoutParams();
                    layoutParams.height = DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 35);
                    layoutParams.width = DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 298);

                    holder.orderLayout.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.statusLayout.getLayoutParams();
                    lp1.height = DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 35);
                    lp1.width = DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 298);
                    lp1.setMargins(0, 0, 0, 0);

                    holder.orderLayout.setVisibility(View.GONE);
                    holder.userLogo.setVisibility(View.VISIBLE);
                }

            } else if (talk.permuteState.equals(PermuteTalk.PermuteState.BUYER_OFFER_ORDERED)) {
                holder.statusLayout.setVisibility(View.GONE);
                holder.causeText.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
                holder.userLogo.setVisibility(View.VISIBLE);
                if (LoginUserManager.getInstance().isCurrentUser(talk.permuteUser)) {
                    holder.orderLayout.setVisibility(View.GONE);
                } else {
                    holder.orderLayout.setVisibility(View.VISIBLE);
                    holder.separator.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.separator.getLayoutParams();
                    lp.width = LayoutParams.MATCH_PARENT;
                    holder.separator.setLayoutParams(lp);

                    holder.orderNavigationText.setText(context.getString(com.bravero.ymctoc.R.string.bargain_order_btn_navigation));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentLayout.getLayoutParams();
                    layoutParams.height = LayoutParams.WRAP_CONTENT;
                    layoutParams.width = LayoutParams.WRAP_CONTENT;
                    layoutParams.setMargins(0, DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 10), 0, DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 10));
                    holder.contentLayout.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.orderLayout.getLayoutParams();
                    layoutParams1.height = LayoutParams.WRAP_CONTENT;
                    layoutParams1.width = LayoutParams.WRAP_CONTENT;

                    holder.orderLayout.setLayoutParams(layoutParams1);

                }
            } else if (talk.permuteState.equals(PermuteTalk.PermuteState.SELLER_OFFER_ORDERED)) {

                holder.statusLayout.setVisibility(View.GONE);
                holder.causeText.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
                holder.userLogo.setVisibility(View.VISIBLE);
                if (LoginUserManager.getInstance().isCurrentUser(talk.permuteUser)) {
                    holder.orderLayout.setVisibility(View.GONE);
                } else {
                    holder.orderLayout.setVisibility(View.VISIBLE);

                    holder.orderNavigationText.setText(context.getString(com.bravero.ymctoc.R.string.bargain_order_btn_navigation));

                    holder.separator.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.separator.getLayoutParams();
                    lp.width = LayoutParams.MATCH_PARENT;
                    holder.separator.setLayoutParams(lp);
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentLayout.getLayoutParams();
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                layoutParams.width = LayoutParams.WRAP_CONTENT;
                layoutParams.setMargins(0, DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 10), 0, DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 10));
                holder.contentLayout.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.orderLayout.getLayoutParams();
                layoutParams1.height = LayoutParams.WRAP_CONTENT;
                layoutParams1.width = LayoutParams.WRAP_CONTENT;

                holder.orderLayout.setLayoutParams(layoutParams1);

            } else if (talk.permuteState.equals(PermuteTalk.PermuteState.PERMUTE_INVALID)) {//置换关闭
                holder.statusLayout.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
                holder.orderLayout.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
                holder.userLogo.setVisibility(View.VISIBLE);
                Log.i("PERMUTE_INVALID", "置换无效");

            } else if (talk.permuteState.equals(PermuteTalk.PermuteState.SELLER_ACCEPT)) {//置换有效
                holder.statusLayout.setVisibility(View.GONE);
                holder.separator.setVisibility(View.VISIBLE);
                holder.causeText.setVisibility(View.GONE);
                holder.userLogo.setVisibility(View.GONE);
                holder.orderLayout.setVisibility(View.VISIBLE);
                holder.contentText.setGravity(Gravity.CENTER);
                holder.orderNavigationText.setText(context.getString(com.bravero.ymctoc.R.string.permute_order_confirm));
                holder.userLogo.setVisibility(View.GONE);
                holder.orderNavigationText.setTextColor(getResources().getColor(R.color.blue_0c85fe));
                holder.contentText.setTextColor(getResources().getColor(R.color.common_background));
                Log.i("SELLER_ACCEPT===", "卖家同意去下单");
                // The content text gets fresh params centering it in its RelativeLayout parent,
                // replacing whatever params the layout or a previous bind gave it.
                RelativeLayout.LayoutParams rootlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                rootlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.contentText.setLayoutParams(rootlayoutParams);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentLayout.getLayoutParams();
                layoutParams.height = DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 35);
                layoutParams.width = DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 308);
                layoutParams.setMargins(0, 0, 0, 0);
                holder.contentLayout.setLayoutParams(layoutParams);
                Log.i("width", holder.contentLayout.getWidth() + "");
                Log.i("height", holder.contentLayout.getHeight() + "");
                holder.separator.setBackgroundColor(getResources().getColor(R.color.c_ca_50));
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.orderLayout.getLayoutParams();
                layoutParams1.height = DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 35);
                layoutParams.width = DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 308);

                holder.orderLayout.setLayoutParams(layoutParams1);
                holder.contentFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.pertum_bg));
            } else if (talk.permuteState.equals(PermuteTalk.PermuteState.SELLER_REJECT)) {//卖家拒绝
                holder.statusLayout.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
                holder.userLogo.setVisibility(View.VISIBLE);
                holder.causeText.setVisibility(View.GONE);
                if (isSelfTalk(talk)) {//操作者为买家
                    holder.orderLayout.setVisibility(View.GONE);
                } else {
                    holder.orderLayout.setVisibility(View.VISIBLE);
                    holder.separator.setVisibility(View.VISIBLE);
                    holder.orderNavigationText.setText(context.getString(com.bravero.ymctoc.R.string.permute_regain));


                    RelativeLayout.LayoutParams rootlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    rootlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentLayout.getLayoutParams();
                    layoutParams.height = DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 35);
                    layoutParams.width = DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 280);
                    layoutParams.setMargins(0, 0, 0, 0);
                    holder.contentLayout.setLayoutParams(layoutParams);
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.orderLayout.getLayoutParams();
                    layoutParams1.height = DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 35);
                    layoutParams1.width = DeviceInfoUtils.dip2px(PermuteTalkActivity.this, 280);

                    holder.orderLayout.setLayoutParams(layoutParams);
                }
            }
            // Listeners are set again on every bind so they capture this row's talk rather than
            // the talk a recycled cell showed before. Agree and reject go to the seller-side API
            // calls, the avatar opens the sender's profile, and the order link goes to
            // handleTalkAction.
            holder.agreeText.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    acceptPermute(talk);
                }
            });

            holder.rejectText.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    rejectPermute(talk);
                }
            });
            holder.userLogo.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    UiNavigation.startUserProfileActivity(context, talk.permuteUser.id);

                }
            });
            holder.orderNavigationText.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    handleTalkAction(talk);

                }
            });
        }
    }

    /**
     * Fetches one page for this exchange. Every caller passes 20 as pageNum and passes position 0
     * for the newest page or talks.size() for older talks. The progress indicator is shown only
     * when needShowProgress is true, but both success and failure hide it and end the
     * pull-to-refresh state.
     */
    private void loadTalks(final int position, int pageNum, boolean needShowProgress) {
        if (needShowProgress) {
            showLoadingProgress();
        }
        PermuteTalkApis.getPermuteTalk(permuteId, pageNum, position, new ResponseCallbackImpl(PermuteTalkResult.class) {
            @Override
            public void onSuccess(Object response) {
                onTalksLoaded((PermuteTalkResult) response);
            }

            @Override
            public Object getContextOrFragment() {
                return PermuteTalkActivity.this;
            }

            @Override
            public void onFailed(Throwable error, int code) {
                hideLoadingProgress();
                talkListView.onRefreshComplete();
            }

            public void onTalksLoaded(PermuteTalkResult permuteTalkResult) {
                hideLoadingProgress();
                talkListView.onRefreshComplete();

                // With no usable result the input bar is hidden, so nothing can be sent into a
                // conversation that failed to load.
                if (permuteTalkResult == null || !permuteTalkResult.isSucceeded() || permuteTalkResult.permuteTalks == null) {
                    // 空页面显示
                    talkingInput.setVisibility(View.GONE);
                    YmToastUtils.showToast(getApplicationContext(), "获取数据错误");
                    return;
                }

                // Offset 0 replaces the exchange details and the whole list, dropping local
                // placeholder rows, and refreshes the title and header. A non-zero offset puts the
                // older page in front of the rows already shown.
                if (position == 0) {
                    permute = permuteTalkResult.permuteProduct;
                    talks = permuteTalkResult.permuteTalks;
                    updateTitle();
                } else {
                    talks.addAll(0, permuteTalkResult.permuteTalks);
                }

                if (position != 0) {
                    ((ListView) talkListView.getRefreshableView()).setSelection(talkListView.getTop());
                }
                // A page shorter than the 20 requested means no older talks remain, so pull-down
                // (older page) is turned off and only pull-up (reload newest) stays. Example: a
                // page of 12 rows leaves only PULL_FROM_END.
                if (permuteTalkResult.permuteTalks.size() < 20) {
                    talkListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                } else {
                    talkListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                refreshAdapter();

            }
        });
    }

    /**
     * The third argument is the view type and the fourth is the row's index in talk. Each case
     * binds one kind of content, then the avatar click at the end opens the current user's profile
     * for own rows and the sender's profile otherwise.
     */
    private void bindTalkCell(final TalkCellHolder holder, final ArrayList<PermuteTalk> talk, int position, final int position1) {
        switch (position) {
            case 1:
            case 5:


                final ImageButton failButton = holder.failButton;
                final ProgressBar progressBar = holder.sendingProgress;

                // Both indicators are hidden first because the cell may be recycled; the send
                // state then turns one of them back on.
                failButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                if (talk.get(position1).ctocMessage.getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_FAIL)) {
                    holder.failButton.setVisibility(View.VISIBLE);
                    holder.failButton.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            showResendDialog(failButton, progressBar);
                        }
                    });
                } else if (talk.get(position1).ctocMessage.getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_SENDING)) {
                    holder.sendingProgress.setVisibility(View.VISIBLE);
                }


                holder.contentImage.setImageUrl(talk.get(position1).ctocMessage.privateMsgPic.getImageUrl(), R.drawable.ani_progressbar_loading_img, ImageProcesserFactory.ProcessType.ROUND_WIDTH);
                holder.avatar.setImageUrl(talk.get(position1).ctocMessage.sender.avatar.getThumb_url(),
                        R.drawable.default_avatar_200px,
                        ImageProcesserFactory.ProcessType.CIRCLE);

                bindTimeLabel(position1, holder.timeLabel, talk);
                // Opens the big-picture viewer over every picture row in the list, starting at the
                // tapped one. Example: rows [text, picture, text, picture] with index 3 tapped
                // give two images and start position 1.
                holder.contentImage.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        ArrayList<BaseImage> baseImages = new ArrayList<BaseImage>();
                        int cellPosition = 0;
                        for (int i = 0; i < talk.size(); i++) {
                            if (talk.get(i).getPermuteState().equals(PermuteTalk.PermuteState.PERMUTE_TALK_PIC)) {
                                baseImages.add(talk.get(i).ctocMessage.getPrivateMsgPic());
                                if (i == position1) {
                                    cellPosition = baseImages.size() - 1;
                                }
                            }
                        }
                        ProductBigPicActivity.start(PermuteTalkActivity.this, baseImages, cellPosition);
                    }
                });
                break;
            case 2:
            case 6:
                final ImageButton failButton1 = holder.failButton;
                final ProgressBar progressBar1 = holder.sendingProgress;
                final WebImageView audioView = holder.contentImage;
                final WebImageView audioMaskView = holder.audioMaskImage;
                final ImageView imageView = holder.unreadSymbol;
                failButton1.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
                // An unread value of 0 shows the red dot and 1 hides it; other values leave the
                // dot as the recycled cell had it.
                if (talk.get(position1).ctocMessage.getPrivateMsgAudio().getUnRead() == 0) {
                    holder.unreadSymbol.setVisibility(View.VISIBLE);
                } else if (talk.get(position1).ctocMessage.getPrivateMsgAudio().getUnRead() == 1) {
                    holder.unreadSymbol.setVisibility(View.GONE);
                }
                if (talk.get(position1).ctocMessage.getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_FAIL)) {
                    holder.failButton.setVisibility(View.VISIBLE);
                    holder.failButton.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            showResendDialog(failButton1, progressBar1);
                        }
                    });
                } else if (talk.get(position1).ctocMessage.getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_SENDING)) {
                    holder.sendingProgress.setVisibility(View.VISIBLE);
                }


                final String file = talk.get(position1).ctocMessage.getPrivateMsgAudio().getAudioToken();

                // A sent recording is downloaded as soon as its row is bound, so the file is
                // usually present before it is tapped.
                if (talk.get(position1).ctocMessage.getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_SUCCESS)) {
                    AudioUtils.audioDownLoad(talk.get(position1).ctocMessage.getPrivateMsgAudio().getAudioToken(), AudioUtils.generateAudioFileDown(file));

                }
                holder.avatar.setImageUrl(talk.get(position1).ctocMessage.sender.avatar.getThumb_url(),
                        R.drawable.default_avatar_200px,
                        ImageProcesserFactory.ProcessType.CIRCLE);
                bindTimeLabel(position1, holder.timeLabel, talk);

                // Bubble width grows with duration: a tenth of the screen width plus 6 px per
                // interval unit. Example: a 1080 px screen and an interval of 10 give 108 + 60 =
                // 168 px minimum.
                int wide = DeviceInfoUtils.getScreenWidth(getApplicationContext());
                int minWidth = wide / 10;
                int width = minWidth + talk.get(position1).ctocMessage.privateMsgAudio.getIntervalTime() * 6;
                holder.audioLayout.setMinimumWidth(width);
                holder.audioTimeText.setText(talk.get(position1).ctocMessage.privateMsgAudio.getIntervalTime() + "\"");
                // Tapping hides the red dot and registers the blank-screen callback with
                // AudioAction. A sent recording plays from the downloaded file, or starts the
                // download if the file is not there yet. A failed one plays its token, which
                // addPendingTalk filled with the local recording path.
                holder.audioLayout.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        imageView.setVisibility(View.GONE);
                        AudioAction.getInstance().setmContext(PermuteTalkActivity.this.getApplicationContext(), new AudioAction.IBlankScreen() {

                            @Override
                            public void setBlankScreen(boolean falg) {
                                if (falg) {
                                    blankMask.setVisibility(View.VISIBLE);

                                } else {
                                    blankMask.setVisibility(View.GONE);
                                }
                            }
                        });
                        boolean isDownLoad = FileUtil.isFileExist(AudioUtils.getAudioFilePathDown(file));

                        if (talk.get(position1).ctocMessage.getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_SUCCESS)) {
                            if (isDownLoad) {
                                AudioAction.getInstance().startPlaying(position1, audioMaskView, audioView, AudioUtils.getAudioFilePathDown(file));
                            } else {

                                AudioUtils.audioDownLoad(talk.get(position1).ctocMessage.getPrivateMsgAudio().getAudioToken(), AudioUtils.generateAudioFileDown(file));
                            }
                        } else if (talk.get(position1).ctocMessage.getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_FAIL)) {
                            AudioAction.getInstance().startPlaying(position1, audioMaskView, audioView, talk.get(position1).ctocMessage.getPrivateMsgAudio().getAudioToken());

                        }
                    }
                });
                break;
            case 3:
                // 文本聊天 语音消息单独处理
            case 7:
                // Text rows from the other party show the sender's avatar; own rows show the
                // current user's avatar.
                if (position == 7) {
                    holder.avatar.setImageUrl(talk.get(position1).ctocMessage.sender.avatar.getThumb_url(),
                            R.drawable.default_avatar_200px,
                            ImageProcesserFactory.ProcessType.CIRCLE);
                } else if (position == 3) {
                    holder.avatar.setImageUrl(LoginUserManager.getInstance().getCurrentUser().avatar.getThumb_url(),
                            R.drawable.default_avatar_200px,
                            ImageProcesserFactory.ProcessType.CIRCLE);
                }
                holder.contentText.setText(talk.get(position1).ctocMessage.content);
                bindTimeLabel(position1, holder.timeLabel, talk);

                // A long press offers to copy the text. Returning false leaves the event
                // unconsumed.
                holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showCopyDialog(talk.get(position1).ctocMessage.content, getApplicationContext());
                        return false;
                    }
                });
                break;
            default:
                break;
        }
        // Types 1 to 3 are own rows and open the current user's profile; 5 to 7 open the sender's.
        // Bargain and system rows never reach this method.
        if (position == 1 || position == 2 || position == 3) {
            if (holder != null && holder.avatar != null) {
                holder.avatar.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        UserProfileActivity.startActivity(PermuteTalkActivity.this, LoginUserManager.getInstance().getCurrentUserId());
                    }
                });
            }
        } else if (holder != null && holder.avatar != null) {
            holder.avatar.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    UserProfileActivity.startActivity(PermuteTalkActivity.this, talk.get(position1).ctocMessage.sender.id);
                }
            });

        }
    }


    // 与上一条消息间隔超过5分钟时才显示时间
    private void bindTimeLabel(int position, TextView timeLabel, ArrayList<PermuteTalk> dataTalk) {
        // Visibility is reset first because a recycled label may have been hidden by an earlier
        // bind.
        timeLabel.setVisibility(View.VISIBLE);

        // The first row always shows its time, and so does a row whose previous row has no chat
        // message. Otherwise the time shows only when DateTimeUtils.getMinutes of the two sentAt
        // values exceeds 5.
        if (position > 0) {
            if (dataTalk.get(position - 1).ctocMessage != null) {
                if (DateTimeUtils.getMinutes(dataTalk.get(position).ctocMessage.
                        sentAt, dataTalk.get(position - 1).ctocMessage.sentAt) > 5) {
                    timeLabel.setText(DateTimeUtils.formatDateTime(dataTalk.get(position).ctocMessage.sentAt, true, 0));
                } else {
                    timeLabel.setVisibility(View.GONE);
                }
            } else {
                timeLabel.setText(DateTimeUtils.formatDateTime(dataTalk.get(position).ctocMessage.sentAt, true, 0));
            }

        } else {
            timeLabel.setText(DateTimeUtils.formatDateTime(dataTalk.get(position).ctocMessage.sentAt, true, 0));

        }
    }

    /**
     * Points the adapter at the given list (the activity's talks field in every call here) and
     * redraws.
     */
    private void updateTalkList(ArrayList<PermuteTalk> allTalks) {
        talkAdapter.setTalks(allTalks);
        talkAdapter.notifyDataSetChanged();
    }

    /**
     * Starts this screen; initViews reads the permuteId extra set here.
     */
    public static void startPermuteActivity(Activity activity, String permuteId) {
        Intent intent = new Intent(activity, PermuteTalkActivity.class);
        intent.putExtra("permuteId", permuteId);
        activity.startActivity(intent);
    }

    /**
     * Runs the action behind a bargain row's link. An accepted exchange goes to ordering, a placed
     * order opens its detail, and a rejection restarts selection with the first seller product and
     * seller, then closes this screen. talk.id is parsed with Integer.valueOf, which throws
     * NumberFormatException for a non-numeric id.
     */
    private void handleTalkAction(PermuteTalk talk) {
        if (talk.permuteState.equals(PermuteTalk.PermuteState.SELLER_ACCEPT)) {
            placeOrder(1, permuteId, Integer.valueOf(talk.id));
        } else if (talk.permuteState.equals(PermuteTalk.PermuteState.BUYER_OFFER_ORDERED) || talk.permuteState.equals(PermuteTalk.PermuteState.SELLER_OFFER_ORDERED)) {
            // The last argument is whether the talk's userType is 1.
            OrderDetailActivity.startActivity(this, talk.order, talk.userType == 1);
        } else if (talk.permuteState.equals(PermuteTalk.PermuteState.SELLER_REJECT)) {
            SelPermuteActivity.startActivityAgain(permute.getSellerProducts().get(0).id, permute.seller.id, this, "againPermute");
            finish();
        }
    }

    /**
     * Asks the server to check out the exchange. On errorCode 0 it stores permuteId and talkId on
     * the result so the confirmation screen can tie the order back to this talk, then opens that
     * screen with "4".
     */
    private void placeOrder(int type, final String permuteId, final int talkId) {
        showLoadingProgress();
        CheckoutApis.buyPermuteProduct(permuteId, talkId, type, new ResponseCallbackImpl(CheckoutResult.class) {
            @Override
            public void onSuccess(Object response) {
                onOrderPlaced((CheckoutResult) response);
            }

            @Override
            public Object getContextOrFragment() {
                return PermuteTalkActivity.this;
            }

            @Override
            public void onFailed(Throwable error, int code) {
                hideLoadingProgress();
                YmToastUtils.showToast(getApplicationContext(), "下单失败");
            }

            public void onOrderPlaced(CheckoutResult checkoutResult) {
                hideLoadingProgress();
                if (checkoutResult != null && checkoutResult.errorCode == 0) {
                    checkoutResult.permuteId = permuteId;
                    checkoutResult.permuteTalkId = talkId;
                    UiNavigation.startOrderConfirmActivity(PermuteTalkActivity.this, checkoutResult, "4");
                } else {
                    YmToastUtils.showToast(getApplicationContext(), "下单失败");
                }
            }
        });
    }

    /**
     * A talk already in SELLER_ACCEPT goes straight to ordering. Otherwise sellerAccept is called
     * with the buyer's id and the talk id, and the result is toasted.
     */
    private void acceptPermute(final PermuteTalk talk) {
        if (talk.permuteState == PermuteTalk.PermuteState.SELLER_ACCEPT) {
            placeOrder(1, permuteId, Integer.valueOf(talk.id));
        } else {
            showLoadingProgress();
            PermuteTalkApis.sellerAccept(permuteId, talk.getBuyUser().id, talk.id, new ResponseCallbackImpl(BaseResponse.class) {
                @Override
                public void onSuccess(Object response) {
                    onAcceptResponse((BaseResponse) response);
                }

                @Override
                public Object getContextOrFragment() {
                    return PermuteTalkActivity.this;
                }

                @Override
                public void onFailed(Throwable error, int code) {
                    hideLoadingProgress();
                    YmToastUtils.showToast(PermuteTalkActivity.this, "失败");
                }

                public void onAcceptResponse(BaseResponse baseResponse) {
                    hideLoadingProgress();
                    if (baseResponse == null || !baseResponse.isSucceeded()) {
                        YmToastUtils.showToast(PermuteTalkActivity.this, "同意失败");
                        return;
                    }
                    // After a successful response the newest page is reloaded and replaces the
                    // current list.
                    loadTalks(0, 20, true);
                    YmToastUtils.showToast(PermuteTalkActivity.this, "同意成功");
                }
            });
        }
    }

    /**
     * Sends sellerReject with the buyer's id and the talk id; on success the newest page is
     * reloaded so the new state row appears.
     */
    private void rejectPermute(final PermuteTalk talk) {
        showLoadingProgress();
        PermuteTalkApis.sellerReject(permuteId, talk.getBuyUser().id, talk.id, new ResponseCallbackImpl(BaseResponse.class) {
            @Override
            public void onSuccess(Object response) {
                onRejectResponse((BaseResponse) response);
            }

            @Override
            public Object getContextOrFragment() {
                return PermuteTalkActivity.this;
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
                hideLoadingProgress();
                YmToastUtils.showToast(PermuteTalkActivity.this, "失败");
            }

            public void onRejectResponse(BaseResponse baseResponse) {
                hideLoadingProgress();
                if (baseResponse == null || !baseResponse.isSucceeded()) {
                    YmToastUtils.showToast(PermuteTalkActivity.this, "拒绝失败");
                    return;
                }
                loadTalks(0, 20, true);
                YmToastUtils.showToast(PermuteTalkActivity.this, "拒绝成功");
            }
        });
    }

    /**
     * Must run before initAdapter and bindListeners, which use the views found here. The product
     * header is added before initAdapter sets the adapter, the order older ListView versions
     * require for addHeaderView.
     */
    private void initViews() {
        permuteId = getIntent().getStringExtra("permuteId");
        titleBar21 = (YmTitleBar) getView(R.id.permute_talk_titlebar);
        showRightMore(titleBar21);
        talkListView = (PullToRefreshListView) getView(R.id.permute_talk_listview);


        titleBar21.setBackgroundColor(Color.WHITE);
        talkingInput = (TalkingInput) getView(R.id.permute_talk_id);

        hideOverlay = getView(R.id.rl_hide);
        blankMask = getView(R.id.rl_hide_mask_back);

        // 置换header控件
        productHeaderView = LinearLayout.inflate(getApplicationContext(), R.layout.permute_product, null);
        buyerMultiLayout = (RelativeLayout) ViewHolderUtils.get(productHeaderView, R.id.gallery_ry_left);
        buyerSingleLayout = (RelativeLayout) ViewHolderUtils.get(productHeaderView, R.id.gallery_ry3_left);
        buyerProductsGrid = (GridView) ViewHolderUtils.get(productHeaderView, R.id.gallery_ly_left);
        orderButtonLayout = (LinearLayout) ViewHolderUtils.get(productHeaderView, R.id.gallery_ly_left_below);
        sellerProductsLayout = (LinearLayout) ViewHolderUtils.get(productHeaderView, R.id.gallery_ly1);
        buyerSingleProductsLayout = (LinearLayout) ViewHolderUtils.get(productHeaderView, R.id.gallery_ly3);
        buyTotalPrice = (TextView) ViewHolderUtils.get(productHeaderView, R.id.buy_total_price);
        singleBuyTotalPrice = (TextView) ViewHolderUtils.get(productHeaderView, R.id.buy_total_price3);
        sellTotalPrice = (TextView) ViewHolderUtils.get(productHeaderView, R.id.buy_total_price1);


        // 添加置换控件
        talkListView.getRefreshableView().addHeaderView(productHeaderView);
        mainHandler = new Handler(getMainLooper());
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. When the user is logged in and the
     * broadcast count has trade messages, it reloads the newest page without a progress indicator.
     */
    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UnReadMsgCount result = (UnReadMsgCount) intent.getSerializableExtra("msg_count");
            if (!LoginUserManager.getInstance().isLogin()) {
                return;
            }
            if (result.getTradeWithoutBargain() > 0) {
                loadTalks(0, 20, false);
            }
        }
    };

    /**
     * A one-item list dialog; choosing the item copies content through CTOCUtils.
     */
    private void showCopyDialog(final String content, final Context context) {
        DialogUtils.showListDialog(this, "", new String[]{"复制"}, null, null, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    CTOCUtils.copy(content, context);
                }
            }
        });
    }

    /**
     * Draws the header from permute. Several buyer products go into the 2x2 grid, padded with
     * zero-priced placeholders, while one product is drawn full size; seller products fill their
     * strip. Each total is the sum of prices shown with a ¥ prefix. permute is replaced on every
     * newest-page load before this runs, so the padding does not pile up.
     */
    private void bindProducts() {
        Double buyTotal = 0.0;
        Double sellTotal = 0.0;
        int buyerProductsCount = permute.buyerProducts.size();
        int sellerProductsCount = permute.sellerProducts.size();
        if (buyerProductsCount > 0) {
            if (buyerProductsCount > 1) {
                buyerMultiLayout.setVisibility(View.VISIBLE);
                buyerSingleLayout.setVisibility(View.GONE);
                // 补足空白商品以填满网格
                if (buyerProductsCount == 2) {
                    for (int y = 0; y < 2; y++) {
                        Product placeholderProduct = new Product();
                        placeholderProduct.setPrice(0.0);
                        permute.buyerProducts.add(placeholderProduct);
                    }
                } else if (buyerProductsCount == 3) {
                    Product placeholderProduct = new Product();
                    placeholderProduct.setPrice(0.0);
                    permute.buyerProducts.add(placeholderProduct);
                }
                for (int x = 0; x < permute.buyerProducts.size(); x++) {

                    Product p = permute.buyerProducts.get(x);
                    buyTotal += p.getPrice();
                    buyTotalPrice.setText("¥ " + PriceUtils.formatPrice(buyTotal));
                }
                buyerProductsGrid.setAdapter(new ProductGridAdapter(permute.buyerProducts));
            } else {
                buyerMultiLayout.setVisibility(View.GONE);
                buyerSingleLayout.setVisibility(View.VISIBLE);
                // The strip is emptied first because bindProducts runs again on every newest-page
                // load and would otherwise add duplicate images.
                if (buyerSingleProductsLayout.getChildCount() > 0) {
                    buyerSingleProductsLayout.removeAllViews();
                }

                for (Product product : permute.buyerProducts) {
                    buyTotal += product.getPrice();
                    // 添加控件
                    WebImageView productImage = new WebImageView(getApplicationContext());
                    productImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    productImage.setImageUrl(product.getMainImage().getImageUrl());
                    productImage.setAdjustViewBounds(true);
                    productImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    buyerSingleProductsLayout.addView(productImage);
                }

                singleBuyTotalPrice.setText("¥ " + PriceUtils.formatPrice(buyTotal));
            }
        }
        if (sellerProductsCount > 0) {
            if (sellerProductsLayout.getChildCount() > 0) {
                sellerProductsLayout.removeAllViews();
            }
            for (Product product : permute.sellerProducts) {
                sellTotal += product.getPrice();
                // 添加控件
                WebImageView productImage = new WebImageView(getApplicationContext());
                productImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                productImage.setImageUrl(product.getMainImage().getImageUrl());
                productImage.setAdjustViewBounds(true);
                productImage.setScaleType(ImageView.ScaleType.FIT_XY);
                sellerProductsLayout.addView(productImage);
            }

            sellTotalPrice.setText("¥ " + PriceUtils.formatPrice(sellTotal));
        }
    }

    // 绑定置换商品，并以对方昵称作为标题、对方作为消息接收者
    private void updateTitle() {
        bindProducts();
        // The first row decides the roles: if the current user is its buyer, the seller is the
        // title and receiver, otherwise the buyer is. With no rows the title and receiver stay
        // unchanged.
        if (talks.size() > 0) {
            PermuteTalk talk = talks.get(0);
            if (LoginUserManager.getInstance().isCurrentUser(talk.buyUser)) {
                titleBar21.setTitle(talk.sellerUser.nickname);
                pendingMessage.receiver = talk.sellerUser;
            } else {
                pendingMessage.receiver = talk.buyUser;
                titleBar21.setTitle(talk.buyUser.nickname);
            }
        }
    }

    private void refreshAdapter() {
        talkAdapter.setTalks(talks);
        talkAdapter.notifyDataSetChanged();
    }

    /**
     * Runs after initViews has added the product header to the list.
     */
    private void initAdapter() {

        talkAdapter = new TalkAdapter(this);
        talkListView.setAdapter(talkAdapter);
    }

    /**
     * Wires the title bar, input bar, list and header. It reads the send, text, voice, picture and
     * record views from talkingInput, so initViews must have run first.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        titleBar21.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });
        // Tapping the title bar scrolls the list back to its top.
        titleBar21.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                ((ListView) talkListView.getRefreshableView()).setSelection(0);
            }
        });
        sendButton = talkingInput.getmSendButton();
        sendButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                YmAnalysisUtils.customEventWithLable(PermuteTalkActivity.this, "40", "置换对话发送按钮");
                sendTalk();
            }
        });
        // Touching the overlay hides the keyboard and the overlay. Returning false lets the touch
        // carry on to the views underneath.
        hideOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(hideOverlay.getWindowToken());
                hideOverlay.setVisibility(View.GONE);
                return false;

            }
        });
        // 文字输入框点击处理
        inputEditText = talkingInput.getmTalkingTxt();
        voiceSwitchButton = talkingInput.getmVoiceSwitchTxt();
        inputEditText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                hideOverlay.setVisibility(View.VISIBLE);
                // 保证显示文字底部键盘遮挡
                scrollToBottom();

            }
        });
        // The overlay and scroll are applied only on ACTION_UP; returning false lets the voice
        // switch handle the touch itself.
        voiceSwitchButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    hideOverlay.setVisibility(View.VISIBLE);
                    scrollToBottom();
                }
                return false;
            }
        });


        // 聊天列表上拉和下拉刷新
        talkListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onListPullDown(refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onListPullUp(refreshView);
            }

        });
        talkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header views added to the list, so this index lands
                // on an early row; it opens the explanation page when the first talk has a URL.
                if (position == 2) {
                    if (talks.get(0).getPermuteUrl() != null) {
                        WebViewActivity.startActivity(PermuteTalkActivity.this, "置换说明", talks.get(0).getPermuteUrl());
                    }
                }
            }
        });
        // Both the order button and the whole product header open the exchange confirmation screen
        // for this permuteId.
        orderButtonLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                SurePermuteActivity.startActivity(permuteId, PermuteTalkActivity.this);
            }
        });
        productHeaderView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                SurePermuteActivity.startActivity(permuteId, PermuteTalkActivity.this);
            }
        });
        talkingPicButton = talkingInput.getmTalkingPic();
        // A fresh pick is not a retry, so isResend is cleared and the upload adds a new
        // placeholder row.
        talkingPicButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                isResend = false;
                showPickImageDialog();
            }
        });
        // upLoadingAudio and addPendingTalk read this button's outputFile and recodeTime.
        audioRecordButton = talkingInput.getmAudioRecordButton();

    }

    /**
     * Item 0 starts the camera, writing to a new temp file kept in capturedImageFile; item 1 opens
     * the gallery; item 2 (cancel) does nothing. The result arrives in onActivityResult.
     */
    private void showPickImageDialog() {
        DialogUtils.showListDialog(this, "", new String[]{"拍照", "从相册中选取", "取消"}, null, null, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                    intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    PermuteTalkActivity.this.startActivityForResult(intentFromGallery, REQUEST_CODE_PICK_PICTURE);
                } else if (position == 0) {
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    capturedImageFile = ImageUtils.generateTempPictureFilePath("");
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedImageFile));
                    PermuteTalkActivity.this.startActivityForResult(intentFromCapture, REQUEST_CODE_TAKE_PICTURE);
                }
            }
        });
    }

    /**
     * On the worker thread after 300 ms, decodes the image scaled to fit 600 by 600, rotates it by
     * its EXIF orientation, records its size in mImageToken, writes it to a file that replaces
     * capturedImageFile, and frees the bitmap. uploadPicture runs even when decoding fails, with
     * mImageToken and capturedImageFile left as they were.
     */
    private void preparePicture(final String selectedImagePath) {
        showLoadingProgress();
        WorkingHandlerThread.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap resizedBitmap = ImageUtils.decodeSampledBitmap565FromFile(selectedImagePath, 600, 600);
                if (resizedBitmap != null) {
                    resizedBitmap = ImageUtils.rotateImage(resizedBitmap, getExifRotation(selectedImagePath));
                    mImageToken = new ProductPicToken();
                    mImageToken.width = resizedBitmap.getWidth();
                    mImageToken.height = resizedBitmap.getHeight();
                    capturedImageFile = ImageUtils.storeCapturedImageFile(resizedBitmap, selectedImagePath);

                    if (!resizedBitmap.isRecycled()) {
                        resizedBitmap.recycle();
                    }
                }
                uploadPicture();
            }
        }, 300L);
    }

    /**
     * After 400 ms on the main thread, adds a placeholder row unless this is a retry, then uploads
     * capturedImageFile. Success puts the picture URL into pendingMessage, deletes the temp
     * picture folder and sends; failure hides the progress and marks sending rows as failed.
     */
    private void uploadPicture() {
        uploadState = 1;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isResend) {
                    addPendingTalk();
                }
                isResend = false;
                UploadApis.uploadPic(PermuteTalkActivity.this, capturedImageFile, new UploadApis.OnGetUploadResponseListener() {
                    @Override
                    public void onUploadSuccessResponse(String picUrl, String thumbnailPicUrl) {
                        BaseImage baseImage = new BaseImage();
                        baseImage.setUrl(picUrl);
                        pendingMessage.setPrivateMsgPic(baseImage);
                        clearTempPicture();
                        sendTalk();
                    }

                    @Override
                    public void onUploadFinish() {
                    }

                    @Override
                    public void onUploadFail() {
                        hideLoadingProgress();
                        markSendingFailed();
                    }
                });
            }
        }, 400L);
    }

    /**
     * Deletes the whole temp picture folder and forgets the file, so a later retry in picture mode
     * finds capturedImageFile null and prepares nothing.
     */
    private void clearTempPicture() {
        FileUtil.deleteFileDir(ImageUtils.getPictureFileDir());
        capturedImageFile = null;


    }

    /**
     * Converts the EXIF orientation tag into clockwise degrees for rotateImage. Example:
     * ORIENTATION_ROTATE_90 gives 90. A file that cannot be read, and any tag not listed (such as
     * the mirrored ones), gives 0.
     */
    private int getExifRotation(String imagePath) {
        int orientation = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int exifOrientation;
        if (exifInterface != null) {
            exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
        }
        return orientation;
    }

    /**
     * Every row still in the sending state is switched to failed, not just the latest one, then
     * the list is redrawn and scrolled to the end.
     */
    private void markSendingFailed() {
        for (PermuteTalk talk : talks) {
            if (talk == null || talk.ctocMessage == null) {
                continue;
            }
            if (talk.ctocMessage.getPrivatePicState().equals(CTOCMessage.PrivatePicState.PRIVATE_PIC_SENDING))
                talk.ctocMessage.setPrivatePicState(CTOCMessage.PrivatePicState.PRIVATE_PIC_FAIL);
        }
        updateTalkList(talks);
        talkListView.getRefreshableView().setSelection(talks.size());
    }

    /**
     * Appends a local row that shows the message at once while it uploads. It is marked as the
     * current user's and as sending, so it draws on the right with a progress indicator. Pictures
     * point at the local file; audio creates mAudioToken from the recording path and length,
     * marked as heard so no red dot shows. The next newest-page load replaces it with the server's
     * rows.
     */
    private void addPendingTalk() {
        CTOCMessage ctocMessage = new CTOCMessage();
        PermuteTalk pendingTalk = new PermuteTalk();
        ctocMessage.setSender(LoginUserManager.getInstance().getCurrentUser());
        ctocMessage.receiver = pendingMessage.getReceiver();
        pendingTalk.setPermuteUser(LoginUserManager.getInstance().getCurrentUser());
        ctocMessage.setSentAt(System.currentTimeMillis());
        ctocMessage.setPrivatePicState(CTOCMessage.PrivatePicState.PRIVATE_PIC_SENDING);
        if (uploadState == 1) {
            BaseImage unUploadedImage = new BaseImage();
            if (capturedImageFile != null) {
                unUploadedImage.setThumb_url(capturedImageFile.getAbsolutePath());
                unUploadedImage.setUrl(capturedImageFile.getAbsolutePath());
            }
            ctocMessage.setPrivateMsgPic(unUploadedImage);
            pendingTalk.setCtocMessage(ctocMessage);
            pendingTalk.setPermuteState(PermuteTalk.PermuteState.PERMUTE_TALK_PIC);

        } else if (uploadState == 2) {
            mAudioToken = new AudioToken();
            mAudioToken.setAudioToken(audioRecordButton.outputFile);
            mAudioToken.setIntervalTime((int)audioRecordButton.recodeTime);
            mAudioToken.setUnRead(1);
            ctocMessage.setPrivateMsgAudio(mAudioToken);
            pendingTalk.setCtocMessage(ctocMessage);
            pendingTalk.setPermuteState(PermuteTalk.PermuteState.PERMUTE_TALK_AUDIO);

        }
        talks.add(pendingTalk);
        updateTalkList(talks);
        talkListView.getRefreshableView().setSelection(talks.size());
    }


    /**
     * When several parts are pending, an uploaded picture or recording goes first, then text, then
     * picture, then audio; only one kind is sent per call. Text is copied into pendingMessage and
     * the input is cleared.
     */
    private boolean checkSendable() {
        // Whitespace-only input counts as empty. Example: text "hi" while mImageToken is set but
        // the picture URL is not yet in pendingMessage picks text, and the picture is sent by a
        // later call.
        String message = inputEditText.getText().toString().trim();
        boolean canSend = false;
        if (TextUtils.isEmpty(message) && mImageToken == null && mAudioToken == null) {
            canSend = false;
            YmToastUtils.showToast(getApplicationContext(), "内容不能为空");
        } else {
            if (mImageToken != null && pendingMessage.privateMsgPic != null) {
                pendingTalkState = PermuteTalk.PermuteState.PERMUTE_TALK_PIC;
            } else if (mAudioToken != null && pendingMessage.privateMsgAudio != null) {
                pendingTalkState = PermuteTalk.PermuteState.PERMUTE_TALK_AUDIO;
            } else if (!TextUtils.isEmpty(message)) {
                pendingTalkState = PermuteTalk.PermuteState.PERMUTE_TALK_TXT;
                pendingMessage.content = message;
                inputEditText.setText("");
            } else if (mImageToken != null) {
                pendingTalkState = PermuteTalk.PermuteState.PERMUTE_TALK_PIC;
            } else if (mAudioToken != null) {
                pendingTalkState = PermuteTalk.PermuteState.PERMUTE_TALK_AUDIO;
            }
            canSend = true;
        }
        return canSend;
    }
    /**
     * Sends pendingMessage with the kind checkSendable picked. Whatever the result, onTalkSent
     * clears every pending part (picture, audio and text), so a failed message is not resent by
     * the next call. Success stores the message id and reloads the newest page silently; failure,
     * or onFailed, marks sending rows as failed.
     */
    private void sendTalk() {
        if (checkSendable()) {
            showLoadingProgress();
            PermuteTalkApis.sendPermuteTalk(permuteId, pendingTalkState, pendingMessage, new ResponseCallbackImpl(IdResult.class) {
                public void onTalkSent(IdResult idResult) {
                    hideLoadingProgress();
                    if (mImageToken != null) {
                        mImageToken = null;
                        pendingMessage.privateMsgPic = null;
                    }
                    if (mAudioToken != null) {
                        mAudioToken = null;
                        pendingMessage.privateMsgAudio = null;
                    }
                    if (pendingMessage.content != null) {
                        pendingMessage.content = null;
                    }
                    if (idResult == null || !idResult.isSucceeded()) {
                        markSendingFailed();
                        return;
                    }
                    if (idResult != null && idResult.isSucceeded()) {
                        pendingMessage.id = idResult.getMessageId();
                        loadTalks(0, 20, false);
                    }
                }

                @Override
                public void onSuccess(Object response) {
                    onTalkSent((IdResult) response);
                }

                @Override
                public Object getContextOrFragment() {
                    return PermuteTalkActivity.this;
                }

                @Override
                public void onFailed(Throwable error, int code) {
                    hideLoadingProgress();
                    // The network toast appears only for a non-zero code; rows are marked failed
                    // either way.
                    if (code != 0) {
                        YmToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                    }
                    markSendingFailed();
                }
            });
        }

    }

    /**
     * A row is the user's own when its permuteUser id equals the logged-in user's id.
     */
    private boolean isSelfTalk(PermuteTalk talk) {
        return talk.permuteUser.id.equals(LoginUserManager.getInstance().getCurrentUserId());
    }

    /**
     * The jump to the end runs 600 ms later on a new Handler created on the calling thread, after
     * the click or touch that opened the keyboard has finished.
     */
    private void scrollToBottom() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ListView) talkListView.getRefreshableView()).setSelection(talkListView.getBottom());
            }
        }, 600L);
    }

    /**
     * Retries the last upload. It picks by uploadState, the kind of the most recent upload, and
     * sets isResend so the upload path skips adding a second row. Picture mode prepares
     * capturedImageFile again only if it still exists.
     */
    private void showResendDialog(final ImageButton failButton, final ProgressBar progressBar) {
        DialogUtils.showListDialog(this, "", new String[]{"重新发送", "取消"}, null, null, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    failButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    isResend = true;
                    if (uploadState == 1) {
                        if (capturedImageFile != null) {
                            preparePicture(capturedImageFile.getAbsolutePath());
                        }
                    } else {
                        upLoadingAudio();
                    }
                }
            }
        });
    }

    /**
     * After 400 ms on the main thread, adds a placeholder row unless this is a retry; that also
     * creates mAudioToken. It then uploads the recording. Success replaces the token's local path
     * with the returned URL, sends, and deletes the local file; failure marks sending rows as
     * failed.
     */
    public void upLoadingAudio() {
        uploadState = 2;
        audioFile = new File(audioRecordButton.outputFile);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isResend) {
                    addPendingTalk();
                }
                isResend = false;
                UploadApis.uploadVoice(PermuteTalkActivity.this, audioFile, new UploadApis.OnGetUploadResponseListener() {
                    @Override
                    public void onUploadSuccessResponse(String picUrl, String thumbnailPicUrl) {
                        mAudioToken.setAudioToken(picUrl);
                        pendingMessage.setPrivateMsgAudio(mAudioToken);
                        sendTalk();
                        audioFile.delete();

                    }

                    @Override
                    public void onUploadFinish() {

                    }

                    @Override
                    public void onUploadFail() {
                        hideLoadingProgress();
                        markSendingFailed();

                    }
                });
            }
        }, 400L);

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Gallery results are turned into a file path by querying the media DATA column, and nothing
     * happens when no path comes back. Camera results use capturedImageFile, which onCreate
     * restores from saved state if the activity was recreated while the camera was open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or capture does nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_PICK_PICTURE:
                Uri uri = intent.getData();
                String[] pojo = {MediaStore.Images.Media.DATA};


                Cursor cursor = getContentResolver().query(uri, pojo, null, null, null);

                String path = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(pojo[0]);
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        path = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }

                if (path != null) {
                    preparePicture(path);
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                if (capturedImageFile != null) {
                    preparePicture(capturedImageFile.getAbsolutePath());
                } else {
                    YmToastUtils.showToast(getApplicationContext(), "相机出错了,请重拍");
                }
                break;
        }
    }

    /**
     * capturedImageFile is restored first so a camera result arriving after recreation can still
     * find its file. The init calls must run in this order, because each one uses views set up by
     * the one before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            capturedImageFile = (File) savedInstanceState.getSerializable("file");
        }
        setContentView(R.layout.permute_talk);
        initViews();
        initAdapter();
        bindListeners();
        LocalBcManager.registerReceiver(unreadReceiver, new IntentFilter(SysConstant.INTENT_FILTER_FOR_MESSAGECOUNT_NAME));
    }

    /**
     * Stops any voice playback, unregisters the unread receiver registered in onCreate, and clears
     * the app's stored unread count.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioAction.getInstance().stopPlaying();
        LocalBcManager.unregisterReceiver(unreadReceiver);
        YmApp.getInstance().setUnReadMsgCount(null);
    }

    /**
     * The current row count is the offset, so the next older page is fetched and placed in front
     * of the rows already shown.
     */
    public void onListPullDown(PullToRefreshBase<ListView> refreshView) {
        loadTalks(talks.size(), 20, false);

    }

    public void onListPullUp(PullToRefreshBase<ListView> refreshView) {
        loadTalks(0, 20, false);
    }

    /**
     * Reloads the newest page with progress each time the screen becomes visible, including after
     * returning from the camera, gallery or order screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTalks(0, 20, true);
    }

    /**
     * Keeps the camera target file across recreation; onCreate reads it back under the same "file"
     * key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", capturedImageFile);
    }


}
