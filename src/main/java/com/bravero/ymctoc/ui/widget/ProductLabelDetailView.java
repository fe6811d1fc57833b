/*
 * A drop-down panel that shows the values of one product attribute in a grid, with reset and
 * confirm buttons. ProductLabelView fills it through refreshData. It must be registered through
 * setLabelView before confirm is tapped, since confirm hands control back to that label view.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.ProductAttr;
import com.bravero.ymctoc.ui.adapter.ProductLabelAdapter;
import com.bravero.ymctoc.ui.util.ProductAttrDataUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

import java.util.ArrayList;

public class ProductLabelDetailView extends LinearLayout implements View.OnClickListener {

    private GridView gridView;
    private ProductLabelAdapter adapter;
    private ProductLabelView labelView;

    public ProductLabelDetailView(Context context) {
        this(context, null);
    }

    public ProductLabelDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductLabelDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.product_label_detail_view, this);
        setBackgroundResource(android.R.color.white);
        setOrientation(VERTICAL);
        // Making the panel itself clickable keeps taps on its empty area from reaching views
        // underneath; onClick has no case for its id.
        setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.product_label_grid_view);
        findViewById(R.id.product_label_sure_btn).setOnClickListener(this);

        View resetBtn = findViewById(R.id.product_label_reset_btn);
        ViewGroup.LayoutParams lp = resetBtn.getLayoutParams();
        // The reset button gets a third of the screen width left after subtracting px120. For
        // example, if px120 is 120 px on a 1080 px screen, the width is 320.
        lp.width = (int) ((DeviceInfoUtils.getScreenWidth(getContext()) - getResources().getDimension(R.dimen.px120)) / 3);
        resetBtn.requestLayout();
        resetBtn.setOnClickListener(this);

        adapter = new ProductLabelAdapter(getContext());
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.product_label_reset_btn:
                // 重置，将已选的清空
                ProductAttrDataUtils.clearCache(adapter.getData());
                adapter.notifyDataSetChanged();
                break;
            case R.id.product_label_sure_btn:
                // 确定
                labelView.updateLabelView(false, true, true);
                break;
        }
    }

    public void refreshData(ArrayList<ProductAttr.AttrValue> list) {
        // More than 6 values cap the grid height at 2.5 rows of px60 plus two px30 gaps; up to 6
        // values, the grid wraps its content.
        if (list.size() > 6) {
            gridView.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.px60) * 2.5 + getResources().getDimension(R.dimen.px30) * 2);
        } else {
            gridView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
        gridView.setVisibility(VISIBLE);
        gridView.requestLayout();
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    public void setLabelView(ProductLabelView labelView) {
        this.labelView = labelView;
    }
}
