/*
 * Shows a review already posted and collects a follow-up review. The posted part covers the rating
 * label coloured by type, the product thumbnail and name, the review text, up to five review
 * images and any seller reply. The follow-up text is capped at 140 characters with a live counter,
 * and follow-up images come from an embedded ImageCommitLayout. The host creates the view with an
 * image limit and calls setData with an Evaluate. It forwards onActivityResult so picked images
 * reach ImageCommitLayout, then reads getRateContent and getUploadImages. The text box pairs a
 * long-press select/copy/paste dialog with the 140-character watcher, which also trims pasted text
 * that runs over.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.Evaluate;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

/**
 * 评价详情
 */
public class RateCommitSecondView extends LinearLayout {

    /**
     * The constructor casts its context to BaseActivity, so the view can only be built from such
     * an activity. It is used for inflating, strings, toasts and the dialog.
     */
    private BaseActivity activity;

    private WebImageView productImage;
    private TextView levelAndProductNameText;
    private TextView rateContentText;
    private HorizontalScrollView imagesScrollView;
    private LinearLayout sellerReplyLayout;     //卖家回复容器，如果有，则显示，如果没有，则隐藏
    private TextView sellerContentText;         //卖家回复内容
    private TextView afterBuyTimeText;          //买家追加评论时间
    private EditText replyEdit;                 //买家追加评论文本框
    private TextView leftNumText;               //已输入字数

    private ImageCommitLayout imageCommitLayout;
    private LinearLayout imagesContainer;

    /**
     * Assigned in the constructor before initView runs, because initView hands it to
     * ImageCommitLayout as that layout's limit.
     */
    private int imageLimit;

    /**
     * Five fixed image slots from the layout; setData fills at most this many, and any further
     * review images are not shown.
     */
    @IdRes
    private int[] imageIds = new int[]{
            R.id.img_1,
            R.id.img_2,
            R.id.img_3,
            R.id.img_4,
            R.id.img_5
    };

    public RateCommitSecondView(Context context, int imageNum) {
        super(context);
        this.activity = (BaseActivity) context;
        this.imageLimit = imageNum;
        initView();
    }

