/*
 * Renders one buyer evaluation card, showing either the initial rating (setDataFirst) or the
 * follow-up rating (setDataSecond), each with an optional seller reply, images and a reply button.
 * Construction inflates the layout and collects the image slots once. Each setData call then
 * rebinds the text and visibility of the children it touches, so a reused card does not keep the
 * previous card's content there. Tapping an image measures its on-screen rectangle, corrects it
 * against two screen limits, posts an AnimEvent and opens the image pager with all bound images.
 * The reply button forwards taps to the OnReplyListener set by the host.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.eventbus.AnimEvent;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.Evaluate;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.PicViewPagerActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.model.ImageInfo;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.Utils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RateView extends LinearLayout {

    private LinearLayout rateContentLayout;
    private TextView rateAfterBuyTimeText;
    private TextView rateContentText;
    private LinearLayout rateImagesLayout;
    private Button replyButton;
    private LinearLayout sellerReplyLayout;
    private TextView sellerReplyText;
    private View bottomLine;

    /**
     * Image slots found inside rateImagesLayout. The list is filled once in initViews, and
     * bindImages indexes it by image position.
     */
    private ArrayList<View> rateImageViews;

    private Context context;
    /**
     * Field initializers run after the LinearLayout constructor has stored the context, so
     * getContext() is usable here. That context must be a BaseActivity or this cast throws. The
     * top limit is the status bar height plus the px88 dimension, measured from the top of the
     * screen.
     */
    private int topBoundary = Utils.getStatusBarHeight((BaseActivity) getContext()) + getResources().getDimensionPixelSize(R.dimen.px88);
    /**
     * The bottom limit is the screen height minus the px96 dimension. Image clicks compare the
     * visible rectangle against these two limits.
     */
    private int bottomBoundary = Utils.getScreenHeight((BaseActivity) getContext()) - getResources().getDimensionPixelSize(R.dimen.px96);

    private OnReplyListener replyListener;

    public RateView(Context context) {
        this(context, null);
    }

    public RateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated view_rate layout to this view. The
        // returned view is this view itself, so the lookups below search its children.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_rate, this);

        rateContentLayout = (LinearLayout) layout.findViewById(R.id.rate_content_layout);
        rateAfterBuyTimeText = (TextView) layout.findViewById(R.id.tv_rate_after_buy_time);
        rateContentText = (TextView) layout.findViewById(R.id.tv_rate_content);
        rateImagesLayout = (LinearLayout) layout.findViewById(R.id.layout_rate_images);
        replyButton = (Button) layout.findViewById(R.id.btn_reply);

        sellerReplyLayout = (LinearLayout) layout.findViewById(R.id.ll_rate_seller_reply);
        sellerReplyText = (TextView) layout.findViewById(R.id.tv_rate_seller_content);

        bottomLine = layout.findViewById(R.id.view_line_bottom);

        // Clicks are filtered through NoDoubleClickListener. When no listener has been set, a tap
        // does nothing.
        replyButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (replyListener != null)
                    replyListener.onReply();
            }
        });

        //初始化评论图片
        rateImageViews = new ArrayList<>();
        // Collects each descendant of rateImagesLayout whose content description contains the
        // rate_imgs_content_description text (matched case-insensitively, in layout order). The
        // number of views found here caps how many images a card can show, and bindImages casts
        // each one to WebImageView.
        rateImagesLayout.findViewsWithText(rateImageViews, context.getString(R.string.rate_imgs_content_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
    }

    /**
     * Shows the seller's first reply formatted through reply_by_seller, or hides the reply block
     * when the reply is empty.
     */
    private void bindSellerReply(Evaluate e) {
        if (!TextUtils.isEmpty(e.getReply())) {
            sellerReplyLayout.setVisibility(VISIBLE);
            sellerReplyText.setText(context.getString(R.string.reply_by_seller, e.getReply()));
        } else {
            sellerReplyLayout.setVisibility(GONE);
        }
    }

    /**
     * Binds the initial rating: the content text, the images and the reply button. The divider
     * stays visible only when a follow-up exists, meaning follow-up text or at least one follow-up
     * image. Otherwise it becomes INVISIBLE, which keeps its space, unlike the GONE used in
     * bindMoreRate.
     */
    private void bindBuyerRate(final Evaluate e, String beAppraisedUserId) {
        if (!TextUtils.isEmpty(e.content)) {
            rateContentText.setText(e.content);
            rateContentText.setVisibility(VISIBLE);
        } else {
            rateContentText.setVisibility(GONE);
        }

        bindImages(e.getRateImages());

        updateReplyButton(beAppraisedUserId);

        if (TextUtils.isEmpty(e.getMoreContent()) && (e.getMoreImages() == null || e.getMoreImages().isEmpty())) {
            bottomLine.setVisibility(View.INVISIBLE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reply button shows only for a logged-in user whose id equals beAppraisedUserId. Callers
     * may hide it again afterwards.
     */
    private void updateReplyButton(String beAppraisedUserId) {
        if (LoginUserManager.getInstance().isLogin() &&
                LoginUserManager.getInstance().getCurrentUserId().equals(beAppraisedUserId))
            replyButton.setVisibility(VISIBLE);
        else
            replyButton.setVisibility(GONE);
    }

    /**
     * Returns true only when at least one image was bound. Slots beyond the image count are
     * hidden. The listener loop indexes rateImageViews by image position, so images beyond the
     * slot count are not bound.
     */
    private boolean bindImages(final ArrayList<BaseImage> images) {
        boolean hasImgs = false;
        if (images != null && !images.isEmpty()) {
            rateImagesLayout.setVisibility(VISIBLE);

            // Example: with three slots and two images, slots 0 and 1 show and load the two URLs,
            // and slot 2 becomes GONE.
            for (int i = 0; i < rateImageViews.size(); i++) {
                if (i < images.size()) {
                    rateImageViews.get(i).setVisibility(View.VISIBLE);
                    WebImageView iv = (WebImageView) rateImageViews.get(i);

                    iv.setImageUrl(images.get(i).getImageUrl());
                } else {
                    rateImageViews.get(i).setVisibility(View.GONE);
                }
            }

            // Listeners are attached only to slots that received an image, and hasImgs turns true
            // on the first pass.
            for (int i = 0; i < images.size() && i < rateImageViews.size(); i++) {
                final int index = i;
                rateImageViews.get(i).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        Rect mRect = new Rect();
                        v.getGlobalVisibleRect(mRect);

                        // A slot partly hidden above the top limit has a clipped visible rect, so
                        // its top is rebuilt as bottom minus the full view height. Example: a view
                        // of height 200 visible from 150 to 300 with topBoundary 180 gets a top of
                        // 100.
                        if (mRect.top <= topBoundary) {
                            mRect.top = mRect.bottom - v.getHeight();
                            EventBus.getDefault().post(new AnimEvent(false, true));
                        } else if (mRect.bottom >= bottomBoundary) {
                            mRect.bottom = mRect.top + v.getHeight();
                            EventBus.getDefault().post(new AnimEvent(true, false));
                        }

                        // Every ImageInfo carries the clicked slot's rectangle, while each
                        // BaseImage gets the size of its own slot. The BaseImage objects in the
                        // list are changed in place.
                        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
                        for (int j = 0; j < images.size() && j < rateImageViews.size(); j++) {
                            BaseImage baseImage = images.get(j);
                            baseImage.setWidth(rateImageViews.get(j).getWidth());
                            baseImage.setHeight(rateImageViews.get(j).getHeight());
                            imageInfos.add(new ImageInfo(baseImage, mRect, ImageView.ScaleType.CENTER_CROP));
                        }
                        // index chooses the image the pager opens on.
                        PicViewPagerActivity.start((BaseActivity) context, imageInfos, index, 1006);
                    }
                });

                hasImgs = true;
            }
        } else {
            rateImagesLayout.setVisibility(GONE);
        }
        return hasImgs;
    }

    /**
     * Same as bindSellerReply, but for the seller's reply to the follow-up rating.
     */
    private void bindMoreSellerReply(Evaluate e) {
        if (!TextUtils.isEmpty(e.getMoreReply())) {
            sellerReplyLayout.setVisibility(VISIBLE);
            sellerReplyText.setText(context.getString(R.string.reply_by_seller, e.getMoreReply()));
        } else {
            sellerReplyLayout.setVisibility(GONE);
        }
    }

    /**
     * Binds the follow-up rating: its text, its time, its images and the reply button. The divider
     * becomes GONE when none of the text, time or images showed, and it is recoloured to c_ee.
     */
    private void bindMoreRate(Evaluate e, String beAppraisedUserId) {
        boolean isVisible = false;
        if (!TextUtils.isEmpty(e.getMoreContent())) {
            rateContentText.setText(e.getMoreContent());
            rateContentText.setVisibility(VISIBLE);
            isVisible = true;
        } else {
            rateContentText.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(e.getMoreContentTime())) {
            rateAfterBuyTimeText.setText(e.getMoreContentTime());
            rateAfterBuyTimeText.setVisibility(VISIBLE);
            isVisible = true;
        } else {
            rateAfterBuyTimeText.setVisibility(GONE);
        }
        // bindImages sits on the left of || so it always runs. With the operands swapped, visible
        // text would short-circuit the call and the image slots would keep their previous binding.
        isVisible = bindImages(e.getMoreImages()) || isVisible;

        updateReplyButton(beAppraisedUserId);

        bottomLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        bottomLine.setBackgroundColor(getResources().getColor(com.bravero.ymctoc.R.color.c_ee));
    }

    /**
     * The seller reply block is hidden first. It is shown again only for a status other than
     * BUYER_RATED, and in that case the reply button is also hidden.
     */
    public void setDataFirst(Evaluate evaluate, String beAppraisedUserId, boolean canReply) {
        sellerReplyLayout.setVisibility(GONE);
        if (evaluate.getStatus() == Evaluate.EvaluateStatus.BUYER_RATED) {
            bindBuyerRate(evaluate, beAppraisedUserId);
        } else {
            bindBuyerRate(evaluate, beAppraisedUserId);
            bindSellerReply(evaluate);

            replyButton.setVisibility(View.GONE);
        }
        // Runs last so that canReply false overrides any visibility set by the binds above.
        if (!canReply) {
            replyButton.setVisibility(GONE);
        }
    }

    /**
     * The follow-up counterpart of setDataFirst. For status BUYER_REPLIED the seller block stays
     * hidden; any other status shows the follow-up seller reply and hides the reply button.
     */
    public void setDataSecond(Evaluate evaluate, String beAppraisedUserId,boolean canReply) {
        sellerReplyLayout.setVisibility(GONE);
        if (evaluate.getStatus() == Evaluate.EvaluateStatus.BUYER_REPLIED) {
            bindMoreRate(evaluate, beAppraisedUserId);
        } else {
            bindMoreRate(evaluate,beAppraisedUserId);
            bindMoreSellerReply(evaluate);

            replyButton.setVisibility(View.GONE);
        }
        if (!canReply) {
            replyButton.setVisibility(GONE);
        }
    }

    public void setOnReplyListener(OnReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public interface OnReplyListener {
        void onReply();
    }
}
