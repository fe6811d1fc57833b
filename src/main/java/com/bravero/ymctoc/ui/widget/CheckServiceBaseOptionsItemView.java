/*
 * Builds one selectable attribute group: an optional title followed by rows of three check boxes,
 * one box per attribute value. setData is the entry point. It hides the view for a null attribute
 * or an empty value list. Otherwise it clears its children, adds the title when the name is
 * non-empty and calls buildRows, which inflates each row and hands it to fillRow for binding. A
 * click stores the chosen value on the shared ProductAttr, rebuilds the whole view through setData
 * so only that value shows as checked, and posts a CheckChangedEvent on the default EventBus.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.ProductAttr;
import com.bravero.ymctoc.ui.event.CheckChangedEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 单个基础服务（检测项）列表
 */
public class CheckServiceBaseOptionsItemView extends LinearLayout {

    /**
     * Both fields are static and therefore shared by every instance; buildRows assigns each one
     * before reading it inside its own loop.
     */
    private static int rowCount;
    private static int itemMargin;

    /**
     * The attribute being shown. Clicks write the selected value back into this same object, so
     * any other holder of the reference sees the choice.
     */
    private ProductAttr attr;
    private List<ProductAttr.AttrValue> attrValues;

    private OnBaseOptionCheckedListener listener;

    public interface OnBaseOptionCheckedListener {
        void OnBaseOptionChecked();
    }

    public CheckServiceBaseOptionsItemView(Context context) {
        super(context);
        init();
    }

    public CheckServiceBaseOptionsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckServiceBaseOptionsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        itemMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px30);
    }

    // 绑定一行中的选项，每行最多3个
    private void fillRow(LinearLayout baseOption, int rowIndex) {
        // The value index is rowIndex * 3 + i; for row 2, child 1 this gives 7. Every child of the
        // inflated row is cast to CheckBox, so the row layout must contain only check boxes.
        int count = baseOption.getChildCount();
        for (int i = 0; i < count; i++) {
            final CheckBox checkBox = (CheckBox) baseOption.getChildAt(i);
            final int j = rowIndex * 3 + i;
            if (j < attrValues.size()) {
                final ProductAttr.AttrValue attrValue = attrValues.get(j);

                checkBox.setText(attrValue.getName());
                checkBox.setChecked(isSelected(attrValue));
                checkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A CheckBox flips its own state before this listener runs, so it is
                        // forced back to checked; clicking the selected box therefore never clears
                        // it.
                        checkBox.setChecked(true);

                        // Only a new choice updates the model. setData then recreates every box,
                        // which leaves the previous one unchecked, and the event tells subscribers
                        // that the selection changed.
                        if (!isSelected(attrValue)) {
                            attr.setSelectAttrValue(attrValue);
                            setData(attr);
                            EventBus.getDefault().post(new CheckChangedEvent());
                        }
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the unused slots taking up space in the row.
                checkBox.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * True only when a selection exists and its non-empty id equals this value's id, so values are
     * matched by id and not by object identity.
     */
    private boolean isSelected(ProductAttr.AttrValue attrValue) {
        if (attr.getSelectAttrValue() != null) {
            String selectedId = attr.getSelectAttrValue().getId();

            if (!TextUtils.isEmpty(selectedId) && selectedId.equals(attrValue.getId())) {
                return true;
            }
        }

        return false;
    }

    private void addTitle() {
        TextView title = createTitleView();
        addView(title);
        LayoutParams layoutParams = (LayoutParams) title.getLayoutParams();
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.px30);
        title.requestLayout();
    }

    // 构建多行，每行由行布局组成
    private void buildRows() {
        // Ceiling of size / 3: 7 values give 7 / 3 + 1 = 3 rows, while 6 values give exactly 2.
        rowCount = attrValues.size() % 3 == 0 ? attrValues.size() / 3 : attrValues.size() / 3 + 1;  //多行

        for (int i = 0; i < rowCount; i++) {  //每行
            // The row is inflated with no parent and then wrapped in a FrameLayout, which receives
            // the LayoutParams built below.
            LinearLayout baseOption = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_phone_base_options_item, null);
            FrameLayout fl = new FrameLayout(getContext());
            fl.addView(baseOption);
            //每行底部间隔
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The last row gets no bottom margin, so spacing appears only between rows.
            if (i == rowCount - 1) {
                itemMargin = 0;
            } else {
                itemMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px30);
            }
            params.setMargins(0, 0, 0, itemMargin);
            //每行绑定
            fillRow(baseOption, i);
            addView(fl, params);
        }
    }

    private TextView createTitleView() {
        TextView title = new TextView(getContext());

        title.setTextSize(15);
        title.setTextColor(Color.BLACK);
        title.setText(attr.getName());
        title.setSingleLine(true);

        return title;
    }

    public void setData(ProductAttr attr) {
        this.attr = attr;
        if (this.attr == null) {  //数据源为空则隐藏
            setVisibility(GONE);
            return;
        }
        attrValues = this.attr.getAttrList();   //检测参数

        // A null or empty list hides the group without removing the old children.
        if (attrValues == null || attrValues.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Clearing first lets setData run repeatedly, as the click handler does, without
            // stacking duplicate rows.
            removeAllViews();

            if (!TextUtils.isEmpty(this.attr.getName())) {  //有标题
                addTitle();
            }

            buildRows();    //构建多行，每行由行布局组成
        }
    }

    public void setOnBaseOptionCheckedListener(OnBaseOptionCheckedListener listener) {
        this.listener = listener;
    }
}
