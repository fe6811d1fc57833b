/*
 * Lets a seller lower the unit prices of an order's items and set its freight, then submits the
 * new prices. onCreate binds views and reads the order from the intent, buildProductList adds an
 * editable price row per cart item, and setListeners wires the freight field, free-freight
 * checkbox and confirm button. Price edits write straight into the order's product objects, and
 * the freight field writes into the activity's freight field; refreshSummary recomputes the totals
 * from both. Confirming shows a dialog whose OK calls submitPrice, which copies freight into the
 * order and sends it through OrderApis.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.OrderApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.ProductItemViewHolder;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymctoc.utility.InputMethodUtils;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymctoc.utility.ViewHolderUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.YmDialog;

public class OrderModifyPriceActivity extends BaseActivity {

    private YmTitleBar titleBar;

    private LinearLayout productListLayout;

    private TextView discountSumText;

    private TextView modifiedSumText;

    private TextView orderSumText;

    private Button confirmButton;

    private Order order;

    private View hideLayout;

    private EditText freightEdit;

    private CheckBox freightFreeCheckBox;

    /**
     * Freight as currently edited; buildProductList loads it from the order, the freight field's
     * watcher updates it, and submitPrice writes it back to the order.
     */
    private double freight;

    private void bindViews() {
        titleBar = (YmTitleBar) getView(R.id.modify_pricedetail_titlebar);
        productListLayout = (LinearLayout) this.getView(R.id.order_product_list);
        discountSumText = (TextView) this.getView(R.id.discount_amount_sum);
        modifiedSumText = (TextView) this.getView(R.id.order_modified_sum);
        orderSumText = (TextView) this.getView(R.id.order_sum);
        confirmButton = (Button) this.getView(R.id.order_confirm_btn);
        hideLayout = getView(R.id.hide_layout);
        freightEdit = (EditText) getView(R.id.freight_edit);
        freightFreeCheckBox = (CheckBox) getView(R.id.checkbox);

        // The order arrives as a Serializable extra under "order_payment_obj", put there by
        // startActivityForResult; every later step reads this object.
        order = (Order) getIntent().getSerializableExtra("order_payment_obj");
        // Checked here before setListeners attaches the checkbox listener, so this initial state
        // does not rewrite the freight field to "0".
        freightFreeCheckBox.setChecked(order.getFreight() <= 0);
    }

    private void setListeners() {
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Before confirming, any item whose count times price is zero gets its unit price
                // raised to 0.01; for example a line of 2 at 0.00 becomes 2 at 0.01. A count of
                // zero also makes the product zero and gets the same change.
                int k = order.shoppingCartItems.size();
                for (int i = 0; i < k; i++) {
                    ShoppingCartItem item = order.shoppingCartItems.get(i);
                    Double sum = item.count * item.product.getPrice();
                    if (sum.doubleValue() == 0) {
                        item.product.setPrice(0.01);
                    }
                }

                showConfirmDialog();
            }
        });

        hideLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                hideKeyboard(v.getWindowToken());
                hideLayout.setVisibility(View.GONE);
            }
        });

        freightEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done the keyboard closes and the totals are recomputed with the current
                // freight; true is returned for every action, so the editor action is always
                // treated as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(freightEdit.getWindowToken());
                    refreshSummary();
                }
                return true;
            }
        });

        freightEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Any text that does not parse, including an empty field, shows the freight
                    // error toast and leaves freight at its previous value. A value of zero or
                    // less ticks the free-freight checkbox; a positive one clears it.
                    freight = Double.parseDouble(s.toString());
                    if (freight <= 0) {
                        freightFreeCheckBox.setChecked(true);
                    } else {
                        freightFreeCheckBox.setChecked(false);
                    }
                    refreshSummary();
                } catch (Exception ex) {
                    YmToastUtils.showToast(OrderModifyPriceActivity.this, R.string.input_freight_error);
                }
            }
        });

        freightFreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking sets the field to "0", which runs the watcher above and sets freight to
                // 0. Unticking leaves the field as it is.
                if (isChecked) {
                    freightEdit.setText("0");
                }
            }
        });
    }

    private void buildProductList() {
        // Rebuilds all rows from scratch, so the previous rows and their listeners are dropped.
        productListLayout.removeAllViews();
        int k = order.shoppingCartItems.size();
        freight = order.getFreight();

        Double sumDouble = 0.0;
        int amount = 0;
        for (int i = 0; i < k; i++) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_order_item_modify_price, null);
            final ShoppingCartItem item = order.shoppingCartItems.get(i);

            productListLayout.addView(view);

            LinearLayout container = (LinearLayout) view.findViewById(R.id.product_container);

            final ProductItemViewHolder holder = new ProductItemViewHolder(this, container);
            holder.setData(item, order);


            // The price before any edit on this screen; an empty field puts the product back to
            // this value.
            final double oldPrice = item.product.getPrice();
            final EditText editText = ViewHolderUtils.get(view, R.id.favorable_price_edit);
            TextView textView = ViewHolderUtils.get(view, R.id.favorable_price_text);
            // With a coupon on the order the price is shown read-only, and tapping it only shows
            // the order_modify_product_price_disable toast. The EditText below is still configured
            // but hidden.
            if (order.getCoupon() != null) {
                editText.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(PriceUtils.formatPrice(item.product.getPrice()));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YmToastUtils.showToast(OrderModifyPriceActivity.this,
                                R.string.order_modify_product_price_disable);
                    }
                });
            } else {
                editText.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            }
            editText.setHint(item.product.getFormatPrice());
            editText.setTag(item);
            editText.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    hideLayout.setVisibility(View.VISIBLE);
                }
            });

            // This setText runs before the input filter and the TextWatcher are added further
            // down, so filling in the starting price is neither filtered nor run through the price
            // logic.
            editText.setText(PriceUtils.formatPrice(item.product.getPrice()));
            editText.setSelection(editText.getText().length());
            // Only the first row's field gets the keyboard, posted with a 500 ms delay on the app
            // handler.
            if (i == 0) {
                YmApp.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.showSoftInputMethod(OrderModifyPriceActivity.this, editText);
                    }
                }, 500);
            }
            // Rejects an edit when the text it would leave (the old text with the replaced range
            // swapped for the new characters) is not a decimal by CTOCUtils.isDecimal. Returning
            // the replaced range leaves the text unchanged; returning null accepts the edit.
            editText.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (!CTOCUtils.isDecimal(dest.subSequence(0, dstart) + "" + source.subSequence(start, end) + dest.subSequence(dend, dest.length()))) {
                        return dest.subSequence(dstart, dend);
                    }
                    return null;
                }
            }});

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        hideKeyboard(editText.getWindowToken());
                        String editprice = editText.getText().toString();
                        // On Done, an empty field or exactly "0" is replaced by "0.01"; that
                        // setText runs the price watcher, so the product price becomes 0.01 too.
                        if (TextUtils.isEmpty(editprice) || "0".equals(editprice)) {
                            editText.setText("0.01");
                        }
                    }
                    return true;
                }
            });

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The same minimum applies when the field loses focus, so leaving it blank or
                    // at "0" also ends at 0.01.
                    if (!hasFocus) {
                        String editprice = editText.getText().toString();
                        if (TextUtils.isEmpty(editprice) || "0".equals(editprice)) {
                            editText.setText("0.01");
                        }
                    }
                }
            });

            final int finalI = i;
            final TextWatcher watcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = s.toString();
                    // A leading "." clears the field and returns; clearing runs this watcher again
                    // with empty text, which restores oldPrice.
                    if (!TextUtils.isEmpty(text) && text.toString().startsWith(".")) {
                        editText.setText("");
                        return;
                    }

                    double price;
                    // Empty text counts as a price of 0 for the checks below, and the else branch
                    // further down then restores oldPrice.
                    if (!com.bravero.ymsdk.net.utils.TextUtils.isEmpty(text)) {
                        price = Double.valueOf(s.toString().trim());
                    } else {
                        price = 0;
                    }

                    // Each setText in this branch runs the watcher again on the new text before
                    // the outer call continues and stores the adjusted price.
                    if (!TextUtils.isEmpty(s) && (!s.toString().startsWith("."))) {
                        // Price plus the order's freight may not exceed 10,000,000: typing
                        // 10000000 with freight 10 gives 10000010, so price becomes 9999999.99 -
                        // 10 = 9999989.99, the field is rewritten and a warning toast is shown.
                        // The freight used is the order's stored value, not the field being
                        // edited.
                        if (price + order.getFreight() > 10000000) {
                            price = 9999999.99 - order.getFreight();

                            editText.setText(price + "");

                            YmToastUtils.showToast(getApplicationContext(), "商品价格需要小于1000万");
                        } else if (CTOCUtils.isDecimalTwo(s + "") && price == 0 && count != 0) {
                            price = 0.01;
                            editText.setText("0.01");

                            YmToastUtils.showToast(getApplicationContext(), "商品价格需大于0");
                        } else if (price > item.product.getOriPrice()) {
                            price = item.product.getOriPrice();
                            editText.setText(price + "");
                        }
                        item.product.setPrice(price);
                    } else {
                        item.product.setPrice(oldPrice);
                    }
                    editText.setSelection(editText.length());

                    order.shoppingCartItems.set(finalI, item);

                    // The holder gets price minus original price, zero or negative: 80 against 100
                    // shows -20.
                    holder.setDiscountAmount((price - item.product.getOriPrice()));
                    refreshSummary();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            editText.addTextChangedListener(watcher);

            Double sum = item.count * item.product.getPrice();
            amount += item.count;
            sumDouble += sum;
        }

        freightEdit.setText(PriceUtils.formatPrice(order.getFreight()));
        refreshSummary();
    }

    /**
     * Sums count times unit price over all items, then compares that against the order's original
     * sum.
     */
    private void refreshSummary() {
        int k = order.shoppingCartItems.size();
        Double sumDouble = 0.0;

        for (int i = 0; i < k; i++) {
            ShoppingCartItem item = order.shoppingCartItems.get(i);
            Double sum = item.count * item.product.getPrice();
            sumDouble += sum;
        }

        // sub is what the edits removed from the original sum: with an original sum of 110, items
        // now totalling 80 and freight 10, sub is 20 and the discount label gets formatPrice(-20)
        // in parentheses. A sub of exactly 0 hides the label.
        double sub = order.getOrderSumOri() - sumDouble - freight;
        discountSumText.setText("("+PriceUtils.formatPrice(-sub)+")");
        if (sub == 0) {
            discountSumText.setVisibility(View.GONE);
        } else {
            discountSumText.setVisibility(View.VISIBLE);
        }

        // The modified total is the item sum plus the edited freight, 90 in the example above,
        // while the order-sum label always shows the original sum.
        RichTextUtils.setSumTextSpannable(modifiedSumText, sumDouble + freight);
        String orderSum = getString(R.string.order_confirm_sum, PriceUtils.formatPrice(order.getOrderSumOri()));
        orderSumText.setText(orderSum);
    }


    private void submitPrice() {
        showLoadingProgress();

        // freight lives on the activity while editing; it is written to the order only here, just
        // before the request.
        order.setFreight(freight);

        OrderApis.modifyOrderPrice(order, new ResponseCallbackImpl(BaseResponse.class) {
            @Override
            public Object getContextOrFragment() {
                return OrderModifyPriceActivity.this;
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((BaseResponse) o);
            }

            public void handleResponse(BaseResponse response) {
                hideLoadingProgress();
                // A response that is not a success only hides the progress, and the screen stays
                // open.
                if (response.isSucceeded()) {
                    YmToastUtils.showToast(getBaseContext(), R.string.operate_success);
                    OrderDetailActivity.isResult = true;
                    finish();
                }
            }

            @Override
            public void onFailed(Throwable throwable, int i) {
                hideLoadingProgress();
                YmToastUtils.showToast(getApplicationContext(), throwable.getMessage());
            }
        });
    }

    private void showConfirmDialog() {
        YmDialog.Builder builder = new YmDialog.Builder(this);
        builder.setTitle("确定要修改价格吗？");
        builder.setRightBtn(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                submitPrice();
            }
        });
        // Only the right button submits; the left button has no listener.
        builder.setLeftBtn(R.string.cancel, null);
        YmDialog yd = builder.createYmDialog();
        yd.show();
    }

    public static void startActivityForResult(Activity context, Order order, int requestCode) {
        Intent intent = new Intent(context, OrderModifyPriceActivity.class);
        intent.putExtra("order_payment_obj", order);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        // Every way out, including the title-bar back button, reports RESULT_OK and sets
        // OrderDetailActivity.isResult, so the caller cannot tell a submit from a cancel by the
        // result code.
        setResult(RESULT_OK);
        super.finish();
        OrderDetailActivity.isResult = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_modify_price);

        // Order matters: bindViews loads the order that buildProductList reads, and
        // buildProductList fills the freight field before setListeners attaches its watcher, so
        // the initial text causes no toast or checkbox change.
        bindViews();

        buildProductList();

        setListeners();

        titleBar.setBackgroundColor(Color.WHITE);
    }

}
