/*
 * Builds the thumbnail grid once, in the constructor. Each image becomes a 64dp square
 * WebImageView, four to a row, with 8dp to its right and 8dp above every row after the first. Each
 * thumbnail's click carries its index, so the listener can find the image in the list it passed.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

/**
 * The voucher pictures of a refund as square thumbnails, four to a row. A tap on a thumbnail tells
 * the listener its index in the list.
 */
@SuppressLint("ViewConstructor")
public class RefundVoucherViewGroup extends LinearLayout {

    public static final int COLUMNS = 4;

    public interface OnFindMoreItemClicListener {
        void click(int index);
    }

    public RefundVoucherViewGroup(Activity activity, ArrayList<BaseImage> images, final OnFindMoreItemClicListener listener) {
        super(activity);
        setOrientation(VERTICAL);
        int size = DeviceInfoUtils.dip2px(activity, 64);
        int space = DeviceInfoUtils.dip2px(activity, 8);
        LinearLayout row = null;
        // A null list gives an empty group.
        int count = images == null ? 0 : images.size();
        for (int i = 0; i < count; i++) {
            // Rows start at indices 0, 4 and 8, so 9 images give rows of 4, 4 and 1.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    rowParams.topMargin = space;
                }
                addView(row, rowParams);
            }
            BaseImage image = images.get(i);
            WebImageView imageView = new WebImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A null entry still gets a thumbnail, showing the default photo.
            imageView.setImageUrl(image != null ? image.getImageUrl() : null, R.drawable.default_photo);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // The right margin also follows the last thumbnail of each row.
            params.rightMargin = space;
            // Copied to a final local for the inner listener; it is the index in the whole list,
            // not within the row.
            final int index = i;
            imageView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // With a null listener, taps do nothing.
                    if (listener != null) {
                        listener.click(index);
                    }
                }
            });
            row.addView(imageView, params);
        }
    }
}
