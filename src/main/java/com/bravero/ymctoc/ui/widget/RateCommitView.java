/*
 * A form for writing a new product review: a rating level chosen in a MyRadioGroup, text of up to
 * 140 characters with a live counter, and images picked through an embedded ImageCommitLayout. The
 * host builds it with a BaseActivity and an image limit, and calls setData with the product to
 * show its thumbnail. It forwards onActivityResult and, on submit, reads getRateLevel,
 * getRateContent and getUploadImgs. The text box has the same long-press select/copy/paste dialog
 * and trimming watcher as RateCommitSecondView.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

/**
 * 评价
 */
public class RateCommitView extends LinearLayout {

    private BaseActivity activity;

    /**
     * The level is 1-based and stays 1 until the user picks an option.
     */
    private int rateLevel = 1;   //默认是好评

    private LinearLayout imagesContainer;

    private WebImageView avatar;
    private MyRadioGroup levelRadioGroup;
    private EditText rateContentEdit;
    private TextView rateNumText;

    private int imageLimit;

    private ImageCommitLayout imageCommitLayout;

    /**
     * imageLimit is set before initView because initView passes it to ImageCommitLayout. The
     * context must be a BaseActivity, or the cast fails.
     */
    public RateCommitView(Context context, int imageLimit) {
        super(context);
        this.imageLimit = imageLimit;
        this.activity = (BaseActivity) context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(activity).inflate(R.layout.view_commit_rate, this);
        avatar = (WebImageView) findViewById(R.id.img_avatar);
        levelRadioGroup = (MyRadioGroup) findViewById(R.id.layout_radio_group);
        rateContentEdit = (EditText) findViewById(R.id.edt_rate_content);
        rateNumText = (TextView) findViewById(R.id.tv_rate_num);
        imagesContainer = (LinearLayout) findViewById(R.id.layout_container_show_images);

        imageCommitLayout = new ImageCommitLayout(activity, imageLimit);

        imagesContainer.addView(imageCommitLayout);

        levelRadioGroup.setOnCheckItemListener(new MyRadioGroup.OnCheckItemListener() {
            @Override
            public void onCheck(int checkIndex) {
                // Converts the group's zero-based index to a level: index 0 gives 1 and index 2
                // gives 3.
                rateLevel = checkIndex + 1;
            }
        });

        rateContentEdit.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu opens only when there is text; returning true marks the long press as
                // handled.
                if (!TextUtils.isEmpty(rateContentEdit.getText().toString())) {
                    showCopyPasteMenu(rateContentEdit.getText().toString().trim(), activity, rateContentEdit);
                }
                return true;
            }
        });

        rateContentEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the parent from stealing the gesture until ACTION_UP so the box can take
                // the moves; returning false leaves normal EditText touch handling in place.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        rateContentEdit.addTextChangedListener(new TextWatcher() {

            private int selectionStart;
            private int selectionEnd;
            private CharSequence text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the length clamped at 140, so 150 characters still show "140".
                if (s.length() >= 140) {
                    rateNumText.setText(String.valueOf(140));
                } else {
                    rateNumText.setText(String.valueOf(s.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = rateContentEdit.getSelectionStart();
                selectionEnd = rateContentEdit.getSelectionEnd();
                text = s.toString();
                // With the cursor at 0 the text is cut to 140 characters and the cursor moves to
                // the end. Otherwise the excess characters before the cursor are deleted, leaving
                // 140.
                if (s.length() > 140) {
                    YmToastUtils.showToast(activity, "最多输入140字，您输入的已经超了");
                    // setText fires the watcher again, but with exactly 140 characters, so the
                    // trim stops there.
                    if (selectionStart == 0 && selectionEnd == 0) {
                        rateContentEdit.setText(text.toString().substring(0, 140));
                        rateContentEdit.setSelection(rateContentEdit.length());
                    } else {
                        int tempSelection = selectionEnd;
                        rateContentEdit.setSelection(tempSelection);
                        // Example: 146 characters with the cursor at 20 gives delete(14, 20),
                        // removing the six characters before the cursor. max keeps the start from
                        // going below zero, and the change to s re-runs the watcher on any excess
                        // left.
                        s.delete(Math.max(0, selectionStart - (s.length() - 140)), selectionEnd);
                    }
                }
            }
        });
    }

    /**
     * 长按 EditText 的时候 弹出 复制 黏贴 对话框
     */
    private void showCopyPasteMenu(final String text, final Context context, final EditText editText) {
        // Positions are 0 select all, 1 copy and 2 paste.
        DialogUtils.showListDialog(activity, "", new String[]{"全选", "复制", "粘贴"}, null, null, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    // Copies the trimmed text captured at long-press time.
                    CTOCUtils.copy(text, context);
                } else if (position == 0) {
                    editText.setText(editText.getText().toString().trim());
                    editText.selectAll();
                } else if (position == 2) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    CharSequence clipText = clipboard.getText();
                    // Appends the trimmed clipboard text, or nothing when the clip is null, and
                    // puts the cursor at the end; the watcher cuts anything over 140 characters.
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
        return rateContentEdit.getText().toString();
    }

    /**
     * 获取评论等级
     *
     * @return 评论等级
     */
    public int getRateLevel() {
        return rateLevel;
    }

    /**
     * 获取上传图片列表
     *
     * @return 去掉空项后的图片地址列表
     */
    public ArrayList<String> getUploadImgs() {
        ArrayList<String> imgUrl = imageCommitLayout.getImgUrl();
        // Backward iteration lets removal by index skip no entries: [null, a, null] becomes [a].
        for (int i = imgUrl.size() - 1; i >= 0; i--) {
            if (imgUrl.get(i) == null) {
                imgUrl.remove(i);
            }
        }
        return imgUrl;
    }

    /**
     * Must be called from the host's onActivityResult so picked images reach ImageCommitLayout.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        imageCommitLayout.onActivityResult(requestCode, resultCode, data);
    }

    public void setData(Product product) {
        // The product and its main image must be non-null; the thumbnail goes into the view this
        // class calls avatar.
        avatar.setImageUrl(product.getMainImage().getThumb_url());
    }

}
