/*
 * Binds notification messages to list rows and turns taps on them into navigation or network
 * actions. getMyView reuses one ViewHolder per row and first resets the goods area to visible. It
 * then fills the shared fields and branches on the message type to decide which of the goods
 * block, follow button and content text appear. Click listeners are attached again on every bind
 * and capture the row position, so each one reads the message back from mListData at that index
 * when it fires. Row taps go to handleItemClick, long presses go to a confirm dialog that leads to
 * deleteNotification, and the follow button goes to addFriend. The network paths show the host
 * activity's loading progress before the request and hide it in onFinish.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.BannerAPi;
import com.bravero.ymctoc.liequnet.api.FriendApis;
import com.bravero.ymctoc.liequnet.api.YMNotificationApis;
import com.bravero.ymctoc.net.http.response.BannerDetailResult;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.YMNotificationMsg;
import com.bravero.ymctoc.ui.activity.AuthVerifiedActivity;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.MyPubActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.activity.UserProfileActivity;
import com.bravero.ymctoc.ui.activity.WebViewActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;
import com.bravero.ymsdk.widget.richtext.YmRichText;

/**
 * Adapter over YMNotificationMsg items held in the inherited mListData. The host activity is used
 * for dialogs, toasts, loading progress and starting other screens.
 */
public class NotifyMsgAdapter extends YMBaseAdapter<YMNotificationMsg> {


    /**
     * The BaseActivity is handed to the base class, and mContext is called as that activity
     * throughout, for example showLoadingProgress and showToast.
     */
    public NotifyMsgAdapter(BaseActivity aty) {
        super(aty);
    }

