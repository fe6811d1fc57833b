package org.ccflying;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the multi-line radio group widget: text items laid out in rows that wrap, at most
 * one checked. Tapping an item checks it (unchecking the one checked before) or, when it is
 * checked, unchecks it; the listener hears about the tapped item. Disabled items cannot be
 * tapped. {@link #setItemChecked(int)} checks from code without calling the listener.
 */
public class MultiLineRadioGroup extends ViewGroup {

    public interface OnCheckedChangedListener {
        void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked);
    }

    private static final int ACCENT = Color.rgb(255, 87, 34);

    private final ArrayList<String> tags = new ArrayList<String>();
    private final int spacing;
    private int checkedPosition = -1;
    private OnCheckedChangedListener onCheckedChangedListener;

    public MultiLineRadioGroup(Context context) {
        this(context, null);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    /** Appends one item per value. */
    public void addAll(ArrayList<String> values) {
        for (String value : values) {
            addItem(value);
        }
    }

    /** The item texts, in order. */
    public List<String> getTags() {
        return tags;
    }

    public void setItemChecked(int position) {
        setChecked(position);
    }

    public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
        onCheckedChangedListener = listener;
    }

    private void addItem(String text) {
        final int position = getChildCount();
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setPadding(spacing * 2, spacing, spacing * 2, spacing);
        item.setBackground(itemBackground());
        item.setTextColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_selected}, {}},
                new int[]{Color.LTGRAY, Color.WHITE, Color.DKGRAY}));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isEnabled()) {
                    return;
                }
                boolean checked = position != checkedPosition;
                setChecked(checked ? position : -1);
                if (onCheckedChangedListener != null) {
                    onCheckedChangedListener.onItemChecked(MultiLineRadioGroup.this, position, checked);
                }
            }
        });
        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tags.add(text);
    }

    private StateListDrawable itemBackground() {
        float radius = spacing / 2f;
        GradientDrawable checked = new GradientDrawable();
        checked.setColor(ACCENT);
        checked.setCornerRadius(radius);
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(Color.WHITE);
        normal.setStroke(Math.max(1, spacing / 8), Color.LTGRAY);
        normal.setCornerRadius(radius);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, checked);
        background.addState(new int[]{}, normal);
        return background;
    }

    private void setChecked(int position) {
        checkedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > available) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        int width = widthMode == MeasureSpec.EXACTLY
                ? maxWidth : Math.min(maxWidth, widest + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > available) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + child.getMeasuredHeight());
            x += w + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
