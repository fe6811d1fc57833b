/*
 * Presents a bottom sheet for entering a price and an original price through an in-dialog
 * NumericKeyboardView instead of the system keyboard. Touching a field makes it currentEditText
 * and suppresses the soft keyboard. The keyboard callbacks then edit that field, track how many
 * decimals it holds in the field's tag, and clamp the value to maxPrice. Every dismissal, whether
 * from the confirm key, the hide key or elsewhere, reports both fields' text to the registered
 * PriceEditorDismissListener. setDialogType, setMaxPrice and setPirce configure the views before
 * the dialog is shown.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class PriceEditorDialog extends Dialog {

    private View originalPriceLayout;
    private TextView discountTipView;
    private TextView priceTipView;
    private NumericKeyboardView keyboardView;
    private EditText priceInput;
    private EditText originalPriceInput;
    private EditText currentEditText;
    private Context context;
    private InputMethodManager inputMethodManager;
    /**
     * Upper bound for typed values, replaced by setMaxPrice. onNumbers recognises the default by
     * its string form to decide which toast and replacement text to use.
     */
    private double maxPrice = 9999999.99;
    private PriceEditorDismissListener dismissListener;

    /**
     * 编辑弹层类型
     */
    public enum DialogType {
        /**
         * 发布宝贝用的编辑弹层
         */
        publish,
        /**
         * 活动报名用的编辑弹层
         */
        enroll
    }

    public PriceEditorDialog(Context context) {
        this(context, 0);
    }

    public PriceEditorDialog(Context context, int theme) {
        super(context, R.style.CommonDialog);
        this.context = context;
        initViews();
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.CommonDialog_Animation);
        // Registered once here, so every path that closes the dialog reports the current text of
        // both fields, including onHide and a back press, not only a confirmed value.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onPriceEdit(priceInput.getText().toString(), originalPriceInput.getText()
                            .toString());
                }
            }
        });
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.price_editor_popwindow, null);
        setContentView(view);
        originalPriceLayout = view.findViewById(R.id.ll_ori_price);
        discountTipView = (TextView) view.findViewById(R.id.tv_discount_tip);
        priceTipView = (TextView) view.findViewById(R.id.tv_price_tip);
        keyboardView = (NumericKeyboardView) view.findViewById(R.id.keyboard_view);
        priceInput = (EditText) view.findViewById(R.id.input_price);
        originalPriceInput = (EditText) view.findViewById(R.id.input_original_price);
        // Keys go to the price field until a touch on one of the fields changes this.
        currentEditText = priceInput;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        priceInput.setOnTouchListener(touchListener);
        originalPriceInput.setOnTouchListener(touchListener);
        priceInput.setOnFocusChangeListener(focusChangeListener);
        originalPriceInput.setOnFocusChangeListener(focusChangeListener);
        keyboardView.setOperateListener(operationListener);
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Hides any soft keyboard that gaining focus would raise, covering focus changes
                // that do not come from a touch and so bypass disableSoftInput.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    };

    /**
     * Picks the TextView method name by API level: one name from 16 on, an older one from 14 on,
     * and none below 14, where the input type is set to TYPE_NULL instead. The same TYPE_NULL
     * fallback runs if the reflective lookup or call throws.
     */
    private void disableSoftInput(EditText editText) {
        String methodName = null;
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setShowSoftInputOnFocus = TextView.class.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(currentEditText, false);
            } catch (Exception e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            }
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                currentEditText = (EditText) v;
                disableSoftInput(currentEditText);
            }
            // Returning false leaves the touch to the EditText, so it still takes focus and moves
            // its cursor.
            return false;
        }
    };

    private NumericKeyboardView.OperationListener operationListener = new NumericKeyboardView.OperationListener() {

        @Override
        public void onNumbers(int number) {
            // 格式约定：type 0：新输入 -1：输入了小数点 1：小数点后输入了一个数字，2：小数点后连续输入了两个数字
            Editable editable = currentEditText.getText();
            int len = editable.toString().length();
            int type = 0;
            // A field whose tag was never set reads as type 0, meaning no decimal point has been
            // typed.
            if (currentEditText.getTag() instanceof Integer) {
                type = (Integer) currentEditText.getTag();
            }
            int selectionStart = currentEditText.getSelectionStart();
            // Each digit typed in these states advances the decimal state, from -1 to 1 to 2.
            switch (type) {
                case -1:
                    currentEditText.setTag(1);
                    break;
                case 1:
                    currentEditText.setTag(2);
                    break;
                case 2:
                    // Example: in 12.34 (length 5), a cursor at 5 leaves 0 characters after it, so
                    // the digit is ignored; a cursor at 2 leaves 3, so the digit goes into the
                    // integer part.
                    if (len - selectionStart < 3) { // 小数点后已有两位时，只允许在小数点前输入
                        return;
                    }
                    break;
            }
            editable.insert(selectionStart, String.valueOf(number));

            int editLength = editable.toString().length();
            // The text is parsed only after the digit is inserted, so the check applies to the
            // value as it now reads.
            float editPrice = Float.valueOf(editable.toString());
            if (editLength > 0 && editPrice > maxPrice) {
                String mx = String.valueOf(maxPrice);
                // With the default bound, the text becomes 9999999.99 if it contains a point, else
                // 9999999. Example: typing 1 after 9999999 gives 99999991, which exceeds the bound
                // and is cut back to 9999999.
                if (mx.equals("9999999.99")) {
                    YmToastUtils.showToast(getContext(), R.string.max_sale_price_int_prompt);
                    if (editable.toString().contains(".")) {
                        editable.clear();
                        editable.append(mx);
                    } else {
                        editable.clear();
                        editable.append("9999999");
                    }
                } else {
                    // With a custom bound from setMaxPrice, the field is replaced by the bound in
                    // PriceUtils format, and the toast names that value.
                    String maxPriceText = PriceUtils.formatPrice(maxPrice);
                    YmToastUtils.showToast(getContext(),
                            getContext().getString(R.string.max_sale_price_int_prompt_2, maxPriceText));
                    editable.clear();
                    editable.append(maxPriceText);
                }
            }

        }

        @Override
        public void onDelete() {
            Editable editable = currentEditText.getText();
            int len = editable.toString().length();
            // A bare 0. comes from onDecimalPoint on an empty field, so one delete removes both
            // characters and resets the decimal state.
            if ("0.".equals(editable.toString())) {
                editable.clear();
                currentEditText.setTag(null);
            } else if (len > 0) {
                // Nothing lies before the cursor, so the key is ignored and the decimal state is
                // left alone.
                if (currentEditText.getSelectionStart() == 0) {
                    return;
                }
                currentEditText.getEditableText().delete(currentEditText.getSelectionStart() - 1,
                        currentEditText.getSelectionStart());
            }
            int type = 0;
            if (currentEditText.getTag() instanceof Integer) {
                type = (Integer) currentEditText.getTag();
            }
            // Steps the decimal state back one place, mirroring onNumbers: 2 to 1, 1 to -1, and -1
            // to none.
            switch (type) {
                case 2:
                    currentEditText.setTag(1);
                    break;
                case 1:
                    currentEditText.setTag(-1);
                    break;
                case -1:
                    currentEditText.setTag(null);
                    break;
                default:
                    break;
            }
        }

        private void confirmInput() {
            String oriPrice = originalPriceInput.getText() != null ? originalPriceInput.getText().toString() : null;
            String price = priceInput.getText() == null ? null : priceInput.getText().toString();
            // An unusable current price keeps the dialog open and clears the original price field.
            // A valid price dismisses the dialog, which hands both values to the listener.
            if (isInvalidPrice(price)) {
                YmToastUtils.showToast(getContext(), R.string.max_sale_price_int_prompt);
                originalPriceInput.setText("");
            } else {
                PriceEditorDialog.this.dismiss();
            }
        }

        @Override
        public void onConfirm() {
            confirmInput();
        }

        @Override
        public void onQuickDelete() {
            currentEditText.getText().clear();
            // Clearing the field also drops its decimal state, so the next digit starts a fresh
            // number.
            currentEditText.setTag(null);
        }

        @Override
        public void onHide() {
            // Dismisses without validating, so the listener still receives whatever the fields
            // hold.
            PriceEditorDialog.this.dismiss();
        }

        @Override
        public void onDecimalPoint() {
            Editable editable = currentEditText.getText();
            int len = editable.toString().length();
            // Always appends at the end rather than at the cursor. An empty field becomes 0., text
            // without a point gains one, and text that already has a point is left unchanged.
            if (len == 0 || !editable.toString().contains(".")) {
                if (len == 0) {
                    editable.append("0.");
                } else {
                    editable.append('.');
                }
            }
            // Only an unset tag moves to -1; a field already holding decimals keeps its count.
            if (currentEditText.getTag() == null) {
                currentEditText.setTag(-1);
            }
        }

    };

    /**
     * 是否是无效的价格
     */
    private boolean isInvalidPrice(String price) {
        // Null, text that does not parse as a double, and any value at or below zero are invalid.
        // An empty string or abc leaves result at 0, as does 0.00, while 12.5 is valid.
        if (price == null) {
            return true;
        }
        double result = 0;
        try {
            result = Double.valueOf(price);
        } catch (NumberFormatException e) {

        }
        return result <= 0;
    }

    /**
     * 设置弹层类型
     */
    public void setDialogType(DialogType type) {
        // The enroll type hides the original price row, shows the discount tip and switches the
        // price tip text. Any other type shows the row and hides the tip.
        if (type == DialogType.enroll) {
            this.originalPriceLayout.setVisibility(View.GONE);
            this.discountTipView.setVisibility(View.VISIBLE);
            priceTipView.setText(R.string.discount_price_tip_2);
        } else {
            this.originalPriceLayout.setVisibility(View.VISIBLE);
            this.discountTipView.setVisibility(View.GONE);
        }
    }

    /**
     * 当前最大价格
     *
     * @param scale 折扣（以十分之一为单位）
     * @param maxPrice 最大价格
     */
    public void setMaxPrice(int scale, double maxPrice) {
        // The stored bound is the value onNumbers clamps typed input to.
        this.maxPrice = maxPrice;
        String scaleText;
        // The discount is given in tenths: 80 prints as 8, and 85 prints through DecimalFormat as
        // 8.5. Either is placed into the tip together with the formatted maximum.
        if (scale % 10 == 0) {
            scaleText = String.valueOf(scale / 10);
        } else {
            DecimalFormat df = new DecimalFormat("0.0");
            scaleText = df.format(scale * 1.0 / 10.0);
        }
        discountTipView.setText(getContext().getString(R.string.discount_price_tip, scaleText,
                PriceUtils.formatPrice(maxPrice)));
    }

    /**
     * 设置编辑结果监听器
     */
    public void setOnEditorDismissListener(PriceEditorDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * 设置弹层关闭监听器
     */
    public static interface PriceEditorDismissListener {
        /**
         * 弹层关闭回调
         * 
         * @param price
         *            现价
         * @param originalPrice
         *            原价
         */
        void onPriceEdit(String price, String originalPrice);
    }

    /**
     * 设置价格
     */
    public void setPirce(String price, String originalPrice) {
        // Invalid prices are shown as empty fields. The cursor moves to the end of the shown price
        // text.
        priceInput.setText(isInvalidPrice(price) ? "" : price);
        if (!TextUtils.isEmpty(price)) {
            priceInput.setSelection(priceInput.getText().length());
        }
        originalPriceInput.setText(isInvalidPrice(originalPrice) ? "" : originalPrice);
    }

}
