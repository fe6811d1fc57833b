/*
 * Radio group for buttons at any depth. After inflation it walks the child tree once, records
 * every CompoundButton in layout order and gives each one a listener. When a button becomes
 * checked, check unchecks the rest and reports that button's index in the list.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-choice group whose buttons may sit anywhere inside it, also in nested layouts, which a
 * RadioGroup does not allow. Checking one button unchecks the others, and the listener hears the
 * index of the checked button in layout order.
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnCheckItemListener {
        void onCheck(int checkIndex);
    }

    /**
     * Buttons in depth-first layout order; the index passed to the listener is the position in
     * this list.
     */
    private final List<CompoundButton> buttons = new ArrayList<CompoundButton>();
    private OnCheckItemListener onCheckItemListener;

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Cleared before the walk, so the list holds only the buttons found now.
        buttons.clear();
        collectButtons(this);
    }

    /**
     * Depth-first walk: a button is recorded and not searched further, while other ViewGroups are
     * searched in child order. Buttons added after inflation are never tracked.
     */
    private void collectButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton) {
                final CompoundButton button = (CompoundButton) child;
                buttons.add(button);
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only a change to checked acts. The unchecks made by check come back here
                        // with false and stop, so the calls cannot loop.
                        if (isChecked) {
                            check(button);
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                collectButtons((ViewGroup) child);
            }
        }
    }

    private void check(CompoundButton checked) {
        for (CompoundButton button : buttons) {
            if (button != checked && button.isChecked()) {
                // setChecked(false) fires that button's own listener with isChecked false, which
                // the listener above ignores.
                button.setChecked(false);
            }
        }
        if (onCheckItemListener != null) {
            // The listener is called only after the others are unchecked; for example, the third
            // button found reports 2.
            onCheckItemListener.onCheck(buttons.indexOf(checked));
        }
    }

    public void setOnCheckItemListener(OnCheckItemListener listener) {
        this.onCheckItemListener = listener;
    }
}
