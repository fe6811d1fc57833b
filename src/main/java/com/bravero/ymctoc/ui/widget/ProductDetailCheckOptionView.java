/*
 * Shows a product's inspection items as a row of small text tags. Each tag has a name and a left
 * icon: the normal name and icon, or the abnormal name and icon. setData turns the base product
 * options into attributes that are always marked normal and puts them ahead of the given check
 * attributes. It then adds one tag per entry to the inflated TagLayout, or hides the whole view
 * when both lists are null or empty. Every constructor calls initView, so tagLayout is found
 * before setData can use it.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.CheckServiceAttribute;
import com.bravero.ymctoc.net.model.ProductAttr;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailCheckOptionView extends FrameLayout {

    private TagLayout tagLayout;

    public ProductDetailCheckOptionView(Context context) {
        super(context);
        initView();
    }

    public ProductDetailCheckOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProductDetailCheckOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.product_detail_check_options, this);
        findViews();
    }

    /**
     * Adds one TextView per attribute to tagLayout. Each tag has 12sp text and its icon on the
     * left. Every tag gets a px18 left margin. Only the first tag gets a px28 bottom margin, and
     * the rest get px6. For example, with three attributes, the first has bottom margin px28 and
     * the second and third have px6. An empty list adds nothing.
     */
    private void addOptionViews(List<CheckServiceAttribute> attributes) {
        TextView optionView;
        for (int i = 0; i < attributes.size(); i++) {
            CheckServiceAttribute option = attributes.get(i);
            optionView = new TextView(getContext());
            optionView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.px6));
            optionView.setTextColor(getResources().getColor(R.color.c_66));
            optionView.setTextSize(12);
            optionView.setGravity(Gravity.CENTER_VERTICAL);

            // The flag picks both the label and the icon, so a normal entry never shows its
            // abnormal name.
            if (option.isNormalFlag()) {
                optionView.setText(option.getNormalName());
                optionView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_normal_option), null, null, null);
            } else {
                optionView.setText(option.getAbnormalName());
                optionView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_abnormal_option), null, null, null);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.px18), 0, 0, getResources().getDimensionPixelSize(R.dimen.px28));
            } else {
                layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.px18), 0, 0, getResources().getDimensionPixelSize(R.dimen.px6));
            }
            tagLayout.addView(optionView, layoutParams);
        }
    }

    /**
     * Converts each base option into an attribute flagged normal. Its name is the selected value's
     * name, and the name is left unset when no value is selected. Null or empty input yields an
     * empty list, never null.
     */
    private List<CheckServiceAttribute> buildCheckAttributes(List<ProductAttr> baseOptions) {
        List<CheckServiceAttribute> attributes = new ArrayList<CheckServiceAttribute>();
        if (baseOptions != null && !baseOptions.isEmpty()) {
            for (ProductAttr option : baseOptions) {
                CheckServiceAttribute checkAttr = new CheckServiceAttribute();
                checkAttr.setNormalFlag(true);
                if (option.getSelectAttrValue() != null) {
                    checkAttr.setNormalName(option.getSelectAttrValue().getName());
                }
                attributes.add(checkAttr);
            }
        }
        return attributes;
    }

    private void findViews() {
        tagLayout = (TagLayout) findViewById(R.id.tag_base_options);
    }

    /**
     * Does nothing but hide the view when both lists are null or empty. Otherwise it shows the
     * view and renders base options first, followed by the check attributes.
     */
    public void setData(List<ProductAttr> baseOptions, List<CheckServiceAttribute> checkAttributes) {
        if ((baseOptions == null || baseOptions.isEmpty()) && (checkAttributes == null || checkAttributes.isEmpty())) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
            // A null check list is replaced so that the addAll below has a list to insert into.
            if (checkAttributes == null) {
                checkAttributes = new ArrayList<CheckServiceAttribute>();
            }
            List<CheckServiceAttribute> baseMarks = buildCheckAttributes(baseOptions);
            if (!baseMarks.isEmpty()) {
                // Inserting at index 0 modifies the caller's list. It puts the base options in
                // front, so the first base option receives the larger first-tag bottom margin. For
                // example, 2 base options and 3 check attributes give 5 tags, with the base
                // options at positions 0 and 1.
                checkAttributes.addAll(0, baseMarks);
            }
            addOptionViews(checkAttributes);
        }
    }

}
