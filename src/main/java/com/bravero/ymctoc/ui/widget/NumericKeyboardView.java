/*
 * Turns taps on a keypad's keys into calls on an OperationListener. initKeys makes this view the
 * click handler of every key in the grid. onClick routes the hide, decimal-point, delete and
 * confirm keys by id and treats any other key as a digit. A long press on delete asks for a quick
 * delete instead.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;

/**
 * 数字键盘
 * 1-9, 小数点，删除，确定，隐藏
 *
 */
public class NumericKeyboardView extends LinearLayout implements View.OnClickListener{




    private ViewGroup keyboardGrid;

    private OperationListener operateListener;



    public NumericKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public NumericKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.price_keyboard_layout, this, true);
        // The grid is found as a GridLayout but kept as a ViewGroup, since only its children are
        // used.
        keyboardGrid = (GridLayout) findViewById(R.id.grid_view);

        initKeys();
    }


    private void initKeys() {
        int count = keyboardGrid.getChildCount();

        for (int v = 0; v < count; v++) {
            View nextChild = keyboardGrid.getChildAt(v);
            nextChild.setOnClickListener(this);
        }


        View delView = findViewById(R.id.key_del);
        delView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true only when a listener took the long press; otherwise the press is
                // left unconsumed.
                boolean handled = false;
                if(operateListener != null){
                    operateListener.onQuickDelete();
                    handled = true;
                }
                return handled;
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set.
        if(operateListener == null) return;

        switch (v.getId()){
            // A key without a special id must be a TextView whose label parses as an integer, and
            // that integer is passed on as the digit; any other label throws
            // NumberFormatException. Placing default first in the switch does not matter, since
            // cases match by value.
            default:
                String num = ((TextView)v).getText().toString();
                operateListener.onNumbers(Integer.valueOf(num));
                break;

            case R.id.key_hide:
                operateListener.onHide();
                break;

            case R.id.key_dot:
                operateListener.onDecimalPoint();
                break;

            case R.id.key_del:
                operateListener.onDelete();
                break;

            case R.id.key_ok:
                operateListener.onConfirm();
                break;
        }
    }


    public void setOperateListener(OperationListener operateListener) {
        this.operateListener = operateListener;
    }



    public interface OperationListener{
        /**
         * 0-9
         * @param number
         */
        public void onNumbers(int number);

        /**
         * 小数点
         */
        public void onDecimalPoint();


        /**
         * 隐藏键盘
         */
        public void onHide();

        public void onQuickDelete();

        public void onDelete();

        public void onConfirm();
    }


}