    /**
     * Builds or recycles one row. Views are reused, so every view that any branch hides or changes
     * has to be set again here. That is why the goods views are made visible and the follow button
     * hidden before the type branches run.
     */
    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A fresh row is inflated with a null parent, and its ViewHolder is stored as the view's
        // tag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.notifications_message_adapter_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // reset views
        viewHolder.goodsLayout.setVisibility(View.VISIBLE);
        // Logo and price are restored as well because the topic-comment and PUBLISH_VERIFY
        // branches can set them to GONE on an earlier bind of this same view.
        viewHolder.goodsLogo.setVisibility(View.VISIBLE);
        viewHolder.goodsPrice.setVisibility(View.VISIBLE);
        // set unread symbol
        if (mListData.get(position).unRead) {
            viewHolder.unreadSymbol.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unreadSymbol.setVisibility(View.GONE);
        }
        if (mListData.get(position).user != null) {
            // A user without an avatar still goes through setImageUrl, with a null URL together
            // with default_avatar_200px and the CIRCLE processing type.
            viewHolder.tradeUserLogo.setImageUrl(mListData.get(position).user.avatar != null ? mListData.get(position).user.avatar.getThumb_url()
                    : null, R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
        }
        viewHolder.tradeTime.setText(DateTimeUtils.formatDate(mListData.get(position).notifyTime, true));

        // Content is shown only when non-null. The FOLLOW branch below switches it to INVISIBLE,
        // which keeps its layout space.
        if (mListData.get(position).content != null) {
            viewHolder.contentText.setVisibility(View.VISIBLE);
            viewHolder.contentText.setText(mListData.get(position).content);
            //mListData.get(position).urlNotificationColor string is contain in mListData.get(position).content
            if (!TextUtils.isEmpty(mListData.get(position).urlNotificationColor) && mListData.get(position).content.contains(mListData.get(position).urlNotificationColor)) {
                // Only the first occurrence is coloured. For content "see details here" and marker
                // "details", start is 4 and end is 4 + 7 = 11, so characters 4 to 10 get the
                // c_0c85fe colour.
                int start = mListData.get(position).content.indexOf(mListData.get(position).urlNotificationColor);
                int end = start + mListData.get(position).urlNotificationColor.length();
                SpannableStringBuilder style = new SpannableStringBuilder(mListData.get(position).content);
                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.c_0c85fe)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The spanned copy replaces the plain text set just above.
                viewHolder.contentText.setText(style);
            }

        }
        if (mListData.get(position).user != null) {
            viewHolder.nicknameText.setText(mListData.get(position).user.nickname);
            // Official accounts get official_icon as the right-hand drawable. Other accounts have
            // it cleared, so a recycled row does not keep the icon.
            if (mListData.get(position).user.isOfficialAccount()) {
                viewHolder.nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.official_icon, 0);
            } else {
                viewHolder.nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        // For SYSTEM, ID_CERT, PUBLISH_VERIFY and any unmatched type, titile later moves into the
        // nickname slot and titleText is blanked. So this title stays visible only for COMMENT,
        // FOLLOW and the two topic-comment types.
        if (mListData.get(position).titile != null) {
            viewHolder.titleText.setText(mListData.get(position).titile);
        }
        // Hidden by default; only the FOLLOW branch shows it.
        viewHolder.followButton.setVisibility(View.GONE);
        // COMMENT rows show the goods thumbnail, name and a "¥ " price without a zero check, so a
        // zero price still prints. Without goods, the whole goods block is hidden.
        if (YMNotificationMsg.NotificationType.COMMENT == mListData.get(position).type) {
            if (mListData.get(position).goods != null) {
                viewHolder.goodsLogo.setImageUrl(mListData.get(position).goods.mainImage == null ? null
                        : mListData.get(position).goods.mainImage.getImageUrl(),
                        R.drawable.head_default_150);
                viewHolder.goodsContent.setText(mListData.get(position).goods == null ? ""
                        : mListData.get(position).goods.name);
                viewHolder.goodsPrice.setText(mListData.get(position).goods == null ? ""
                        : "¥ "+(mListData.get(position).goods.getPrice()));
            } else {
                viewHolder.goodsLayout.setVisibility(View.GONE);
            }
        } else if (YMNotificationMsg.NotificationType.FOLLOW == mListData.get(position).type) {
            // FOLLOW rows swap the goods block and content for the follow button. The button's
            // label, text colour, left icon and background reflect the relationship to the sender.
            viewHolder.goodsLayout.setVisibility(View.GONE);
            viewHolder.followButton.setVisibility(View.VISIBLE);
            viewHolder.contentText.setVisibility(View.INVISIBLE);
            if (mListData.get(position).user != null) {
                // isFriend is tested first, so a friend shows between_friend even when
                // isFollowedByMe is also true. followed-by-me is checked before following-me for
                // the same reason.
                if (mListData.get(position).user.isFriend()) {
                    viewHolder.followButton.setText(R.string.between_friend);
                    viewHolder.followButton.setTextColor(mContext.getResources().getColor(R.color.common_background));
                    viewHolder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_friend_symbol, 0, 0, 0);
                    viewHolder.followButton.setBackgroundResource(0);
                } else if (mListData.get(position).user.isFollowedByMe) {
                    viewHolder.followButton.setText(R.string.added_friend);
                    viewHolder.followButton.setTextColor(mContext.getResources().getColor(R.color.common_background));
                    viewHolder.followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    viewHolder.followButton.setBackgroundColor(0);
                } else if (mListData.get(position).user.isFollowingMe) {
                    viewHolder.followButton.setText(R.string.add_friend);
                    viewHolder.followButton.setTextColor(mContext.getResources().getColor(R.color.red_custom));
                    viewHolder.followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    viewHolder.followButton.setBackgroundResource(R.drawable.viewgroup_red_frame);
                }
            }
            // Binds a listener for this row's message, replacing the one left on a recycled
            // button, so a tap acts on the right user.
            viewHolder.bindFollowAction(mListData.get(position));
        } else if (YMNotificationMsg.NotificationType.SYSTEM == mListData.get(position).type) {
            // SYSTEM rows show goods when present, print a price only when getPrice() is above
            // zero, and use titile as the displayed name.
            if (mListData.get(position).goods != null) {
                viewHolder.goodsLayout.setVisibility(View.VISIBLE);
                viewHolder.goodsLogo.setImageUrl(mListData.get(position).goods.mainImage == null ? null
                                : mListData.get(position).goods.mainImage.getImageUrl(),
                        R.drawable.head_default_150);
                viewHolder.goodsContent.setText(mListData.get(position).goods == null ? ""
                        : mListData.get(position).goods.name);
                // A price of zero or below leaves the price view empty; a positive price is shown
                // after a "¥ " prefix.
                if (mListData.get(position).goods != null && mListData.get(position).goods.getPrice() > 0) {
                    viewHolder.goodsPrice.setText("¥ "+(mListData.get(position).goods.getPrice()));
                } else {
                    viewHolder.goodsPrice.setText("");
                }

            } else {
                viewHolder.goodsLayout.setVisibility(View.GONE);
            }

            // The title takes the nickname slot and titleText is cleared, so the header shows the
            // title only once.
            if (mListData.get(position).titile != null) {
                viewHolder.nicknameText.setText(mListData.get(position).titile);
                viewHolder.titleText.setText("");
            }
        } else if (YMNotificationMsg.NotificationType.ID_CERT == mListData.get(position).type) {
                // ID_CERT rows never show goods; only the title replaces the nickname when
                // present.
                viewHolder.goodsLayout.setVisibility(View.GONE);
            if (mListData.get(position).titile != null) {
                viewHolder.nicknameText.setText(mListData.get(position).titile);
                viewHolder.titleText.setText("");
            }
        } else if (YMNotificationMsg.NotificationType.TOPIC_COMMENT_TEXT == mListData.get(position).type
                || YMNotificationMsg.NotificationType.TOPIC_COMMENT_IMAGE == mListData.get(position).type) {
            // Topic comment rows branch on topic.type. For 1 the thumbnail comes from the first
            // image of topic.post, for 2 from topic.product.mainImage, and any other value or a
            // null topic hides the goods block. In both shown cases the goods text is the topic
            // content.
            if (mListData.get(position).topic != null && mListData.get(position).topic.type == 1) {
                // With no images, the logo and price view are hidden; the reset near the top of
                // getMyView makes them visible again for the next bind.
                if (mListData.get(position).topic.post.images != null && !mListData.get(position).topic.post.images.isEmpty()) {
                    viewHolder.goodsLogo.setVisibility(View.VISIBLE);
                    viewHolder.goodsLogo.setImageUrl(mListData.get(position).topic.post.images == null ? null
                            : mListData.get(position).topic.post.images.get(0).getImageUrl(),
                            R.drawable.head_default_150);
                } else {
                    viewHolder.goodsLogo.setVisibility(View.GONE);
                    viewHolder.goodsPrice.setVisibility(View.GONE);
                }
                viewHolder.goodsContent.setText(mListData.get(position).topic.content == null ? ""
                        : mListData.get(position).topic.content);
                // Clears any price text left by a recycled row.
                viewHolder.goodsPrice.setText("");
            } else if (mListData.get(position).topic != null && mListData.get(position).topic.type == 2) {
                // For type 2 topic.product must be non-null, since only its mainImage is
                // null-checked.
                if (mListData.get(position).topic.product.mainImage != null) {
                    viewHolder.goodsLogo.setVisibility(View.VISIBLE);
                    viewHolder.goodsLogo.setImageUrl(mListData.get(position).topic.product.mainImage == null ? null
                            : mListData.get(position).topic.product.mainImage.getImageUrl(), R.drawable.head_default_150);
                } else {
                    viewHolder.goodsLogo.setVisibility(View.GONE);
                    viewHolder.goodsPrice.setVisibility(View.GONE);
                }
                viewHolder.goodsContent.setText(mListData.get(position).topic.content == null ? ""
                        : mListData.get(position).topic.content);
                viewHolder.goodsPrice.setText("");
            } else {
                viewHolder.goodsLayout.setVisibility(View.GONE);
            }
        } else if (YMNotificationMsg.NotificationType.PUBLISH_VERIFY == mListData.get(position).type) {
            // PUBLISH_VERIFY follows the SYSTEM layout, except that without goods it also hides
            // the price view.
            if (mListData.get(position).goods != null){
                viewHolder.goodsLayout.setVisibility(View.VISIBLE);
                viewHolder.goodsLogo.setImageUrl(mListData.get(position).goods.mainImage == null? null
                        : mListData.get(position).goods.mainImage.getImageUrl(),
                        R.drawable.head_default_150);
                viewHolder.goodsContent.setText(mListData.get(position).goods == null ? ""
                        : mListData.get(position).goods.name);
                if (mListData.get(position).goods != null && mListData.get(position).goods.getPrice() > 0) {
                    viewHolder.goodsPrice.setText("¥ "+(mListData.get(position).goods.getPrice()));
                } else {
                    viewHolder.goodsPrice.setText("");
                }
            }else{
                viewHolder.goodsLayout.setVisibility(View.GONE);
                viewHolder.goodsPrice.setVisibility(View.GONE);
            }

            if (mListData.get(position).titile != null) {
                viewHolder.nicknameText.setText(mListData.get(position).titile);
                viewHolder.titleText.setText("");
            }
        } else {
            // Every other type, including a null type, gets the same goods-and-title layout as
            // SYSTEM.
            if (mListData.get(position).goods != null) {
                viewHolder.goodsLayout.setVisibility(View.VISIBLE);
                viewHolder.goodsLogo.setImageUrl(mListData.get(position).goods.mainImage == null ? null
                                : mListData.get(position).goods.mainImage.getImageUrl(),
                        R.drawable.head_default_150);
                viewHolder.goodsContent.setText(mListData.get(position).goods == null ? ""
                        : mListData.get(position).goods.name);
                if (mListData.get(position).goods != null && mListData.get(position).goods.getPrice() > 0) {
                    viewHolder.goodsPrice.setText("¥ "+(mListData.get(position).goods.getPrice()));
                } else {
                    viewHolder.goodsPrice.setText("");
                }
            } else {
                viewHolder.goodsLayout.setVisibility(View.GONE);
            }

            if (mListData.get(position).titile != null) {
                viewHolder.nicknameText.setText(mListData.get(position).titile);
                viewHolder.titleText.setText("");
            }
        }