    private void initView() {
        LayoutInflater.from(activity).inflate(R.layout.view_second_commit_rate, this);
        productImage = (WebImageView) findViewById(R.id.img_product_sku);
        levelAndProductNameText = (TextView) findViewById(R.id.tv_rate_level_and_product_name);
        rateContentText = (TextView) findViewById(R.id.rate_content);
        imagesScrollView = (HorizontalScrollView) findViewById(R.id.hsv_rate_imgs);
        sellerReplyLayout = (LinearLayout) findViewById(R.id.ll_rate_seller_reply);
        sellerContentText = (TextView) findViewById(R.id.tv_rate_seller_content);
        afterBuyTimeText = (TextView) findViewById(R.id.tv_rate_after_buy_time);
        replyEdit = (EditText) findViewById(R.id.edt_reply_content);
        leftNumText = (TextView) findViewById(R.id.tv_left_num);
        imagesContainer = (LinearLayout) findViewById(R.id.layout_container_show_images);

        // Created here and added to the container, so picked images and the URL list live in this
        // child layout.
        imageCommitLayout = new ImageCommitLayout(activity, imageLimit);
        imagesContainer.addView(imageCommitLayout);

        replyEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the parent not to intercept the gesture so the EditText receives the moves
                // itself; the request is released on ACTION_UP. Returning false lets the EditText
                // still handle the touch normally.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        replyEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence text;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the typed length clamped at 140, so a text of 150 characters still shows
                // "140".
                if (s.length() >= 140) {
                    leftNumText.setText(String.valueOf(140));
                } else {
                    leftNumText.setText(String.valueOf(s.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = replyEdit.getSelectionStart();
                selectionEnd = replyEdit.getSelectionEnd();
                text = s.toString();
                // Over 140 there are two ways to trim. With the cursor at 0 the text is cut to its
                // first 140 characters and the cursor moves to the end. Otherwise the excess
                // characters before the cursor are removed, leaving 140.
                if (s.length() > 140) {
                    YmToastUtils.showToast(activity, "最多输入140字，您输入的已经超了");
                    // The cursor-at-zero branch cuts by position. setText fires this watcher
                    // again, but now with exactly 140 characters, so no further trimming happens.
                    if (selectionStart == 0 && selectionEnd == 0) {
                        replyEdit.setText(text.toString().substring(0, 140));
                        replyEdit.setSelection(replyEdit.length());
                    } else {
                        int tempSelection = selectionEnd;
                        replyEdit.setSelection(tempSelection);
                        // Example: 145 characters with the cursor at 10 gives delete(max(0, 10 -
                        // 5), 10), which is delete(5, 10) and leaves 140. With the cursor at 3,
                        // max keeps the start at 0 and only 3 are removed. Changing s fires the
                        // watcher again, so any excess left is checked once more.
                        s.delete(Math.max(0, selectionStart - (s.length() - 140)), selectionEnd);
                    }
                }
            }
        });


        replyEdit.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu opens only when there is text. Returning true marks the long press as
                // handled either way.
                if (!TextUtils.isEmpty(replyEdit.getText().toString())) {
                    showCopyPasteMenu(replyEdit.getText().toString().trim(), activity, replyEdit);
                }
                return true;
            }
        });

        // 替换上面的触摸监听
        replyEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 长按 EditText 的时候 弹出 复制 黏贴 对话框
     */
    private void showCopyPasteMenu(final String text, final Context context, final EditText editText) {
        // Menu positions are 0 select all, 1 copy and 2 paste; the handler maps each one by its
        // index.
        DialogUtils.showListDialog(activity, "", new String[]{"全选", "复制", "粘贴"}, null, null, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    // Copies text, the trimmed content captured when the long press happened, not
                    // the box's current content.
                    CTOCUtils.copy(text, context);
                } else if (position == 0) {
                    // Select all first trims leading and trailing whitespace, so it can change the
                    // content before selecting it.
                    editText.setText(editText.getText().toString().trim());
                    editText.selectAll();
                } else if (position == 2) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    CharSequence clipText = clipboard.getText();
                    // Appends the trimmed clipboard text to the trimmed current text and moves the
                    // cursor to the end. A null clip appends nothing, and a result over 140
                    // characters is cut back by the watcher.
                    editText.setText(String.format("%s%s", editText.getText().toString().trim(), clipText == null ? "" : clipText.toString().trim()));
                    editText.setSelection(editText.length());
                }
            }
        });
    }

    /**
     * 获取评论内容
     *
     * @return 评论内容
     */
    public String getRateContent() {
        return replyEdit.getText().toString();
    }

    /**
     * 获取上传图片列表
     *
     * @return 去掉空项后的图片地址列表
     */
    public ArrayList<String> getUploadImages() {
        // Walks backwards so removing index i never shifts indexes still to be checked: [a, null,
        // b, null] becomes [a, b]. The removals act on the list getImgUrl returned.
        ArrayList<String> imgUrl = imageCommitLayout.getImgUrl();
        for (int i = imgUrl.size() - 1; i >= 0; i--) {
            if (imgUrl.get(i) == null) {
                imgUrl.remove(i);
            }
        }
        return imgUrl;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here, or images picked in another screen
        // never reach ImageCommitLayout.
        imageCommitLayout.onActivityResult(requestCode, resultCode, data);
    }

    public void setData(Evaluate evaluate) {
        // A null evaluate leaves every view unchanged. A non-null one must carry a cart item with
        // a product and a main image, since these are read without checks.
        if (evaluate != null) {
            productImage.setImageUrl(evaluate.getShoppingCartItem().getProduct().getMainImage().getThumb_url());

            // Type 1 keeps R.color.red, type 2 uses c_ff9402 and type 3 uses c_99. Any other type
            // gives an empty label, so the span covers 0..0 and the line starts with two spaces.
            int color = R.color.red;
            String rateStr = "";
            switch (evaluate.getRateType()) {
                case 1:
                    rateStr = activity.getString(R.string.rate_already, activity.getString(R.string.rate_good));
                    break;
                case 2:
                    rateStr = activity.getString(R.string.rate_already, activity.getString(R.string.rate_normal));
                    color = R.color.c_ff9402;
                    break;
                case 3:
                    rateStr = activity.getString(R.string.rate_already, activity.getString(R.string.rate_bad));
                    color = R.color.c_99;
                    break;
                default:
                    break;
            }
            String product = rateStr + "  " + evaluate.getShoppingCartItem().getProduct().getName();
            SpannableString spannableString = new SpannableString(product);
            // Only the label range is coloured; the two spaces and the product name keep the
            // view's own colour.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, rateStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            levelAndProductNameText.setText(spannableString);
            rateContentText.setText(evaluate.getContent());
            //评价内容和图片
            if (evaluate.getRateImages() == null || evaluate.getRateImages().isEmpty()) {
                imagesScrollView.setVisibility(View.GONE);
            } else {
                imagesScrollView.setVisibility(View.VISIBLE);
                // Seven images fill all five slots, while two images fill slots 1 and 2 and leave
                // the rest as they were.
                for (int i = 0; i < Math.min(evaluate.getRateImages().size(), imageIds.length); i++) {
                    WebImageView imageView = (WebImageView) findViewById(imageIds[i]);
                    imageView.setImageUrl(((BaseImage) evaluate.getRateImages().get(i)).getThumb_url());
                }
            }
            //卖家回复
            if (!TextUtils.isEmpty(evaluate.getReply())) {
                sellerReplyLayout.setVisibility(View.VISIBLE);
                sellerContentText.setText(activity.getString(R.string.reply_by_seller, evaluate.getReply()));
            } else {
                sellerReplyLayout.setVisibility(View.GONE);
            }
        }
    }
}
