/*
 * Keeps a checked flag, folds it into the drawable state so state_checked selectors react, and
 * pushes each change down to direct children that are Checkable.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A LinearLayout with a checked state, which its background and children show through
 * state_checked drawables.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // Nothing happens when the state is unchanged, so repeated calls neither refresh drawables
        // nor reset children. Only direct children are set, not deeper descendants.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof Checkable) {
                    ((Checkable) getChildAt(i)).setChecked(checked);
                }
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks the parent for one extra slot, which mergeDrawableStates fills with state_checked
        // when checked; without that reserved slot the merge would have no room.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
