/*
 * A horizontal strip of attribute labels that opens ProductLabelDetailView to pick values for one
 * attribute at a time. setProductAttr builds or reuses one TextView per attribute. Tapping a label
 * loads that attribute's values into the panel and shows it with a mask. updateLabelView(false,
 * ...) closes the panel, can commit the choice, retitles the label and reports every checked value
 * through OnSaveAttrListener. setDetailLabelView and setDropDownMenu must be called before a label
 * is tapped, since both are used without null checks.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.ProductAttr;
import com.bravero.ymctoc.net.model.ProductAttr.AttrValue;
import com.bravero.ymctoc.ui.util.ProductAttrDataUtils;

import java.util.ArrayList;

public class ProductLabelView extends HorizontalScrollView {

    private LinearLayout labelContainer;
    private DropDownMenu dropDownMenu;
    private View maskView;
    /**
     * Holds the list passed to setProductAttr by reference; the checked flags are read directly on
     * its values.
     */
    private ArrayList<ProductAttr> productAttrs;

    private ProductLabelDetailView detailView;
    /**
     * Index of the attribute whose panel is open, or -1 when none is open.
     */
    private int selectedIndex = -1;
    private OnSaveAttrListener saveAttrListener;
    /**
     * Makes setProductAttr a no-op after the first load unless notify is true.
     */
    private boolean attrsLoaded;

    public ProductLabelView(Context context) {
        this(context, null);
    }

    public ProductLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void saveCheckedAttrs() {
        // For each attribute with at least one checked value, adds a copy with the same name and
        // id that holds only the checked values. For example, color with red checked and size with
        // nothing checked give one entry, color [red]. The listener gets an empty list when
        // nothing is checked.
        ArrayList<ProductAttr> savePAttrList = new ArrayList<>();
        for (int i = 0; i < productAttrs.size(); i++) {
            ProductAttr attr = productAttrs.get(i);
            ArrayList<AttrValue> attrList = attr.getAttrList();
            ArrayList<AttrValue> checkedList = null;
            for (int j = 0; j < attrList.size(); j++) {
                AttrValue attrValue = attrList.get(j);
                if (attrValue.isChecked) {
                    if (checkedList == null) {
                        checkedList = new ArrayList<>();
                    }
                    checkedList.add(attrValue);
                }
            }
            if (checkedList != null) {
                ProductAttr cloneAttr = new ProductAttr();
                cloneAttr.setName(attr.getName());
                cloneAttr.setId(attr.getId());
                cloneAttr.setAttrList(checkedList);
                savePAttrList.add(cloneAttr);
            }
        }

        if (saveAttrListener != null) {
            saveAttrListener.onSaveAttrs(savePAttrList);
        }
    }

    private void selectLabel(int position) {
        // 切换选中的商品属性
        for (int i = 0; i < labelContainer.getChildCount(); i++) {
            // Only the label at position stays selected; -1 clears every label.
            labelContainer.getChildAt(i).setSelected(i == position);
        }
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.product_label_view, this);
        setBackgroundResource(R.drawable.product_label_parent_bg);
        setPadding(getResources().getDimensionPixelOffset(R.dimen.px30), 0,
                   getResources().getDimensionPixelOffset(R.dimen.px30), 0);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
        // The strip stays hidden until setProductAttr gets a non-null list.
        labelContainer = (LinearLayout) findViewById(R.id.product_label_parent);
    }

    // 更新标题
    private void setTitleText(int locSelectedIndex) {
        // The label comes from locSelectedIndex but the attribute from selectedIndex, so the
        // caller passes selectedIndex itself.
        TextView childView = (TextView) labelContainer.getChildAt(locSelectedIndex);
        ProductAttr attr = productAttrs.get(selectedIndex);
        ArrayList<AttrValue> attrList = attr.getAttrList();
        // Joins the checked value names with single spaces and trims the last one, so Red and Blue
        // give "Red Blue". With nothing checked, the label falls back to the attribute name and
        // loses its activated state.
        StringBuilder sb = new StringBuilder();
        for (AttrValue attrValue : attrList) {
            if (attrValue.isChecked) {
                sb.append(attrValue.getName()).append(" ");
            }
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        String text = sb.toString();

        if (TextUtils.isEmpty(text)) {
            childView.setText(attr.getName());
            childView.setActivated(false);
        } else {
            childView.setText(text);
            childView.setActivated(true);
        }
    }

    public void setDetailLabelView(ProductLabelDetailView labelDetailView) {
        detailView = labelDetailView;
        // Gives the panel a back reference so its confirm button can close this strip.
        detailView.setLabelView(this);
    }

    public void setDropDownMenu(DropDownMenu dropDownMenu) {
        this.dropDownMenu = dropDownMenu;
    }

    public void setMaskView(View maskView) {
        this.maskView = maskView;
    }

    public void setOnSaveAttrListener(OnSaveAttrListener listener) {
        saveAttrListener = listener;
    }

    public void setProductAttr(ArrayList<ProductAttr> productAttrList, boolean notify) {
        if (!attrsLoaded || notify) {
            attrsLoaded = true;
            selectedIndex = -1;
            // A null list hides the strip but still counts as loaded, and productAttrs keeps its
            // previous value.
            if (productAttrList == null) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);
            productAttrs = productAttrList;

            // All labels are hidden first, so extras left from a longer earlier list stay hidden;
            // labels up to the new size are shown again below.
            for (int i = 0; i < labelContainer.getChildCount(); i++) {
                labelContainer.getChildAt(i).setVisibility(GONE);
            }

            for (int i = 0; i < productAttrs.size(); i++) {
                ProductAttr attr = productAttrs.get(i);
                TextView childView;
                // Label views are reused by position. New ones are inflated only when the list is
                // longer than any before, and only these get a click listener.
                if (labelContainer.getChildCount() > i) {
                    childView = (TextView) labelContainer.getChildAt(i);
                } else {
                    childView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.product_label_item, labelContainer, false);
                    // The tag holds the label's fixed position, which is also its index in
                    // productAttrs on every later load.
                    childView.setTag(i);
                    final TextView tagView = childView;
                    childView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int locSelectedIndex = (int) tagView.getTag();
                            // 切换选中的商品属性
                            if (selectedIndex != locSelectedIndex) {
                                if (selectedIndex > 0) {
                                    // 保存以前选中的项目
                                    ProductAttr lastSelectedAttr = productAttrs.get(selectedIndex);
                                    ArrayList<AttrValue> attrList = lastSelectedAttr.getAttrList();
                                    ProductAttrDataUtils.copyCheckedToCache(attrList);
                                }
                                ProductAttr attr = productAttrs.get(locSelectedIndex);
                                ArrayList<AttrValue> attrList = attr.getAttrList();
                                // The list returned by copyCheckedToCache, not attrList itself, is
                                // what the panel gets.
                                ArrayList<AttrValue> cloneAttrList = ProductAttrDataUtils.copyCheckedToCache(attrList);
                                detailView.refreshData(cloneAttrList);
                                selectedIndex = locSelectedIndex;
                                // 显示详情页
                                updateLabelView(true, true, false);
                            }
                            // The tapped label is highlighted even when its panel was already
                            // open.
                            selectLabel(locSelectedIndex);
                        }
                    });
                    labelContainer.addView(childView);
                }
                childView.setSelected(false);
                childView.setActivated(false);
                childView.setVisibility(VISIBLE);
                childView.setText(attr.getName());
            }
        }
    }

    // 是否显示详情
    public void updateLabelView(boolean show, boolean needAnim, boolean setValue) {
        // With show true, the panel opens only while hidden; with show false, it closes only while
        // visible, so repeated calls do nothing. A missing mask is replaced by a detached
        // placeholder so the calls below need no null check.
        if(maskView == null) {
            maskView = new View(getContext());
        }

        if (show) {
            if (detailView.getVisibility() == GONE) {
                // Any open drop-down menu is closed without animation before the panel appears.
                dropDownMenu.closeMenu(false);
                if (needAnim) {
                    detailView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_in));
                    maskView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
                }
                detailView.setVisibility(VISIBLE);
                maskView.setVisibility(View.VISIBLE);
            }
        } else {
            if (detailView.getVisibility() == VISIBLE) {
                // With animation, both views stay visible until the out animation ends, while the
                // commit below runs at once.
                if (needAnim) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_out);
                    maskView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_out));
                    detailView.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            maskView.setVisibility(GONE);
                            detailView.setVisibility(GONE);
                        }
                    });
                } else {
                    maskView.setVisibility(GONE);
                    detailView.setVisibility(GONE);
                }

                // With setValue true, the choice is written back through copyCacheToChecked, and
                // the listener is told only when that call returns true. Otherwise
                // copyCheckedToCache runs again on the attribute's values. Either way the label
                // title is rebuilt afterwards.
                if (selectedIndex >= 0) {
                    // 将已选择的项目保存到原数据中
                    if (setValue) {
                        if (ProductAttrDataUtils.copyCacheToChecked(productAttrs.get(selectedIndex).getAttrList())) {
                            saveCheckedAttrs();
                        }
                    } else {
                        ProductAttr lastSelectedAttr = productAttrs.get(selectedIndex);
                        ArrayList<AttrValue> attrList = lastSelectedAttr.getAttrList();
                        ProductAttrDataUtils.copyCheckedToCache(attrList);
                    }

                    setTitleText(selectedIndex);
                }
                // Closing always clears the highlight and the selection, so the next tap on any
                // label reopens the panel.
                selectLabel(-1);
                selectedIndex = -1;
            }
        }

    }

    /**
     * Receives the checked-only copies built by saveCheckedAttrs.
     */
    public interface OnSaveAttrListener {
        void onSaveAttrs(ArrayList<ProductAttr> savePAttrList);
    }
}
