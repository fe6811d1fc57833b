/*
 * Lets a user apply for a refund on one cart item of an order. onCreate reads the order, item,
 * default refund type and whether the type may change from the launching intent, then requests the
 * refund reasons; init(), which binds and wires every view, runs only from a successful reply that
 * carries at least one reason. The amount watcher, reason dialog and type dialog write the shared
 * fields refundAmount, selectedReason and refundType and toggle the commit button;
 * SubmitClickListener reads them and calls submitRefund. Picture picking is handed to
 * UploadPicHelper, whose pending file survives recreation through onSaveInstanceState and whose
 * results arrive through onActivityResult.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.RefundApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.RefundReasonResult;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.RefundDetail;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.ProductItemViewHolder;
import com.bravero.ymctoc.ui.widget.RefundApplyDialog;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.UploadPicHelper;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.io.File;

public class RefundApplyActivity extends BaseActivity {
    private YmTitleBar titleBar;
    //描述的输入框
    private EditText desEdit;
    //类型的选择
    private RelativeLayout typeLayout;
    //具体原因的选择
    private RelativeLayout refundReasonLayout;
    //上传图片的线性布局
    private LinearLayout picContentLayout;
    //退货退款类型
    public String[] mRefundTypeArray;

    /**
     * Set only when a real reason (not the trailing cancel entry) is picked; while null,
     * SubmitClickListener refuses to submit.
     */
    private String selectedReason;
    private String refundDescription;

    //对话框
    private Dialog reasonListDialog;
    private RefundApplyDialog refundTypeDialog;

    private Order order;
    //退得金额
    private double refundAmount;
    //显示最大退款金额
    private TextView maxMoneyText;
    //提交退款申请啊
    private TextView commitButton;
    //edittext 显示金额
    private EditText quotaEdit;
    //显示固定金额
    private TextView quotaLabel;
    //退款原因
    private TextView reasonLabel;
    //拍摄上传图片
    private TextView picLabel;
    //使用helper辅助类
    private UploadPicHelper uploadPicHelper;
    //退款原因选择
    private TextView reasonEdit;
    //退款类型选择
    private TextView typeText;
    //原因的选项
    private String[] reasonOptions;
    //最大退款金额
    private double maxAmount;
    //上传图片成功后图片的显示id
    private String picsJson;
    //不可修改金额的提示信息
    private TextView couponPromptText;
    //商品列表
    private LinearLayout productListLayout;

    /**
     * Copied from the reasons reply and used in init to enable or disable the amount field.
     */
    private boolean canModifyAmount;
    /**
     * Server text explaining why the amount is fixed; init shows the prompt view only when it is
     * non-empty.
     */
    private String cannotModifyReason;
    private int sourceType; //0：退货退款 1：仅退款
    /**
     * Intent extra defaulting to true; when false the type row gets no click listener, and
     * submitRefund sends REFUSE_CHECK_REPORT as the source instead of NORMAL_REFUND.
     */
    private boolean canModifyType;
    private ShoppingCartItem cartItem;
    private boolean installmentRefund;//是否分期退款
    private TextView installmentDescText;
    private TextView freightText;
    /**
     * Seeded from sourceType at the end of init and overwritten by the type dialog; passed as-is
     * to applyRefund.
     */
    private RefundDetail.RefundType refundType;

    /**
     * Sends the application with the spec id taken from cartItem; the callback's onSuccess routes
     * the response to onRefundApplied, which closes the screen only when errorCode is 0.
     */
    private void submitRefund(String orderId, String productId, final double refundAmount, String reason, final String explain) {
        // Wraps the uploaded picture list as {"tokens": [...]}; when the helper's list is null,
        // picsJson keeps whatever it held before, which is null on first use.
        if (uploadPicHelper.getPicList() != null)
            picsJson = "{\"tokens\":" + new Gson().toJson(uploadPicHelper.getPicList()) + "}";
        // The refund source follows canModifyType: an editable type means a normal refund, a
        // locked one means REFUSE_CHECK_REPORT.
        RefundApis.applyRefund(orderId, productId, cartItem.getSelectSpecId(), refundAmount, reason, explain, picsJson,
                refundType, canModifyType ? RefundDetail.RefundSource.NORMAL_REFUND : RefundDetail.RefundSource.REFUSE_CHECK_REPORT,
                new ResponseCallbackImpl(BaseResponse.class) {
                    public void onRefundApplied(BaseResponse result) {
                        hideLoadingProgress();
                        // errorCode 0 is success: toast, then finish(), which also reports
                        // RESULT_OK to the caller; any other code shows the server message and
                        // leaves the form open for another try.
                        if (result.errorCode == 0) {
                            YmToastUtils.showToast(getApplicationContext(), "退款申请已创建成功，您可以到我/退款管理中查看");
                            finish();
                        } else {
                            YmToastUtils.showToast(getApplicationContext(), result.serverMsg);
                        }
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return RefundApplyActivity.this;
                    }

                    @Override
                    public void onFailed(Throwable throwable, int statusCode) {
                        YmToastUtils.showToast(getApplicationContext(), "操作失败");
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The cast matches the BaseResponse class handed to the callback
                        // constructor.
                        onRefundApplied((BaseResponse) o);
                    }
                });
    }

    /**
     * Rebuilds the product area from scratch so repeated calls do not stack views, and shows only
     * the selected cartItem, not every item of the order; freight is shown with a ¥ prefix. Needs
     * productListLayout and freightText bound first, which init does before calling it.
     */
    @SuppressLint("InflateParams")
    private void refreshProductView() {
        if (productListLayout.getChildCount() > 0) productListLayout.removeAllViews();
        if (order.getShoppingCartItems() != null) {
            ProductItemViewHolder holder = new ProductItemViewHolder(this, productListLayout);
            holder.setData(cartItem, order);
            freightText.setText("¥" + PriceUtils.formatPrice(order.getFreight()));
        }
    }

    /**
     * Fetches reasons for this order, product and spec; the reply also decides whether the amount
     * is editable and the maximum refund.
     */
    private void loadRefundReasons() {
        RefundApis.applyRefundReson(order.getId(), cartItem.getProduct().getId(), cartItem.getSelectSpecId(),
                new ResponseCallbackImpl(RefundReasonResult.class) {
                    public void onReasonsLoaded(RefundReasonResult result) {
                        if (result != null && result.isSucceeded()) {
                            // These three flags are stored before the empty-list check, so they
                            // are kept even when no reasons arrive, yet the form is then never
                            // initialised.
                            cannotModifyReason = result.getCannotModifyReason();
                            canModifyAmount = result.isCanModifyAmount();
                            installmentRefund = result.isInstallmentRefund();
                            if (result.getReasons() == null || result.getReasons().size() <= 0)
                                return;
                            int size = result.getReasons().size();
                            // One extra slot holds the cancel entry at the end; e.g. 3 reasons
                            // give a 4-element array whose index 3 the reason dialog treats as
                            // "clear selection".
                            String[] reasonList = new String[size + 1];
                            for (int i = 0; i < size; i++) {
                                reasonList[i] = result.getReasons().get(i);
                            }
                            reasonList[size] = "取消";
                            reasonOptions = reasonList;

                            // maxAmount must be set before init(), which displays it, pre-fills
                            // the amount field with it and copies it into refundAmount.
                            maxAmount = result.getMaxAmount();
                            // View setup happens here rather than in onCreate because it depends
                            // on the reply's reasons, amount limit and editability.
                            init();
                        }
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return RefundApplyActivity.this;
                    }

                    @Override
                    public void onFailed(Throwable throwable, int statusCode) {
                        // On network failure only a toast is shown; init never runs, so the form
                        // stays unbound.
                        YmToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onReasonsLoaded((RefundReasonResult) o);
                    }
                });
    }

    /**
     * RESULT_OK is set on every close, including the back button, so the caller sees OK whether or
     * not an application was sent.
     */
    @Override
    public void finish() {
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    /**
     * Assumes reasonOptions, maxAmount, canModifyAmount, cannotModifyReason and sourceType are
     * already set; called from loadRefundReasons.
     */
    public void init() {
        mRefundTypeArray = getResources().getStringArray(R.array.refund_type_dialog_content);
        picContentLayout = (LinearLayout) findViewById(R.id.layout_pic_content);
        uploadPicHelper.init(this, picContentLayout);
        quotaEdit = (EditText) findViewById(R.id.refund_apply_quoat_edit);
        quotaEdit.setEnabled(canModifyAmount);
        reasonEdit = (TextView) findViewById(R.id.refund_apply_reason_edit);
        refundReasonLayout = (RelativeLayout) findViewById(R.id.refund_reason_layout);
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        typeLayout = (RelativeLayout) findViewById(R.id.refund_type_layout);
        desEdit = (EditText) findViewById(R.id.refund_des_edit);
        maxMoneyText = (TextView) findViewById(R.id.refund_apply_max_money);

        //显示最大退款金额
        maxMoneyText.setText("最大退款金额" + PriceUtils.formatPrice(maxAmount));
        // Filled before the TextWatcher is attached further down, so this pre-fill does not run
        // the amount validation.
        quotaEdit.setText(String.valueOf(PriceUtils.formatPrice(maxAmount)));
        typeText = (TextView) findViewById(R.id.refund_apply_type_text);
        quotaEdit.setTextColor(getResources().getColor(R.color.launch_bg));
        //设置默认退款的金额  输入的金额
        refundAmount = maxAmount;

        commitButton = (TextView) findViewById(R.id.commit);
        //设置不可点击
        commitButton.setClickable(false);
        quotaLabel = (TextView) findViewById(R.id.refund_apply_quoat);
        reasonLabel = (TextView) findViewById(R.id.refund_apply_reason);
        picLabel = (TextView) findViewById(R.id.refund_pic_text);
        freightText = (TextView) findViewById(R.id.freight_fee);
        SpannableStringBuilder ssb = new SpannableStringBuilder(quotaLabel.getText().toString());
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(reasonLabel.getText().toString());
        SpannableStringBuilder ssb3 = new SpannableStringBuilder(picLabel.getText().toString());
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.GRAY);
        // Greys characters 4 to 8 of the amount and reason labels and 4 to 20 of the picture
        // label; the layout strings must be at least that long or setSpan throws.
        ssb.setSpan(fcs, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb3.setSpan(fcs, 4, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb1.setSpan(fcs, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        picLabel.setText(ssb3);
        quotaLabel.setText(ssb);
        reasonLabel.setText(ssb1);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });

        couponPromptText = (TextView) findViewById(R.id.refund_coupon_prompt);
        // The explanation for a fixed amount is shown only when the server sent one.
        if (!TextUtils.isEmpty(cannotModifyReason)) {
            couponPromptText.setVisibility(View.VISIBLE);
            couponPromptText.setText(cannotModifyReason);
        } else {
            couponPromptText.setVisibility(View.GONE);
        }
        installmentDescText = (TextView) getView(R.id.tv_installment_refund_desc);
        installmentDescText.setVisibility(View.GONE);
        installmentDescText.setText(Html.fromHtml(getString(R.string.refund_apply_installment_desc)));
        //提交申请的监听事件
        commitButton.setOnClickListener(new SubmitClickListener());
        //具体原因的监听
        NoDoubleClickListener listener2 = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The last option is the appended cancel entry.
                final int lastIndex = reasonOptions.length - 1;
                reasonListDialog = DialogUtils.showListDialog(RefundApplyActivity.this,
                        getString(R.string.refund_cause), reasonOptions, null, null, -1,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                                // A real reason is copied into reasonEdit; cancel empties it and
                                // closes the dialog.
                                if (position != lastIndex) {
                                    String selectedReasonItem = reasonOptions[position];
                                    reasonEdit.setText(selectedReasonItem);
                                } else {
                                    reasonEdit.setText("");
                                    reasonListDialog.dismiss();
                                }
                                // Non-empty reason text records selectedReason, and the button is
                                // enabled only if the amount field also parses to at most
                                // maxAmount; e.g. max 50, field "30" enables it, "60" leaves it as
                                // it was.
                                if (reasonEdit.getText() != null && !reasonEdit.getText().equals("")) {
                                    selectedReason = reasonEdit.getText().toString();
                                    //选择原因的时候 要判断金额是否正确
                                    if (!(quotaEdit.getText().toString() == null || quotaEdit.getText().toString().equals(""))) {
                                        if (Double.parseDouble(quotaEdit.getText().toString()) <= maxAmount) {
                                            commitButton.setBackgroundColor(getResources().getColor(R.color.launch_bg));
                                            commitButton.setClickable(true);
                                        }
                                    }
                                } else {
                                    // Cancelling the reason always disables submission, whatever
                                    // the amount.
                                    selectedReason = null;
                                    commitButton.setBackgroundColor(getResources().getColor(R.color.grey_white_color));
                                    commitButton.setClickable(false);
                                }
                            }
                        });
            }
        };
        //设置选择退款类型的监听事件
        NoDoubleClickListener listener3 = new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // A new dialog is built only when none is currently showing, preventing stacked
                // dialogs on repeated taps.
                if (refundTypeDialog == null || !refundTypeDialog.isShowing()) {
                    refundTypeDialog = new RefundApplyDialog(RefundApplyActivity.this)
                            .setGravity(Gravity.CENTER).builder();
                    refundTypeDialog.setOnItemClickListener(new RefundApplyDialog.OnItemClickListener() {

                        @Override
                        public void onItemClick(int selectedNumber) {
                            // selectedNumber indexes the string array: 0 maps to refund with
                            // goods, 1 to refund only; any other index changes the label but keeps
                            // the previous refundType.
                            typeText.setText(mRefundTypeArray[selectedNumber]);
                            if (selectedNumber == 0) {
                                refundType = RefundDetail.RefundType.REFUND_WITH_GOODS;
                            } else if (selectedNumber == 1) {
                                refundType = RefundDetail.RefundType.REFUND_ONLY;
                            }
                        }
                    });

                    refundTypeDialog.show();
                }
            }
        };
        // With a locked type the row has no listener and its selector indicator is hidden.
        typeLayout.setOnClickListener(!canModifyType ? null : listener3);
        typeLayout.findViewById(R.id.refund_type_selector).setVisibility(canModifyType ? View.VISIBLE : View.GONE);
        refundReasonLayout.setOnClickListener(listener2);
        //退款金额只能是小数点后两位
        //设置退款金额的监听事件
        quotaEdit.addTextChangedListener(new TextWatcher() {
            // Latest non-empty text seen by onTextChanged; afterTextChanged applies its formatting
            // rules to this value.
            private CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field disables submission; lastText keeps its previous value in this
                // case.
                if (quotaEdit.getText().toString() == null || quotaEdit.getText().toString().equals("")) {
                    //设置不可点击
                    commitButton.setClickable(false);
                    commitButton.setBackgroundColor(getResources().getColor(R.color.grey_white_color));
                } else {
                    lastText = s;
                    try {
                        // Parse failures are swallowed, leaving refundAmount at its last good
                        // value; e.g. with max 50.00, typing "60" sets refundAmount 60, recolours
                        // the max label and disables the button.
                        refundAmount = Double.parseDouble(quotaEdit.getText().toString());
                        if (refundAmount > maxAmount) {
                            maxMoneyText.setTextColor(
                                    getResources().getColor(R.color.public_title_color));
                            commitButton.setClickable(false);
                            commitButton.setBackgroundColor(getResources().getColor(R.color.grey_white_color));
                        } else {
                            maxMoneyText.setTextColor(
                                    getResources().getColor(R.color.grey_white_color));
                            // Within the limit, the button is enabled only when a reason is
                            // already shown.
                            if (reasonEdit.getText() != null && !reasonEdit.getText().equals("")) {
                                commitButton.setClickable(true);
                                commitButton.setBackgroundColor(getResources().getColor(R.color.launch_bg));
                            } else {
                                commitButton.setClickable(false);
                                commitButton.setBackgroundColor(getResources().getColor(R.color.grey_white_color));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (lastText != null) {
                    // Cuts to two decimals: "12.345" has its dot at index 2 and 6-1-2 = 3 digits
                    // after it, so it becomes "12.34"; setText runs the watcher again on the
                    // shortened text.
                    if (lastText.toString().contains(".") &&
                            lastText.length() - 1 - lastText.toString().indexOf(".") > 2) {
                        lastText = lastText.toString().subSequence(0,
                                lastText.toString().indexOf(".") + 3);
                        quotaEdit.setText(lastText);
                        quotaEdit.setSelection(lastText.length());
                    }
                    //如果只输入了小数点 前面补0
                    if (lastText.toString().trim().substring(0).equals(".")) {
                        lastText = "0" + lastText;
                        quotaEdit.setText(lastText);
                        quotaEdit.setSelection(2);
                    }
                    //如果第一个值为0
                    if (lastText.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!lastText.toString().substring(1, 2).equals(".")) {
                            quotaEdit.setText(lastText.subSequence(0, 1));
                            quotaEdit.setSelection(1);
                            return;
                        }
                    }
                }
            }
        });

        //退款描述 200字以内
        desEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = desEdit.getSelectionStart();
                selectionEnd = desEdit.getSelectionEnd();

                // Past 200 characters, the characters just before the caret are removed until
                // 200 remain.
                if (lastText.length() > 200) {
                    // E.g. 205 characters with the caret at 150: excess is 5, so characters 145 to
                    // 150 are deleted and the caret moves to 145.
                    int excess = lastText.length() - 200;
                    int tempSelection = selectionStart - excess;
                    s.delete(tempSelection, selectionEnd);
                    // setText re-enters this watcher, but with exactly 200 characters no further
                    // trimming happens.
                    desEdit.setText(s);
                    desEdit.setSelection(tempSelection);
                }
            }
        });
        // sourceType picks the initial type; values other than 0 or 1 leave refundType null and
        // the type label as laid out.
        if (sourceType == 0) {
            typeText.setText("退货退款");
            refundType = RefundDetail.RefundType.REFUND_WITH_GOODS;
        } else if (sourceType == 1) {
            refundType = RefundDetail.RefundType.REFUND_ONLY;
            typeText.setText("仅退款");
        }
        // Bound last so refreshProductView can use it.
        productListLayout = (LinearLayout) findViewById(R.id.product_list);
        refreshProductView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picture picking or capture results are handed to the helper, which adds them to
        // picContentLayout.
        uploadPicHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the saved state is read so the pending picture file can be restored into
        // it.
        uploadPicHelper = new UploadPicHelper();
        if (savedInstanceState != null) {
            File temp = (File) savedInstanceState.getSerializable("file");
            uploadPicHelper.setFile(temp);
        }
        setContentView(R.layout.activity_refundapply);
        final Intent intent = getIntent();
        order = (Order) intent.getSerializableExtra("order");
        cartItem = (ShoppingCartItem) intent.getSerializableExtra("product");
        // Missing extras fall back to type 0 (refund with goods) and an editable type.
        sourceType = intent.getIntExtra("type", 0);
        canModifyType = intent.getBooleanExtra("canModifyType", true);

        // Everything else waits for the reasons reply.
        loadRefundReasons();
    }

    /**
     * 记录----当屏幕旋转时导致activity重新被创建
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the helper's pending picture file under "file" so onCreate can give it back after
        // the activity is recreated.
        outState.putSerializable("file", uploadPicHelper.getFile());
    }

    //提交退款申请的监听事件
    private class SubmitClickListener implements View.OnClickListener {
        /**
         * Guards again because the button state alone is not trusted: an empty description is sent
         * as null, and nothing is sent unless refundAmount is at most maxAmount and a reason is
         * selected.
         */
        @Override
        public void onClick(View v) {
            //如果描述不为空 取描述的值
            if (desEdit.getText().toString() != null && !desEdit.getText().toString().equals("")) {
                refundDescription = desEdit.getText().toString();
            } else
                refundDescription = null;
            //金额不超过最大退款金额且已选择原因时提交
            if (refundAmount <= maxAmount && selectedReason != null) {
                submitRefund(order.id, cartItem.getProduct().getId(), refundAmount, selectedReason, refundDescription);
            }
        }
    }
}
