package com.bravero.ymctoc.ui.widget;

import android.widget.PopupWindow;

/**
 * 评价 卖家popup窗口
 */
public class RateSellerPopupWindow extends PopupWindow {
}
