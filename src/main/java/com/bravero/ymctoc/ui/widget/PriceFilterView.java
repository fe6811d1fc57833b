/*
 * Offers a price filter made of preset checkboxes laid out in rows, plus a free minimum and
 * maximum range in two text fields, and keeps the two modes exclusive. Presets live in the
 * priceFilters list built from resource arrays, and bindCheckBoxes copies that list onto the boxes
 * in row order after every change. Checking a preset empties both fields, while typing into a
 * field or lifting a finger on it unchecks every preset. Callers read the chosen preset through
 * getCheckedPriceFilter and may relabel presets with server text through initPriceWithTag.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 价格筛选view
 */
public class PriceFilterView extends FrameLayout implements TextWatcher, View.OnTouchListener {

    private LinearLayout filterGroup;
    private PriceFilter checkedFilter;
    private EditText minPriceEdit, maxPriceEdit;
    private String[] tipNames;
    private int[] priceValues;
    private List<PriceFilter> priceFilters;

    public PriceFilterView(Context context) {
        super(context);
        init();
    }

    public PriceFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PriceFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.view_filter_price, this);
        filterGroup = (LinearLayout) findViewById(R.id.filter_price_group);

        minPriceEdit = (EditText) findViewById(R.id.price_min_edittext);
        minPriceEdit.addTextChangedListener(this);
        minPriceEdit.setOnTouchListener(this);

        maxPriceEdit = (EditText) findViewById(R.id.price_max_edittext);
        maxPriceEdit.setOnTouchListener(this);
        maxPriceEdit.addTextChangedListener(this);

        // Builds the filter list before any handler can run, since afterTextChanged and onTouch
        // both read priceFilters.
        loadFilterData();
    }

    /*
     * 加载价格筛选数据
     */
    private void loadFilterData() {
        refresh();
        bindCheckBoxes();
    }

    private void bindCheckBoxes() {

        int rowCount = filterGroup.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            // Each child of the group is a row of checkboxes. The filter index is row times row
            // size plus column, so with three boxes per row the box at row 1, column 2 maps to
            // filter 5. The group must not hold more boxes than there are filters.
            ViewGroup vg = (ViewGroup) filterGroup.getChildAt(i);
            for (int j = 0; j < vg.getChildCount(); j++) {
                final CheckBox cb = (CheckBox) vg.getChildAt(j);
                final PriceFilter filter = priceFilters.get(i * vg.getChildCount() + j);
                cb.setText(filter.name);
                cb.setChecked(filter.isChecked);
                cb.setTag(filter);
                // Listeners are replaced on every rebind, each bound to the filter at the box's
                // own index.
                cb.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        uncheckAll();
                        // By the time onClick runs the box has already toggled, so clicking the
                        // checked preset leaves none checked. This makes the group single-choice,
                        // with deselect.
                        filter.isChecked = cb.isChecked();
                        bindCheckBoxes();
                        if (filter.isChecked) {
                            // Clearing the fields fires afterTextChanged with empty text, which it
                            // ignores, so the preset just chosen stays checked.
                            clearEditText();
                        }
                    }
                });

            }
        }

    }

    private void refresh() {
        // tipNames must have at least as many entries as priceValues, since each value takes the
        // label at its index.
        tipNames = getContext().getResources().getStringArray(R.array.price_filter_tip);
        priceValues = getContext().getResources().getIntArray(R.array.price_filter);
        priceFilters = new ArrayList<PriceFilter>();
        for (int i = 0; i < priceValues.length; i++) {
            PriceFilter filter = new PriceFilter();
            filter.name = tipNames[i];
            filter.price = priceValues[i];
            filter.isChecked = false;
            priceFilters.add(filter);
        }

    }

    private void uncheckAll() {
        for (int i = 0; i < priceFilters.size(); i++) {
            priceFilters.get(i).isChecked = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text, such as from clearEditText, leaves the presets alone; only real input
        // replaces a checked preset.
        if (!TextUtils.isEmpty((s.toString()))) {
            if (getCheckedPriceFilter() != null) {
                cancelAllChecked();
            }
        }
    }

    /**
     * 取消所有价格过滤的选中状态
     */
    public void cancelAllChecked() {
        uncheckAll();
        bindCheckBoxes();
    }

    /**
     * 清除价格筛选EditText中信息
     */
    public void clearEditText() {
        // Only non-empty fields are reset, so an empty field does not raise another text change.
        if (!TextUtils.isEmpty(maxPriceEdit.getText().toString().trim())) {
            maxPriceEdit.setText("");
        }
        if (!TextUtils.isEmpty(minPriceEdit.getText().toString().trim())) {
            minPriceEdit.setText("");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Returning false afterwards lets the field still take focus and show its cursor.
            cancelAllChecked();
        }
        return false;
    }

    public PriceFilter getCheckedPriceFilter() {
        // Returns the first checked filter, or null if none is checked, and also caches it in
        // checkedFilter.
        checkedFilter = null;
        for (int i = 0; i < priceFilters.size(); i++) {
            PriceFilter f = priceFilters.get(i);
            if (f.isChecked) {
                checkedFilter = f;
                break;
            }
        }
        return checkedFilter;
    }

    public class PriceFilter {
        public String name;
        public int price;
        public boolean isChecked;
    }

    /**
     * Takes the price presets and the custom-range text that the server sends with the filter
     * options. Each preset label replaces the local one at its index, and its last number (500 in
     * "500元以下" or "100-500元") becomes the preset's upper price; a label without a number keeps
     * the local price. Labels beyond the local presets are left out, since the layout fixes the
     * boxes. The custom-range text shows as the hint of the lower price field.
     */
    public void initPriceWithTag(String customTag, List<String> presetTags) {
        if (!TextUtils.isEmpty(customTag)) {
            minPriceEdit.setHint(customTag);
        }
        if (presetTags != null && !presetTags.isEmpty()) {
            for (int i = 0; i < presetTags.size() && i < priceFilters.size(); i++) {
                String tag = presetTags.get(i);
                // An empty server label is skipped, so that preset keeps its local label and
                // price.
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                PriceFilter filter = priceFilters.get(i);
                filter.name = tag;
                // A run of digits too long for an int makes parseInt throw NumberFormatException.
                Matcher number = Pattern.compile("\\d+").matcher(tag);
                while (number.find()) {
                    filter.price = Integer.parseInt(number.group());
                }
            }
            // Rebinding shows the new labels; checked states are left as they were.
            bindCheckBoxes();
        }
    }
}
