/*
 * Lets the platform GridLayout be configured through the SDK's own attribute set. The constructor
 * reads grid-wide values after the platform constructor has applied its own, and
 * generateLayoutParams does the same for each child. In both places an SDK value is applied only
 * when present, so platform attributes keep working and the SDK ones win where both are given.
 */
package com.bravero.ymsdk.widget.gridlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import com.bravero.ymsdk.R;

/**
 * The grid layout of the platform, configured also through the SDK's own GridLayout attributes
 * (orientation, rowCount, columnCount, ... and layout_row, layout_column, their spans, weights
 * and layout_gravity on the children).
 */
public class GridLayout extends android.widget.GridLayout {

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A grid built in code has no attributes, so the platform defaults from super stay.
        if (attrs == null) {
            return;
        }
        // defStyle is passed as the default style attribute, so a theme style can also supply
        // these values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLayout, defStyle, 0);
        try {
            // hasValue guards each setter so that an absent SDK attribute never resets what the
            // platform attributes set; the defaults passed to the getters are never used.
            if (a.hasValue(R.styleable.GridLayout_orientation)) {
                setOrientation(a.getInt(R.styleable.GridLayout_orientation, HORIZONTAL));
            }
            if (a.hasValue(R.styleable.GridLayout_rowCount)) {
                setRowCount(a.getInt(R.styleable.GridLayout_rowCount, UNDEFINED));
            }
            if (a.hasValue(R.styleable.GridLayout_columnCount)) {
                setColumnCount(a.getInt(R.styleable.GridLayout_columnCount, UNDEFINED));
            }
            if (a.hasValue(R.styleable.GridLayout_useDefaultMargins)) {
                setUseDefaultMargins(a.getBoolean(R.styleable.GridLayout_useDefaultMargins, false));
            }
            if (a.hasValue(R.styleable.GridLayout_alignmentMode)) {
                setAlignmentMode(a.getInt(R.styleable.GridLayout_alignmentMode, ALIGN_MARGINS));
            }
            if (a.hasValue(R.styleable.GridLayout_rowOrderPreserved)) {
                setRowOrderPreserved(a.getBoolean(R.styleable.GridLayout_rowOrderPreserved, true));
            }
            if (a.hasValue(R.styleable.GridLayout_columnOrderPreserved)) {
                setColumnOrderPreserved(a.getBoolean(R.styleable.GridLayout_columnOrderPreserved, true));
            }
        } finally {
            a.recycle();
        }
    }

    /** Layout params from the platform attributes, overridden by the SDK's layout attributes where given. */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // super reads the platform layout attributes first, and the SDK values below then replace
        // parts of that result.
        LayoutParams params = super.generateLayoutParams(attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GridLayout_Layout);
        try {
            int row = a.getInt(R.styleable.GridLayout_Layout_layout_row, UNDEFINED);
            int rowSpan = a.getInt(R.styleable.GridLayout_Layout_layout_rowSpan, 1);
            float rowWeight = a.getFloat(R.styleable.GridLayout_Layout_layout_rowWeight, 0);
            int column = a.getInt(R.styleable.GridLayout_Layout_layout_column, UNDEFINED);
            int columnSpan = a.getInt(R.styleable.GridLayout_Layout_layout_columnSpan, 1);
            float columnWeight = a.getFloat(R.styleable.GridLayout_Layout_layout_columnWeight, 0);
            // A spec is rebuilt only when some SDK row value differs from its default, and it
            // replaces the platform spec as a whole. For example, an SDK layout_rowSpan of 2 with
            // no SDK layout_row gives spec(UNDEFINED, 2, 0), even when the platform layout_row was
            // set.
            if (row != UNDEFINED || rowSpan != 1 || rowWeight != 0) {
                params.rowSpec = spec(row, rowSpan, rowWeight);
            }
            if (column != UNDEFINED || columnSpan != 1 || columnWeight != 0) {
                params.columnSpec = spec(column, columnSpan, columnWeight);
            }
            // Gravity is applied after the specs because setGravity writes the alignment into both
            // specs; if it ran first, a rebuilt spec would drop it.
            if (a.hasValue(R.styleable.GridLayout_Layout_layout_gravity)) {
                params.setGravity(a.getInt(R.styleable.GridLayout_Layout_layout_gravity, Gravity.NO_GRAVITY));
            }
        } finally {
            a.recycle();
        }
        return params;
    }
}