        viewHolder.tradeUserLogo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The model is marked read and the list redrawn before any navigation, so the
                // unread symbol goes away even when no profile opens.
                mListData.get(position).unRead = false;
                notifyDataSetChanged();

                // A profile opens only for a non-null user whose message is neither SYSTEM nor
                // ID_CERT. The other case is a SYSTEM message with a non-null titile and nickname
                // that differ. So a SYSTEM message whose titile equals the nickname opens nothing,
                // and an ID_CERT message never opens a profile.
                if (mListData.get(position).user != null && (!(YMNotificationMsg.NotificationType.SYSTEM == mListData.get(position).type || YMNotificationMsg.NotificationType.ID_CERT == mListData.get(position).type)
                        ||YMNotificationMsg.NotificationType.SYSTEM == mListData.get(position).type&&mListData.get(position).titile!=null
                        &&mListData.get(position).user.nickname!=null
                        &&!mListData.get(position).titile.equals(mListData.get(position).user.nickname))) {
                    UserProfileActivity.startActivity(mContext, mListData.get(position).user.id);
                }
            }
        });

        if (YMNotificationMsg.NotificationType.TOPIC_COMMENT_TEXT == mListData.get(position).type
                || YMNotificationMsg.NotificationType.TOPIC_COMMENT_IMAGE == mListData.get(position).type) {
            // Topic-comment rows get a listener that does nothing, which replaces any product
            // listener left on a recycled view. Because the block then consumes the tap, it is not
            // passed on to the row click.
            viewHolder.goodsLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {  }
            });
        } else {
            viewHolder.goodsLayout.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    if (mListData.get(position).goods != null) {
                        BaseProduct product = mListData.get(position).goods;
                        // Goods taps open the product detail page. The last flag, isLaiQi, is true
                        // only for COMMENT messages.
                        boolean isLaiQi = (mListData.get(position).type == YMNotificationMsg.NotificationType.COMMENT);
                        ProductDetailActivity.startActivity(mContext, product.id, product.tracing, product.tracking, false, null, isLaiQi);
                    }

                }
            });
        }

        convertView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Uses the position captured at bind time to find the message.
                handleItemClick(position);
            }
        });

        // Returning true marks the long press as handled, so no normal click fires after it.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(mListData.get(position));
                return true;
            }
        });

        return convertView;
    }

    /**
     * deal the notificationMsg clicked event
     */
    private void handleItemClick(int position){
        // The message is marked read first, so even types with no navigation, such as topic
        // comments, clear their unread symbol on tap.
        mListData.get(position).unRead = false;
        notifyDataSetChanged();
        YMNotificationMsg notifyMsg = mListData.get(position);

        YMNotificationMsg.NotificationType type = notifyMsg.type;
        // A null type does nothing beyond the read update.
        if (type != null){
            if (type.equals(YMNotificationMsg.NotificationType.SYSTEM)){
                // For SYSTEM the target URI is tried first. Only when handlUri returns false does
                // the code fall back, in order, to the goods detail page, then the urlNotification
                // web page when there is no banner, then a banner fetched by its id.
                if (!UiNavigation.handlUri(mContext, notifyMsg.getTarget())) {
                    if (notifyMsg.goods != null) {
                        ProductDetailActivity.startActivity(mContext, notifyMsg.goods.id, notifyMsg.goods.tracing, notifyMsg.goods.tracking, false, null, false);
                    } else if (!TextUtils.isEmpty(notifyMsg.urlNotification) && notifyMsg.getBanner()==null) {
                        WebViewActivity.startActivity(mContext, "", notifyMsg.getUrlNotification());
                    } else if (notifyMsg.getBanner()!=null){
                        openBannerById(notifyMsg.getBanner().getBannerId());
                    }
                }

            }else if (type.equals(YMNotificationMsg.NotificationType.PUBLISH_SELLING)){
                // The publish types open MyPubActivity with an index: 0 for PUBLISH_SELLING, 1 for
                // PUBLISH_VERIFY, 2 for PUBLISH_FINISHED.
                MyPubActivity.startActivity(mContext, 0);

            }else if (type.equals(YMNotificationMsg.NotificationType.PUBLISH_VERIFY)){
                MyPubActivity.startActivity(mContext, 1);

            }else if (type.equals(YMNotificationMsg.NotificationType.ID_CERT)){
                // ID_CERT opens its URL in a web page when one is set. Otherwise it opens the
                // verification page in the verify_fail state, passing an empty string and 0.
                if (!TextUtils.isEmpty(notifyMsg.urlNotification)){
                    WebViewActivity.startActivity(mContext, "", notifyMsg.getUrlNotification());
                }else{
                    UiNavigation.startAuthVerifiedPage(mContext, AuthVerifiedActivity.VerifiedType.verify_fail,"",0);

                }
            }else if (type.equals(YMNotificationMsg.NotificationType.PUBLISH_FINISHED)){
                MyPubActivity.startActivity(mContext, 2);

            }else if (type.equals(YMNotificationMsg.NotificationType.TOPIC_COMMENT_TEXT) || notifyMsg.type.equals(YMNotificationMsg.NotificationType.TOPIC_COMMENT_IMAGE)){
            }else{
                // Topic comment types stop in the empty branch above. Every other type, such as
                // FOLLOW and COMMENT, only tries handlUri on the target and ignores its result.
                UiNavigation.handlUri(mContext, notifyMsg.getTarget());
            }
        }
    }

    //打开banner
    private void openBannerPage(Banner banner){
        // Reached from openBannerById once the banner detail has loaded.
        UiNavigation.startBannerTypeActivity(mContext, banner);
    }

    // 添加好友
    private void addFriend(final BaseUser user) {
        // A null user does nothing. On success the server message is shown as a toast and
        // isFollowedByMe is set on the user object. The next bind of that row then shows
        // added_friend, and bindFollowAction stops calling addFriend for it.
        if (user != null) {
            mContext.showLoadingProgress();
            FriendApis.addFriend(user.getId(), new ResponseCallbackImpl(BaseResponse.class) {

                public void handleResponse(BaseResponse response) {
                    if (mContext != null) {
                        mContext.showToast(response.serverMsg);
                        user.isFollowedByMe = true;
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinish() {
                    if (mContext != null) {
                        mContext.hideLoadingProgress();
                    }
                }

                @Override
                public void onFailed(Throwable error, int statusCode) {
                    if (mContext != null) {
                        // A failed request only shows the operate_failed toast and leaves the
                        // follow state unchanged.
                        mContext.showToast(R.string.operate_failed);
                    }
                }

                @Override
                public Object getContextOrFragment() {
                    return mContext;
                }

                @Override
                public void onSuccess(Object response) {
                    // The response is cast to BaseResponse, the class passed to the callback
                    // constructor.
                    handleResponse((BaseResponse) response);
                }
            });
        }
    }

    // 显示删除对话框
    private void showDeleteDialog(final YMNotificationMsg msg) {
        // Deletion starts only from the OK button; cancel passes no listener.
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteNotification(msg);
            }
        };

        DialogUtils.showDialog(mContext, R.string.notification_message_dialog_title,
                R.string.notification_message_dialog_message, R.string.cancel, null, R.string.ok, okListener);
    }

    //根据banner打开banner页面
    private void openBannerById(String id){
            // Progress is shown only when mContext is non-null. onFinish hides it under the same
            // check after calling the base onFinish.
            if (mContext != null){
                mContext.showLoadingProgress();
            }
            BannerAPi.getBannerById(id, new ResponseCallbackImpl(BannerDetailResult.class){
                @Override
                public void onSuccess(Object response) {
                    handleBannerResult((BannerDetailResult) response);
                }

                @Override
                public Object getContextOrFragment() {
                    return mContext;
                }

                // A failed fetch does nothing, so the user stays on the list.
                @Override
                public void onFailed(Throwable error, int statusCode) {
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    if (mContext != null) {
                        mContext.hideLoadingProgress();
                    }
                }

                public void handleBannerResult(BannerDetailResult result){
                    // The banner page opens only when the result is non-null, reports success and
                    // carries a banner.
                    if (result != null && result.isSucceeded() && result.getBanner()!=null){
                        openBannerPage(result.getBanner());
                    }
                }
            });
    }

    // 删除消息
    private void deleteNotification(final YMNotificationMsg msg) {
        mContext.showLoadingProgress();
        // The server deletion uses msg.id, and the local list changes only in the success handler.
        // A failed call leaves the row in place with no message.
        YMNotificationApis.delTransactionRemind(msg.id, new ResponseCallbackImpl(BaseResponse.class) {

            public void handleDeleteResponse(BaseResponse response) {
                // The message is removed through remove(msg), not by position, so row positions
                // captured by earlier binds are not used here.
                mListData.remove(msg);
                notifyDataSetChanged();
                if (mOnClearDataListener != null) {
                    // Tells the listener whether the list is now empty. For example, deleting the
                    // only remaining message passes true.
                    mOnClearDataListener.onRemove(mListData.isEmpty());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mContext.hideLoadingProgress();
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
            }

            @Override
            public Object getContextOrFragment() {
                return mContext;
            }

            @Override
            public void onSuccess(Object response) {
                handleDeleteResponse((BaseResponse) response);
            }
        });
    }

    /**
     * Holds the row's child views, found once when a row is inflated and reused on every later
     * bind of that row.
     */
    private  class ViewHolder{
        RelativeLayout goodsLayout;      //商品布局
        WebImageView goodsLogo;          //商品缩略图
        WebImageView tradeUserLogo;      //用户头像
        YmRichText goodsContent;         //商品描述
        YmRichText contentText;          //消息文字内容
        /**
         * Visible only on FOLLOW rows; its look is set in getMyView.
         */
        TextView followButton;
        TextView goodsPrice;             // 商品价格
        TextView tradeTime;              // 交易时间
        ImageView unreadSymbol;          // 未读的小红点
        TextView titleText;              // 消息标题
        /**
         * Shows the sender's nickname, or the message titile for the system-style types.
         */
        TextView nicknameText;

        public ViewHolder(View view){
            goodsLayout = (RelativeLayout)view.findViewById(R.id.goods_layout);
            goodsLogo = (WebImageView)view.findViewById(R.id.goods_logo);
            tradeUserLogo = (WebImageView)view.findViewById(R.id.trade_user_logo);
            goodsContent = (YmRichText) view.findViewById(R.id.goods_content);
            contentText = (YmRichText) view.findViewById(R.id.tv_content);
            goodsPrice = (TextView) view.findViewById(R.id.goods_price);
            followButton = (TextView) view.findViewById(R.id.follow_btn);
            tradeTime = (TextView) view.findViewById(R.id.trade_time);
            unreadSymbol = (ImageView) view.findViewById(R.id.unread_symbol);
            titleText = (TextView) view.findViewById(R.id.notification_title);
            nicknameText = (TextView) view.findViewById(R.id.notification_nickname);
        }

        /**
         * Replaces the button's listener on each bind. A tap calls addFriend only for a non-null
         * user who is neither a friend nor already followed, so tapping between_friend or
         * added_friend does nothing.
         */
        public void bindFollowAction(final YMNotificationMsg msg) {
            followButton.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    if (msg.user != null && !msg.user.isFriend() && !msg.user.isFollowedByMe) {
                        addFriend(msg.user);
                    }
                }
            });
        }
    }
}
