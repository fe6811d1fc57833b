/*
 * Shows one topic as a header above a pull-to-refresh list of its comments, and lets the user post
 * text or image comments. onCreate builds the views, then the adapter, then the listeners. It then
 * either loads the first 20 comments or, when nobody is logged in and the mode is not
 * topic_detail, opens the login screen with request 10020, whose result decides between loading
 * and finishing. Listener and callback objects are constructed with this activity and share its
 * comments list, pendingComment, mImageToken and photoFile. Picked or captured photos reach
 * processImage through onActivityResult, and photoFile is kept in the saved instance state so a
 * camera result can still be handled after the activity is recreated.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.bravero.ymctoc.liequnet.api.GoodsCommentApis;
import com.bravero.ymctoc.liequnet.api.MyFavoriteApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.PermuteTalk;
import com.bravero.ymctoc.net.model.ProductPicToken;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.net.model.TopicComment;
import com.bravero.ymctoc.thread.WorkingHandlerThread;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymctoc.utility.InputMethodUtils;
import com.bravero.ymctoc.utility.PriceUtils;
import com.bravero.ymctoc.utility.ViewHolderUtils;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.FileUtil;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.YmTitleBar;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TopicCommentActivity extends BaseActivity {

    /**
     * Values of the isDetailOrComment extra: topic_detail hides the input bar, topic_comment opens
     * it with the keyboard, and any other or missing value is laid out like topic_detail.
     */
    public static final String TOPIC_DETAIL = "topic_detail";
    public static final String TOPIC_COMMENT = "topic_comment";

    PullToRefreshListView commentListView;

    Topic topic;

    /**
     * Comments in display order, handed to the adapter; its size is the start index for the next
     * page, and new sending image comments are inserted at index 0.
     */
    ArrayList<TopicComment> comments = new ArrayList<TopicComment>();

    /**
     * Reused for every send: checkInput overwrites its text and type, and addSendingImageComment
     * copies its receiver.
     */
    TopicComment pendingComment = new TopicComment();

    /**
     * Target file for a camera capture; it is saved and restored with the instance state and set
     * to null by clearPictureCache.
     */
    File photoFile;

    View inputLayout;
    View lineView;
    private View headerView;
    View singleImageView;
    View inputArea;

    EditText commentInput;

    TextView favoriteCountText;
    TextView commentCountText;
    TextView favoriteButton;

    /**
     * Upload token for an attached image; a non-null token lets a comment with empty text pass
     * checkInput, and it is passed along with the send request.
     */
    public ProductPicToken mImageToken;

    boolean imagePending;

    /**
     * Bound to the main looper in initViews and used by delayedFocusInput.
     */
    private Handler handler;
    private YmTitleBar titleBar;

    private CommentAdapter adapter;
    private String topicId;
    private String openMode = "other";
    private WebImageView avatarImage;
    private TextView nicknameText;
    private TextView tagText;
    private TextView dateText;
    private TextView contentText;
    private View productTopView;
    private TextView commentEntryText;
    private TextView productEntryText;
    private TextView priceText;
    private TextView brandText;
    private TextView productTitleText;
    private RelativeLayout productInfoLayout;
    private RelativeLayout commentPanel;
    private RelativeLayout sendPanel;
    private LinearLayout imageContainer;
    private LinearLayout productStatusLayout;
    private WebImageView productImage;
    private TextView productStatusText;
    private ImageView sendImageButton;
    private TextView sendTextButton;

    private void postDelayedLoad(int page) {
        // new Handler() binds to the calling thread's looper; the page number and the 600 ms delay
        // go to DelayedLoadTask, and sendComment passes page 2.
        new Handler().postDelayed(new DelayedLoadTask(this, page), 600);
    }

    /**
     * Requests offset comments starting at index start for topicId; the callback also receives
     * start, so with 40 comments loaded a pull-up asks for start 40 and offset 20.
     */
    private void loadComments(int start, int offset, boolean isNeedLoading) {
        if (isNeedLoading) {
            showLoadingProgress();
        }
        GoodsCommentApis.getTopicCommentList(this.topicId, start, offset, new CommentListCallback(this, start));
    }

    final void showResendDialog(final ImageButton button, final ProgressBar btnProgress) {
        // The chosen option index, together with the button and its progress bar, is handled by
        // ResendDialogListener.
        DialogUtils.showListDialog(this, "", new String[]{"重新发送", "取消"}, new ResendDialogListener(this, button, btnProgress));
    }

    /**
     * 删除评论
     */
    void showDeleteDialog(final TopicComment comment) {
        // The dialog is made cancelable, so a back press dismisses it without deleting anything.
        DialogUtils.showListDialog(TopicCommentActivity.this, getString(R.string.tips_delete_topic_confrim), new String[] { "确定", "取消" },
                -1, new DeleteCommentDialogListener(this, comment)).setCancelable(true);
    }

    /**
     * 刷新
     */
    private void refreshList(ArrayList<TopicComment> topics) {
        // Gives the list to the adapter and redraws it; refreshComments does the same with the
        // comments field.
        this.adapter.setData(topics);
        this.adapter.notifyDataSetChanged();
    }

    private void initAdapter() {
        this.adapter = new CommentAdapter(this, this);
        // Runs after initViews has added the header view; ListView then wraps this adapter
        // together with that header.
        this.commentListView.setAdapter(this.adapter);
    }

    /**
     * 显示加载，并在后台线程处理该路径的图片
     * @param path 图片绝对路径
     */
    final void processImage(String path) {
        this.showLoadingProgress();
        // The progress indicator is shown first, then the path is queued on WorkingHandlerThread
        // with a 300 ms delay so it is handled off the main thread.
        WorkingHandlerThread.getInstance().execute(new ImageProcessTask(this, path), 300);
    }


    /**
     * 读取图片的旋转的角度
     *
     * @param path 图片绝对路径
     * @return 图片的旋转角度
     */
    final int readPictureDegree(String path) {
        // Maps the EXIF orientation tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180,
        // ROTATE_270 gives 270; any other tag value, a missing tag or a file that cannot be read
        // gives 0.
        int digree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                digree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                digree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                digree = 270;
                break;
            }
        }
        return digree;
    }

    private void initListeners() {
        this.titleBar.setLeftBtnListener(new TitleLeftClickListener(this));
        this.titleBar.setRightBtnListener(new TitleRightClickListener(this));
        avatarImage.setOnClickListener(new AvatarClickListener(this));
        tagText.setOnClickListener(new FavoriteTextClickListener(this));
        titleBar.setOnClickListener(new TitleBarClickListener(this));
        commentListView.setOnItemClickListener(new CommentItemClickListener(this));
        commentListView.setOnRefreshListener(new CommentRefreshListener(this));
        commentInput.setOnClickListener(new CommentInputClickListener(this));
        sendTextButton.setOnClickListener(new SendTextClickListener(this));
        inputArea.setOnClickListener(new InputPanelClickListener(this));
        sendImageButton.setOnClickListener(new AttachImageClickListener(this));
        commentPanel.setOnClickListener(new CommentPanelClickListener(this));
        sendPanel.setOnClickListener(new SendPanelClickListener(this));

        // The product entry text gets its click handler only here; showTopicInfo just toggles its
        // visibility and clickable state.
        productEntryText.setOnClickListener(new ActionButtonClickListener(this));
    }

    private void initViews() {
        Intent intent = getIntent();
        // Reads the extras written by startActivity; openMode is null when the caller omits it and
        // is defaulted to "other" below before it is compared.
        topicId = intent.getStringExtra("topicId");
        openMode = getIntent().getStringExtra("isDetailOrComment");
        titleBar = (YmTitleBar) getView(R.id.title_bar);
        inputLayout = getView(R.id.linear_topic_input_comment);
        lineView = getView(R.id.view_line);
        commentListView = (PullToRefreshListView) getView(R.id.list_topic_comment);
        commentPanel = (RelativeLayout) getView(R.id.rl_topic_view);
        sendPanel = (RelativeLayout) getView(R.id.rl_topic_send_view);
        favoriteButton = (TextView) getView(R.id.tv_detail_favorite);
        commentEntryText = (TextView) getView(R.id.tv_comment_favorite_title);
        productEntryText = (TextView) getView(R.id.tv_info_comment_post_button);
        // Both layouts are inflated with the application context and no parent; the header's child
        // views are then looked up with ViewHolderUtils.
        headerView = LinearLayout.inflate(getApplicationContext(), R.layout.view_topic_info, null);
        singleImageView = LinearLayout.inflate(getApplicationContext(), R.layout.view_simgle_image, null);

        productTopView = ViewHolderUtils.get(headerView, R.id.view_permutation_top);
        avatarImage = (WebImageView) ViewHolderUtils.get(headerView, R.id.img_info_comment_photo);
        nicknameText = (TextView) ViewHolderUtils.get(headerView, R.id.txt_info_comment_nick);
        tagText = (TextView) ViewHolderUtils.get(headerView, R.id.title_topic_tag);
        dateText = (TextView) ViewHolderUtils.get(headerView, R.id.tv_info_comment_post_time);
        contentText = (TextView) ViewHolderUtils.get(headerView, R.id.title_topic_content);
        favoriteCountText = (TextView) ViewHolderUtils.get(headerView, R.id.tv_comment_favorite);
        commentCountText = (TextView) ViewHolderUtils.get(headerView, R.id.tv_comment_comment);
        priceText = (TextView) ViewHolderUtils.get(headerView, R.id.tv_single_product_price);
        brandText = (TextView) ViewHolderUtils.get(headerView, R.id.tv_single_brand_title);
        productTitleText = (TextView) ViewHolderUtils.get(headerView, R.id.tv_single_product_title);
        productInfoLayout = (RelativeLayout) ViewHolderUtils.get(headerView, R.id.rl_single_introduce);
        imageContainer = (LinearLayout) ViewHolderUtils.get(headerView, R.id.img_single_photo_view);
        productStatusLayout = (LinearLayout) ViewHolderUtils.get(headerView, R.id.ll_topic_title_bottom_view);
        productImage = (WebImageView) ViewHolderUtils.get(headerView, R.id.img_topic_product);
        productStatusText = (TextView) ViewHolderUtils.get(headerView, R.id.tv_topic_product_title);
        // Makes the topic info scroll with the comments; this must happen before initAdapter sets
        // the adapter.
        commentListView.getRefreshableView().addHeaderView(headerView);

        inputArea = getView(R.id.view_input_topic_comment_area);
        sendImageButton = (ImageView) getView(R.id.btn_send_img);
        sendTextButton = (TextView) getView(R.id.btn_send_txt);
        commentInput = (EditText) getView(R.id.et_send_topic_comment);
        commentInput.setHint("说点什么吧… 140个字以内");

        this.handler = new Handler(this.getMainLooper());

        if (null == openMode) {
            openMode = "other";
        }

        // Only topic_comment shows the input bar and requests focus and the keyboard; every other
        // mode hides the input and shows the divider line.
        if (openMode.equals(TOPIC_DETAIL)) {
            inputArea.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
        } else if (openMode.equals(TOPIC_COMMENT)) {
            commentInput.setFocusable(true);
            commentInput.requestFocus();
            showKeyboard(commentInput);
            inputArea.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
        } else {
            inputArea.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加收藏
     */
    final void addFavorite(String topicId) {
        // The result is handled by AddFavoriteCallback; onActivityResult also calls this for
        // request 102 after a successful result.
        MyFavoriteApis.getAddMyFaoriteTopic(topicId, new AddFavoriteCallback(this));
    }

    /**
     * Fills the header from topic, which must already be set, with non-null post, publisher,
     * avatar and tag; the avatar is cropped to a circle, with a default-avatar placeholder.
     */
    final void showTopicInfo() {
        avatarImage.setImageUrl(topic.post.publicer.avatar.getImageUrl(), R.drawable.icon_default_avatar, ImageProcesserFactory.ProcessType.CIRCLE);

        nicknameText.setText(topic.post.publicer.nickname);
        tagText.setText(topic.tag.getContent());
        dateText.setText(topic.post.date);

        contentText.setText(topic.content);

        // Counts are converted to strings and substituted into the format resources, so favNum 12
        // fills the placeholder with "12".
        String favTip = String.format(getResources().getString(R.string.topic_favorite_count), "" + topic.post.favNum);
        favoriteCountText.setText(favTip);
        String commentTip = String.format(getResources().getString(R.string.topic_comment_count), "" + topic.post.commentNum);
        commentCountText.setText(commentTip);

        // The favorite button's background reflects topic.post.isFav: filled when the topic is a
        // favorite, white otherwise.
        if (topic.post.isFav) {
            favoriteButton.setBackgroundResource(R.drawable.background_topic_button_filled);
        } else {
            favoriteButton.setBackgroundResource(R.drawable.background_topic_button_white);
        }

        // Clearing the container first stops repeated calls from stacking duplicate pictures.
        if (imageContainer.getChildCount() > 0) {
            imageContainer.removeAllViews();
        }

        // 图片话题
        if (topic.type == 1) {
            productTopView.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
            productStatusLayout.setVisibility(View.GONE);
            productInfoLayout.setVisibility(View.GONE);
            brandText.setVisibility(View.GONE);
            productTitleText.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            productEntryText.setVisibility(View.GONE);
            if (null != topic.post.images && topic.post.images.size() > 0) {
                for (int i = 0; i < topic.post.images.size(); i++) {
                    WebImageView pic = new WebImageView(TopicCommentActivity.this);
                    pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Each picture is a square as wide as SysConstant.SCREENWIDTH, with an 8 px
                    // top margin.
                    LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(SysConstant.SCREENWIDTH, SysConstant.SCREENWIDTH);
                    pl.topMargin = 8;
                    pic.setLayoutParams(pl);
                    pic.setImageUrl(topic.post.images.get(i).getImageUrl());
                    imageContainer.addView(pic);
                    // The listener is given the picture's index i.
                    pic.setOnClickListener(new ImageClickListener(this, i));

                }
            }
        } else if (BaseProduct.ProductState.ON_SELL.equals(topic.product.productState) || BaseProduct.ProductState.ON_RECOMMEND.equals(topic.product.productState)) {
            productTopView.setVisibility(View.VISIBLE);
            productStatusLayout.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
            productInfoLayout.setVisibility(View.VISIBLE);
            brandText.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.VISIBLE);
            productEntryText.setVisibility(View.VISIBLE);
            brandText.setText(topic.product.getBrand().getName());
            // An empty or null product name hides the title row instead of showing a blank line.
            if (!TextUtils.isEmpty(topic.product.name)) {
                productTitleText.setVisibility(View.VISIBLE);
                productTitleText.setText(topic.product.name);
            } else {
                productTitleText.setVisibility(View.GONE);
            }
            // The price font is loaded from the assets on every call to this method.
            Typeface mFtDinCondRegular = Typeface.createFromAsset(getAssets(), "fonts/DINCond-Bold.otf");
            priceText.setTypeface(mFtDinCondRegular);
            priceText.setText(PriceUtils.formatPrice(topic.product.getPrice()));

            WebImageView productPic = new WebImageView(TopicCommentActivity.this);
            productPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // This branch sizes the square from DeviceInfoUtils.getScreenWidth rather than from
            // SysConstant.SCREENWIDTH.
            LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(DeviceInfoUtils.getScreenWidth(TopicCommentActivity.this), DeviceInfoUtils.getScreenWidth(TopicCommentActivity.this));
            pl.topMargin = 8;
            productPic.setLayoutParams(pl);
            productPic.setImageUrl(topic.product.mainImage.getImageUrl());
            imageContainer.addView(productPic);

            productEntryText.setClickable(true);
            productPic.setOnClickListener(new ProductClickListener(this));

        } else {
            productInfoLayout.setVisibility(View.GONE);
            brandText.setVisibility(View.GONE);
            productTitleText.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            productEntryText.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            productStatusLayout.setVisibility(View.VISIBLE);
            // Products in any other state are shown as a small thumbnail with their status text,
            // and the large image container is hidden.
            productImage.setImageUrl(topic.product.mainImage.getImageUrl());
            productStatusText.setText(topic.product.topicStatus);
            productTopView.setVisibility(View.GONE);
        }

    }

    /**
     * 取消收藏
     */
    final void cancelFavorite(String topicId) {
        // The result is handled by CancelFavoriteCallback.
        MyFavoriteApis.getCancelMyFaoriteTopic(topicId, new CancelFavoriteCallback(this));
    }

    final void delayedRefresh() {
        // new Handler() uses the calling thread's looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new RefreshDelayTask(this), 300);
    }

    /**
     * 刷新
     */
    final void refreshComments() {
        this.adapter.setData(comments);
        this.adapter.notifyDataSetChanged();
    }

    final void showPhotoDialog() {
        DialogUtils.showListDialog(this, "", new String[]{"拍照", "从相册中选取", "取消"}, new PhotoDialogListener(this));
    }

    final void delayedFocusInput() {
        // Uses the main-looper handler, so FocusInputTask runs on the UI thread after 400 ms.
        handler.postDelayed(new FocusInputTask(this), 400);
    }

    /**
     * 在列表顶部插入一条发送中的图片评论
     */
    final void addSendingImageComment() {
        // Builds a local placeholder authored by the current user, addressed to pendingComment's
        // receiver, marked TOPIC_PIC_SENDING and given type 2, the same type checkInput gives
        // image comments.
        TopicComment topicComment = new TopicComment();
        PermuteTalk permuteTalk = new PermuteTalk();
        topicComment.setUser(LoginUserManager.getInstance().getCurrentUser());
        topicComment.receiver = pendingComment.getReceiver();
        permuteTalk.setPermuteUser(LoginUserManager.getInstance().getCurrentUser());
        topicComment.setTopicCommentTime(DateTimeUtils.periodBetween(System.currentTimeMillis()));
        topicComment.setTopicPicState(TopicComment.TopicPicState.TOPIC_PIC_SENDING);

        BaseImage pic = new BaseImage();
        // Both picture URLs point at the local capture path when photoFile exists; otherwise the
        // BaseImage is left with its URLs unset.
        if (photoFile != null) {
            pic.setThumb_url(photoFile.getAbsolutePath());
            pic.setUrl(photoFile.getAbsolutePath());
        }
        topicComment.setTopicCommentPic(pic);
        topicComment.setTopicCommentType(2);
        // The placeholder goes to the head of the list, and the list then selects the position
        // equal to the list size.
        comments.add(0, topicComment);
        refreshList(comments);
        commentListView.getRefreshableView().setSelection(comments.size());
    }

    final void clearPictureCache() {
        // Deletes the whole picture directory and forgets photoFile, so a later camera result
        // (request 1) shows the error toast instead of processing a deleted file.
        FileUtil.deleteFileDir(ImageUtils.getPictureFileDir());
        photoFile = null;
    }

    private boolean checkInput() {
        // Passes when the trimmed text is non-empty or an image token exists; text decides the
        // type, so text plus an image gives type 1 and an image alone gives type 2. On failure it
        // shows a toast and leaves the input untouched; on success it clears the field and hides
        // the keyboard.
        String content = commentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content) && null == mImageToken) {
            YmToastUtils.showToast(getApplicationContext(), "内容不能为空");
            return false;
        }

        pendingComment.contentTxt = content;

        if (!TextUtils.isEmpty(pendingComment.contentTxt)) {
            pendingComment.topicCommentType = 1;
        } else if (null != mImageToken) {
            pendingComment.topicCommentType = 2;
        }
        commentInput.setText("");
        hideKeyboard(commentInput.getWindowToken());
        return true;
    }

    final void sendComment() {
        // Nothing is sent unless checkInput has filled pendingComment; the delayed page-2 load is
        // scheduled before the send request starts.
        if (checkInput()) {
            showLoadingProgress();
            postDelayedLoad(2);
            GoodsCommentApis.sendTopicComment(pendingComment, topic.getId(), mImageToken, new SendCommentCallback(this));
        }
    }

    final void markSendingFailed() {
        // Marks every comment in the TOPIC_PIC_SENDING state as TOPIC_PIC_FAIL; a null entry
        // returns from the whole method at once, so later entries keep their state and the list is
        // not refreshed.
        for (TopicComment topicComment : comments) {
            if (topicComment == null) {
                return;
            }
            if (topicComment.getTopicPicState() != null && topicComment.getTopicPicState().equals(TopicComment.TopicPicState.TOPIC_PIC_SENDING)) {
                topicComment.setTopicPicState(TopicComment.TopicPicState.TOPIC_PIC_FAIL);
            }
        }
        refreshList(comments);
        commentListView.getRefreshableView().setSelection(comments.size());
    }

    final void showCommentInput() {
        // Shows the input bar and the keyboard, which is the topic_comment layout of initViews;
        // onActivityResult calls this for request 101.
        this.lineView.setVisibility(View.GONE);
        this.inputLayout.setVisibility(View.VISIBLE);
        this.inputArea.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        commentInput.setFocusable(true);
        InputMethodUtils.showSoftInputMethod(getApplicationContext(), commentInput);
    }

    /**
     * 空白页面,话题不存在时显示
     */
    final View createEmptyView() {
        // Only the main tip is visible: the second tip and the button text are set but both views
        // are hidden.
        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View empty = mInflater.inflate(R.layout.layout_mergomatch_empty_view, null);

        TextView tips = (TextView) empty.findViewById(R.id.empty_content_simple);
        TextView tips2 = (TextView) empty.findViewById(R.id.empty_content_tip);
        TextView tips3 = (TextView) empty.findViewById(R.id.empty_complete_information);
        tips2.setVisibility(View.GONE);
        tips3.setVisibility(View.GONE);
        tips.setText("囧，这个话题不在了...");
        tips2.setText("快去寻找你感兴趣的物品吧");
        tips3.setText("去首页看看");
        tips3.setOnClickListener(new EmptyViewClickListener(this));
        return empty;
    }

    /**
     * Writes the two extras that initViews reads; isDetailOrComment should be TOPIC_DETAIL,
     * TOPIC_COMMENT or null.
     */
    public static void startActivity(Context context, String topicId, String isDetailOrComment) {
        Intent intent = new Intent(context, TopicCommentActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("isDetailOrComment", isDetailOrComment);
        context.startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED is handled as success.
        if (resultCode != RESULT_CANCELED) { // 操作成功
            switch (requestCode) {
            case 102:// favorite
                this.addFavorite(topic.id);
                break;
            case 101:// comment edittext isFocus=true
                this.showCommentInput();
                break;
            case 0:
                // Gallery pick: the returned content URI is resolved to a file path through the
                // MediaStore DATA column; a null cursor, a missing column or an empty cursor
                // leaves path null, and nothing is processed.
                Uri uri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);

                String path = null;
                if (actualimagecursor != null) {
                    int actual_image_column_index = actualimagecursor.getColumnIndex(proj[0]);
                    if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst()) {
                        path = actualimagecursor.getString(actual_image_column_index);
                    }
                    actualimagecursor.close();
                }

                if (path != null) {
                    processImage(path);
                }
                break;
            case 1:
                // Camera capture: the picture was written to photoFile, which may have come back
                // through the saved instance state.
                if (photoFile != null) {
                    processImage(photoFile.getAbsolutePath());
                } else {
                    YmToastUtils.showToast(getApplicationContext(), "相机出错了,请重拍");
                }

                break;
            case 10020:
                // Login succeeded, so the first page is loaded with the loading indicator.
                this.loadComments(0, 20, true);
                break;
            }
        } else { // 操作取消
            switch (requestCode) {
            case 10020:
                // Login was cancelled, and this screen cannot be used without it.
                this.finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_topic_commentlist);
        // Logs an analytics event for opening the topic detail screen.
        YmAnalysisUtils.customEventWithLable(TopicCommentActivity.this, "46", "话题详情");
        // Views first, because initAdapter needs the header already added and initListeners needs
        // the views found.
        this.initViews();
        // 设置下拉刷新适配器
        this.initAdapter();
        this.initListeners();
        // Restores the capture target after recreation, so a pending camera result can still find
        // its file.
        if (saveInstanceState != null) {
            if (null != (File) saveInstanceState.getSerializable("file")) {
                photoFile = (File) saveInstanceState.getSerializable("file");
            }
        }

        // The topic_detail mode is viewable without logging in; every other mode needs a login
        // first, and its result arrives in onActivityResult as 10020.
        if (!LoginUserManager.getInstance().isLogin() && !openMode.equals(TOPIC_DETAIL)) {
            LogonActivity.startActivityForResult(this, 10020, 2);
        } else {
            loadComments(0, 20, true);
        }
    }

    public void onListPullDown(PullToRefreshBase<ListView> refreshView) {
        // Reloads from index 0 without the loading dialog, because the pull-to-refresh header
        // already shows progress.
        loadComments(0, 20, false);
    }


    public void onListPullUp(PullToRefreshBase<ListView> refreshView) {
        if (comments != null) {
            // Appends the next 20 comments after those already loaded.
            loadComments(comments.size(), 20, false);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Overwrites photoFile even when the saved value is null.
            photoFile = (File) savedInstanceState.getSerializable("file");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the capture target survives process death and recreation.
        outState.putSerializable("file", photoFile);

    }

}
