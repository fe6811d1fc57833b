/*
 * Lets the user edit an existing refund request: the amount, and the refund type when the request
 * allows it, while the reason, explanation and voucher images are shown read-only. onCreate takes
 * a RefundDetail from the "mRefundDetail" extra and requests refund reasons. Only a response with
 * at least one reason stores the maximum amount, whether the amount may change and why not, and
 * then builds every view in initViews, so no view field is set before that. PriceTextWatcher keeps
 * refundAmount and the commit button's state in step with the amount field. CommitClickListener
 * sends refundId, refundAmount and refundType to RefundApis.editRefund.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.RefundApis;
import com.bravero.ymctoc.net.http.response.RefundReasonResult;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.RefundDetail;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.RefundApplyDialog;
import com.bravero.ymctoc.ui.widget.RefundVoucherViewGroup;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.util.ArrayList;

public class ModifyrefundActivity extends BaseActivity {

    private YmTitleBar titleBar;
    private TextView reasonEdit;
    private LinearLayout picContainer;
    private LinearLayout imgLayout;
    private LinearLayout desLayout;
    private EditText quotaEdit;
    private TextView desEdit;
    private TextView maxMoneyText;
    private TextView quotaLabel;
    private TextView picText;
    private TextView commitButton;
    private RefundDetail refundDetail;
    /**
     * Upper bound from the reasons response; amounts above it make the commit button unclickable.
     */
    private double maxAmount;
    /**
     * Last successfully parsed value of the amount field; this is what gets submitted.
     */
    private double refundAmount;
    private String refundId;
    private boolean canModifyAmount;
    private String cannotModifyReason;
    private TextView couponPrompt;

    /**
     * Starts as the detail's type and is replaced by the type-selection dialog.
     */
    private RefundDetail.RefundType refundType;
    private String[] refundTypeNames;
    private TextView refundTypeText;
    private RelativeLayout refundTypeLayout;

    /**
     * Called only from onReasonsLoaded, after maxAmount, canModifyAmount and cannotModifyReason
     * are set, because it reads all three.
     */
    private void initViews(){
        picContainer = (LinearLayout) findViewById(R.id.layout_pic_content1);
        imgLayout = (LinearLayout) findViewById(R.id.refund_img_layout1);
        desLayout = (LinearLayout) findViewById(R.id.refund_des_layout1);
        quotaEdit =(EditText)findViewById(R.id.refund_apply_quoat_edit1);
        quotaEdit.setEnabled(canModifyAmount);
        couponPrompt = (TextView) findViewById(R.id.refund_coupon_prompt);
        if (!TextUtils.isEmpty(cannotModifyReason)) {
            couponPrompt.setVisibility(View.VISIBLE);
            couponPrompt.setText(cannotModifyReason);
        } else {
            couponPrompt.setVisibility(View.GONE);
        }

        reasonEdit = (TextView) findViewById(R.id.refund_apply_reason_edit1);
        titleBar =(YmTitleBar) findViewById(R.id.title_bar1);
        desEdit = (TextView) findViewById(R.id.refund_des_edit1);
        maxMoneyText = (TextView)findViewById(R.id.refund_apply_max_money1);
        titleBar.setBackgroundColor(Color.WHITE);
        maxMoneyText.setText("最大退款金额" + PriceUtils.formatPrice(maxAmount));
        commitButton =(TextView)findViewById(R.id.commit1);
        commitButton.setClickable(false);
        commitButton.setOnClickListener(new CommitClickListener());
        // Prefills the current refund sum and parses it immediately below, so refundAmount is
        // valid even if the user never edits the field.
        quotaEdit.setText(PriceUtils.formatPrice(refundDetail.getRefundSum()).toString());
        quotaEdit.requestFocus();
        quotaEdit.setFocusable(true);
        quotaEdit.setFocusableInTouchMode(true);
        refundAmount = Double.parseDouble(quotaEdit.getText().toString());

        quotaLabel = (TextView)findViewById(R.id.refund_apply_quoat1);
        picText = (TextView)findViewById(R.id.refund_pic_text);
        desEdit.setText(refundDetail.getRefundExplain());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
        SpannableStringBuilder builder = new SpannableStringBuilder(quotaLabel.getText().toString());
        SpannableStringBuilder builderPic = new SpannableStringBuilder(picText.getText().toString());
        // Span offsets are character positions in the layout's label text: characters 4 to 7 here
        // and 4 to 19 for the picture text (end exclusive), so rewording those strings shifts what
        // turns gray.
        builder.setSpan(span, 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builderPic.setSpan(span, 4, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        quotaLabel.setText(builder);
        picText.setText(builderPic);

        refundId = refundDetail.getId();
        reasonEdit.setText(refundDetail.getRefundReason());
        // Moves the cursor to the end of the prefilled amount so typing appends.
        quotaEdit.setSelection(quotaEdit.length());

        // The explanation block is shown only for a non-null, non-empty explanation; otherwise it
        // keeps the layout's own visibility.
        if (refundDetail.getRefundExplain() != null && !refundDetail.getRefundExplain().equals("")) {
            desLayout.setVisibility(View.VISIBLE);
        }
        if (refundDetail.getImages() != null && refundDetail.getImages().size() != 0) {
            picGroupView(refundDetail.getImages());
            imgLayout.setVisibility(View.VISIBLE);
        }

        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        quotaEdit.addTextChangedListener(new PriceTextWatcher());

        refundTypeText = ((TextView) findViewById(R.id.refund_apply_type_text));
        refundType = refundDetail.refundType;
        // Any other refund type leaves the label text as it is in the layout.
        if (refundDetail.refundType == RefundDetail.RefundType.REFUND_ONLY) {
            refundTypeText.setText("仅退款");
        } else if (refundDetail.refundType == RefundDetail.RefundType.REFUND_WITH_GOODS) {
            refundTypeText.setText("退货退款");
        }
        refundTypeLayout = (RelativeLayout) findViewById(R.id.refund_type_layout);
        refundTypeNames = getResources().getStringArray(R.array.refund_type_dialog_content);
        // The selector is visible, and the row clickable, only when the detail allows the type to
        // change.
        refundTypeLayout.findViewById(R.id.refund_type_selector).setVisibility(refundDetail.isCanModifyRefundType()?View.VISIBLE:View.GONE);
        if(refundDetail.isCanModifyRefundType()){
            refundTypeLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    RefundApplyDialog dialog = new RefundApplyDialog(ModifyrefundActivity.this).setGravity(Gravity.CENTER).builder();
                    dialog.setOnItemClickListener(new RefundApplyDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Position 0 maps to REFUND_WITH_GOODS and 1 to REFUND_ONLY, so
                            // refund_type_dialog_content must list names in that order; any other
                            // position changes the label but not refundType.
                            refundTypeText.setText(refundTypeNames[position]);
                            if(position == 0){
                                refundType = RefundDetail.RefundType.REFUND_WITH_GOODS;
                            }else if(position == 1){
                                refundType = RefundDetail.RefundType.REFUND_ONLY;
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    private void loadRefundReasons() {
        // Uses the order id and the cart item's product and selected spec; only the reason list's
        // emptiness and the amount settings are read from the response.
        RefundApis.applyRefundReson(refundDetail.getOrder().id, refundDetail.getRefundShoppingCartItem().getProduct().getId(),
                refundDetail.getRefundShoppingCartItem().getSelectSpecId(), new ResponseCallbackImpl(RefundReasonResult.class) {
            @Override
            public void onSuccess(Object data) {
                onReasonsLoaded((RefundReasonResult) data);
            }

            @Override
            public void onFailed(Throwable e, int statusCode) {
                // On failure initViews never runs, so the screen stays with its layout defaults.
                YmToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));
            }

            @Override
            public Object getContextOrFragment() {
                return ModifyrefundActivity.this;
            }

            public void onReasonsLoaded(RefundReasonResult result){
                // A null or empty reason list is ignored in the same way as a failure.
                if(result.getReasons()!=null&&result.getReasons().size()>0) {
                    maxAmount = result.getMaxAmount();
                    cannotModifyReason = result.getCannotModifyReason();
                    canModifyAmount = result.isCanModifyAmount();
                    initViews();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_refund);
        refundDetail = (RefundDetail) getIntent().getSerializableExtra("mRefundDetail");
        loadRefundReasons();
    }

    /**
     * Sizes the voucher group to the full screen width; its item-click callback does nothing.
     */
    public void picGroupView(ArrayList<BaseImage> data) {
        RefundVoucherViewGroup voucherViewGroup = new RefundVoucherViewGroup(this, data, new RefundVoucherViewGroup.OnFindMoreItemClicListener() {
            @Override
            public void click(int index) {
            }
        });
        voucherViewGroup.setLayoutParams(new ViewGroup.LayoutParams(
                DeviceInfoUtils.getScreenWidth(this),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        picContainer.addView(voucherViewGroup);
    }

    private class CommitClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Only negative amounts are rejected here; amounts above maxAmount are handled by
            // PriceTextWatcher toggling clickability.
            if(refundAmount<0){
                YmToastUtils.showToast(getApplicationContext(),"价格不能小于零");
            }else{
                RefundApis.editRefund(refundId, refundAmount, "", refundType, new ResponseCallbackImpl(RefundReasonResult.class) {
                    @Override
                    public void onSuccess(Object data) {
                        onRefundEdited((RefundReasonResult)data);
                    }

                    @Override
                    public void onFailed(Throwable e, int statusCode) {

                    }

                    @Override
                    public Object getContextOrFragment() {
                        return ModifyrefundActivity.this;
                    }

                    public void onRefundEdited(RefundReasonResult result){
                        // Code 0 finishes silently, codes 1 and 2 show the server message and then
                        // finish, and any other code shows it and keeps the screen open for
                        // another try.
                        if(result.errorCode ==0){
                            finish();
                        }else if(result.errorCode ==1||result.errorCode ==2){
                            YmToastUtils.showToast(getApplicationContext(),result.serverMsg);
                            finish();
                        }else{
                            YmToastUtils.showToast(getApplicationContext(),result.serverMsg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Each setText call inside afterTextChanged fires the watcher again; that second pass finds
     * nothing left to correct, so the recursion stops after one extra round.
     */
    private class PriceTextWatcher implements TextWatcher {
        private CharSequence lastText;
        @SuppressLint("ResourceAsColor")
        @Override
        public void afterTextChanged(Editable s) {
            // lastText is set in onTextChanged only for non-empty text, so it stays null until the
            // first real edit.
            if(lastText != null){
                if(lastText.toString().contains(".")){ // "." 后两位
                    // Keeps at most two decimals: for "12.345", 6 - 1 - 2 = 3 > 2, so it is cut to
                    // subSequence(0, 5) = "12.34".
                    if(lastText.length()-1-lastText.toString().indexOf(".")>2){
                        lastText = lastText.toString().subSequence(0, lastText.toString().indexOf(".")+3);
                        quotaEdit.setText(lastText);
                        quotaEdit.setSelection(lastText.length());
                    }
                }

                // substring(0) is the whole trimmed string, so this fires only when the text is
                // exactly ".", which becomes "0." with the cursor after it.
                if(lastText.toString().trim().substring(0).equals(".")){ // "." 补齐0
                    lastText = "0"+lastText;
                    quotaEdit.setText(lastText);
                    quotaEdit.setSelection(2);
                }

                // After a leading zero only a decimal point may follow: "05" is reset to "0" with
                // the cursor at 1, while "0.5" is left alone.
                if(lastText.toString().startsWith("0")){ //"0" 后只能为"."
                    if(s.toString().trim().length()>1){
                        if(!lastText.toString().substring(1,2).equals(".")){
                            quotaEdit.setText(lastText.subSequence(0, 1));
                            quotaEdit.setSelection(1);
                        }
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // toString never returns null, so in practice this is the empty check; refundAmount
            // keeps its previous value while the field is empty.
            if(quotaEdit.getText().toString() == null||quotaEdit.getText().toString().equals("")){
                commitButton.setClickable(false);
                commitButton.setBackgroundColor(getResources().getColor(R.color.letter_bar_bg));
            }else {
                lastText = s;
                try {
                    // Unparseable text such as a lone "." throws, and the catch leaves
                    // refundAmount and the button state unchanged; afterTextChanged then turns it
                    // into "0.", which parses to 0.0 on the next pass.
                    refundAmount = Double.parseDouble(quotaEdit.getText().toString());
                    // For example, with maxAmount 100, "100.01" recolors the maximum-amount text
                    // and disables commit, while "100" re-enables it.
                    if (refundAmount > maxAmount) {
                        maxMoneyText.setTextColor(getResources().getColor(R.color.public_title_color));
                        commitButton.setClickable(false);
                        commitButton.setBackgroundColor(getResources().getColor(R.color.letter_bar_bg));
                    } else {
                        maxMoneyText.setTextColor(getResources().getColor(R.color.grey_white_color));
                        commitButton.setClickable(true);
                        commitButton.setBackgroundColor(getResources().getColor(R.color.launch_bg));
                    }
                } catch (Exception e) {

                }
            }
        }
    }
}
