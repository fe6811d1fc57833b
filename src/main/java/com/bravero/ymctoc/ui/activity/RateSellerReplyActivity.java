/*
 * Shows one existing rating, namely the product, rating level, text, images, any seller reply and
 * any follow-up text and images, and lets the seller write and submit a reply. The caller launches
 * it with startActivityForResult and the Evaluate in the extras, and onCreate fills every section
 * from that object. The reply box caps input at 140 characters through a TextWatcher, offers a
 * select-all/copy/paste dialog on long press, and keeps its own scrolling inside the outer
 * ScrollView. On a successful reply, the server's updated Evaluate is returned under "evaluate"
 * with RESULT_OK.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.OrderRateApis;
import com.bravero.ymctoc.net.http.response.EvaluateResult;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.Evaluate;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

public class RateSellerReplyActivity extends BaseActivity implements View.OnLayoutChangeListener {
    private YmTitleBar titleBar;
    private WebImageView productImage;
    private TextView rateLevelAndName;
    private ScrollView scrollView;
    private TextView rateContent;
    private LinearLayout rateImagesContainer;
    private LinearLayout sellerReplyContainer;
    private TextView sellerReplyText;
    private View dividerLine;
    private TextView afterBuyTime;
    private TextView rateAgainContent;
    private LinearLayout additionalImagesContainer;
    private EditText replyEditText;
    private TextView leftNumText;
    private TextView commitReplyButton;
    private ViewStub viewHolderStub;

    private Evaluate evaluate;

    /**
     * View ids of the five image slots for the original rating, filled in list order.
     */
    private @IdRes
    int[] rateImageIds = new int[]{R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5};
    /**
     * View ids of the five image slots for the follow-up rating, filled in list order.
     */
    private @IdRes
    int[] moreImageIds = new int[]{R.id.img_6, R.id.img_7, R.id.img_8, R.id.img_9, R.id.img_10};


    /**
     * Dialog rows map by position: 0 selects all, 1 copies the passed text, and 2 pastes.
     */
    private void showCopyPasteDialog(final String text, final Context context, final EditText editText) {
        DialogUtils.showListDialog(this, "", new String[]{"全选", "复制", "粘贴"}, null, null, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    CTOCUtils.copy(text, context);
                } else if (position == 0) {
                    //全选
                    editText.setText(editText.getText().toString().trim());
                    editText.selectAll();
                } else if (position == 2) {
                    //粘贴
                    ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    CharSequence clipText = manager.getText();
                    if (clipText != null) {
                        // Paste always appends the trimmed clipboard text after the trimmed field
                        // text, whatever the cursor position, then moves the cursor to the end.
                        // For example, " ab " plus " cd" becomes "abcd".
                        editText.setText(String.format("%s%s", editText.getText().toString().trim(), clipText.toString().trim()));
                        editText.setSelection(editText.length());
                    }
                }
            }
        });
    }

    private boolean validateReply() {
        boolean isPass = true;
        // A reply that is only whitespace counts as empty and is rejected with a toast.
        if (TextUtils.isEmpty(replyEditText.getText().toString().trim())) {
            isPass = false;
            showToast(R.string.common_content_limit);
        }
        return isPass;
    }

    private void submitReply() {
        showLoadingProgress();
        // Sends the rating id, the SELLER_REPLY status and the trimmed reply text.
        OrderRateApis.replyRate(evaluate.id, Evaluate.EvaluateReplyStatus.SELLER_REPLY, replyEditText.getText().toString().trim(), new ResponseCallbackImpl(EvaluateResult.class) {


            public void handleResult(EvaluateResult evaluateResult) {
                // Progress is hidden here and in onFailed, because this callback does not override
                // onFinish.
                hideLoadingProgress();
                if (evaluateResult != null) {
                    if (evaluateResult.isSucceeded()) {
                        showToast(evaluateResult.getServerMsg());
                        Intent intent = new Intent();
                        // Hands the server's updated Evaluate back to the caller, which receives
                        // it in onActivityResult with the request code it passed in.
                        intent.putExtra("evaluate", evaluateResult.getEvaluate());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        showToast(evaluateResult.serverMsg);
                    }
                }
            }

            @Override
            public Object getContextOrFragment() {
                return RateSellerReplyActivity.this;
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((EvaluateResult) result);
            }

            @Override
            public void onFailed(Throwable exception, int errorCode) {
                hideLoadingProgress();
                showToast(R.string.operate_failed);
            }
        });
    }

    /**
     * Takes an Activity rather than a Context because the result comes back through
     * startActivityForResult.
     */
    public static void startActivity(Activity context,int requestCode, Evaluate evaluate) {
        Intent starter = new Intent(context, RateSellerReplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("evaluate", evaluate);
        starter.putExtras(bundle);
        context.startActivityForResult(starter,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_seller_reply);
        titleBar = (YmTitleBar) findViewById(R.id.yt_title_bar);
        productImage = (WebImageView) findViewById(R.id.img_product_sku);
        rateLevelAndName = (TextView) findViewById(R.id.tv_rate_level_and_product_name);
        scrollView = (ScrollView) findViewById(R.id.rate_scrollView);
        rateContent = (TextView) findViewById(R.id.rate_content);
        rateImagesContainer = (LinearLayout) findViewById(R.id.ll_rate_imgs);
        sellerReplyContainer = (LinearLayout) findViewById(R.id.ll_rate_seller_reply);
        sellerReplyText = (TextView) findViewById(R.id.tv_rate_seller_content);
        dividerLine = findViewById(R.id.line_divider);
        afterBuyTime = (TextView) findViewById(R.id.tv_rate_after_buy_time);
        rateAgainContent = (TextView) findViewById(R.id.rate_again_content);
        additionalImagesContainer = (LinearLayout) findViewById(R.id.ll_rate_again_imgs);
        replyEditText = (EditText) findViewById(R.id.edt_reply_content);
        leftNumText = (TextView) findViewById(R.id.tv_left_num);
        commitReplyButton = (TextView) findViewById(R.id.tv_reply_commit);
        viewHolderStub = (ViewStub) findViewById(R.id.view_holder);
        // Returning true consumes every long press, even on an empty field, so only this dialog
        // handles it.
        replyEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(replyEditText.getText().toString())) {
                    showCopyPasteDialog(replyEditText.getText().toString().trim(), RateSellerReplyActivity.this, replyEditText);
                }
                return true;
            }
        });
        replyEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Lets onLayoutChange react when the ScrollView's bounds change.
        scrollView.addOnLayoutChangeListener(this);


        // Same precedence as elsewhere: intent extras replace any saved state when present.
        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            savedInstanceState = bundle;
        }
        if (savedInstanceState != null) {
            evaluate = (Evaluate) savedInstanceState.getSerializable("evaluate");
        }

        // Every display section is skipped when no Evaluate was supplied.
        if (evaluate != null) {
            productImage.setImageUrl(evaluate.getShoppingCartItem().getProduct().getMainImage().getImageUrl(), R.drawable.default_avatar_70px);
            String rateType = "";
            int colorId = 0;
            // Types 1, 2 and 3 map to good, normal and bad, each with its own colour; for example,
            // type 2 gives the "normal" label in c_ff9402. Any other value leaves the label empty
            // with red as the colour.
            switch (evaluate.getRateType()) {
                case 1:
                    rateType = getString(R.string.rate_already, getString(R.string.rate_good));
                    colorId = R.color.red;
                    break;
                case 2:
                    rateType = getString(R.string.rate_already, getString(R.string.rate_normal));
                    colorId = R.color.c_ff9402;
                    break;
                case 3:
                    rateType = getString(R.string.rate_already, getString(R.string.rate_bad));
                    colorId = R.color.c_99;
                    break;
                default:
                    colorId = R.color.red;
            }
            SpannableString rateLevelSp = new SpannableString(rateType + "  " + evaluate.getShoppingCartItem().getProduct().getName());
            // Colours only the label, from 0 to rateType.length(), not the two spaces or the
            // product name; with an empty label the span covers nothing.
            rateLevelSp.setSpan(new ForegroundColorSpan(getResources().getColor(colorId)), 0, rateType.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            rateLevelAndName.setText(rateLevelSp);
            rateContent.setText(evaluate.getContent());
            if (evaluate.getRateImages() != null && !evaluate.getRateImages().isEmpty()) {
                rateImagesContainer.setVisibility(View.VISIBLE);
                // Posted so it runs after layout, when the first slot has a real width. The row is
                // then made as tall as that width, so a 200px-wide slot gives a 200px-high row.
                findViewById(rateImageIds[0]).post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams vp = rateImagesContainer.getLayoutParams();
                        vp.height = findViewById(rateImageIds[0]).getWidth();
                        rateImagesContainer.setLayoutParams(vp);
                        rateImagesContainer.postInvalidate();
                    }
                });
                for (int i = 0; i < evaluate.getRateImages().size(); i++) {
                    WebImageView imageView = (WebImageView) findViewById(rateImageIds[i]);
                    // Original rating images load from getImageUrl, while the follow-up loop below
                    // uses getThumb_url.
                    imageView.setImageUrl(((BaseImage) evaluate.getRateImages().get(i)).getImageUrl());
                }
            } else {
                rateImagesContainer.setVisibility(View.GONE);
            }

            // Each optional section is only switched on here and never hidden, so its visibility
            // otherwise comes from the layout.
            if (!TextUtils.isEmpty(evaluate.getReply())) {
                sellerReplyContainer.setVisibility(View.VISIBLE);
                sellerReplyText.setText(getString(R.string.reply_by_seller, evaluate.getReply()));
            }

            if (!TextUtils.isEmpty(evaluate.getMoreContentTime())) {
                dividerLine.setVisibility(View.VISIBLE);
                afterBuyTime.setText(evaluate.getMoreContentTime());
                afterBuyTime.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(evaluate.getMoreContent())) {
                rateAgainContent.setVisibility(View.VISIBLE);
                rateAgainContent.setText(evaluate.getMoreContent());
            }

            if (evaluate.getMoreImages() != null && !evaluate.getMoreImages().isEmpty()) {
                additionalImagesContainer.setVisibility(View.VISIBLE);
                findViewById(moreImageIds[0]).post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams vp = additionalImagesContainer.getLayoutParams();
                        vp.height = findViewById(moreImageIds[0]).getWidth();
                        additionalImagesContainer.setLayoutParams(vp);
                        additionalImagesContainer.postInvalidate();
                    }
                });
                for (int i = 0; i < evaluate.getMoreImages().size(); i++) {
                    WebImageView imageView = (WebImageView) findViewById(moreImageIds[i]);
                    imageView.setImageUrl(((BaseImage) evaluate.getMoreImages().get(i)).getThumb_url());
                }
            } else {
                additionalImagesContainer.setVisibility(View.GONE);
            }

        }
        // Claims the touch stream from the parent chain on every event so drags scroll the reply
        // text instead of the page, and gives it back on ACTION_UP. Returning false still lets the
        // EditText handle the event.
        replyEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of
                // child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                }
                return false;
            }
        });

        replyEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selEnd;
            private int selStart;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Displays the current length rather than a remaining count, capped at 140 so an
                // over-long moment still shows 140.
                if (s.length() >= 140) {
                    leftNumText.setText(String.valueOf(140));
                } else {
                    leftNumText.setText(String.valueOf(s.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                selStart = replyEditText.getSelectionStart();
                selEnd = replyEditText.getSelectionEnd();
                lastText = s.toString();
                // 超出最大字数限制，将超出的部分删除掉
                int l = s.length();
                // The caret position decides how the overflow is removed.
                if (l > 140) {
                    showToast("最多输入140字，您输入的已经超了");
                    // A caret at 0 is treated as unknown, so the text is cut to its first 140
                    // characters and the caret moves to the end. Re-entering the watcher then
                    // finds exactly 140 characters and stops.
                    if (selStart == 0 && selEnd == 0) {

                        replyEditText.setText(lastText.toString().substring(0, 140));
                        replyEditText.setSelection(replyEditText.length());
                    } else {
                        int tempSelection = selEnd;
                        replyEditText.setSelection(tempSelection);
                        // Removes the excess chars before the cursor. For example, 141 chars with the
                        // cursor at 141 deletes index 140 and leaves 140.
                        s.delete(Math.max(0, selStart - (l - 140)), selEnd);
                    }
                }
            }
        });

        commitReplyButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Validation runs first, so the analytics event and the request only happen for a
                // non-blank reply.
                if (validateReply()) {
                    YmAnalysisUtils.customEventWithLable(RateSellerReplyActivity.this,"81","交易评价");
                    submitReply();
                }

            }
        });
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setRightVisible(View.VISIBLE);
        showRightMore(titleBar);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the title bar's popup so it does not outlive the activity.
        if (titleBar != null) {
            titleBar.dismissPopWindow();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        WindowManager wm = getWindowManager();
        int height = wm.getDefaultDisplay().getHeight();
        // Reacts only when the bottom edge moves up by more than a third of the display height,
        // and skips layouts where either bottom is 0. For example, on a 1920px display the
        // threshold is 640, so a bottom moving from 1800 to 1000 scrolls the content down by
        // 1000px.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > (height / 3)) {
            scrollView.smoothScrollBy(0, 1000);
        }
    }
}
