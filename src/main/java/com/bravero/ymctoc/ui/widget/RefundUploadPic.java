/*
 * Shows one picked picture as a square thumbnail with a delete icon on top. The picture is size by
 * size pixels with a top and left margin of space_c. The icon is added afterwards with the default
 * top-left placement, so it overlaps the picture's corner. Tapping the icon reports the stored
 * index to OnDelClickListener, and the owner updates that index with setIndex.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravero.ymctoc.R;

import java.io.InputStream;

public class RefundUploadPic extends RelativeLayout {
    ImageView picView;
    ImageView deleteView;
    Bitmap bitmap;
    private int index = 0;                          //图片序号
    private int size = 0;                           //图片宽高
    private Context context;
    private OnDelClickListener delListener;         //删除点击事件

    public RefundUploadPic(Context context, Bitmap bitmap, OnDelClickListener delListener, int index, int size) {
        super(context);
        this.context = context;
        this.delListener = delListener;
        this.bitmap = bitmap;
        this.index = index;
        this.size = size;
        initViews();
    }

    /**
     * Decodes the raw resource stream into a new bitmap on every call.
     */
    private Bitmap loadResourceBitmap(int id) {
        InputStream is = null;
        is = getResources().openRawResource(id);
        return BitmapFactory.decodeStream(is);
    }

    private void initViews() {
        picView = new ImageView(context);
        picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        picView.setImageBitmap(bitmap);
        addView(picView);
        deleteView = new ImageView(context);
        deleteView.setImageBitmap(loadResourceBitmap(R.drawable.public_product_del_pic));

        int del_margin = getResources().getDimensionPixelSize(R.dimen.space_c);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(size, size);
        imgParams.setMargins(del_margin, del_margin, 0, 0);//设置margin

        picView.setLayoutParams(imgParams);

        // Without a listener the icon is still added, but it ignores taps.
        if (delListener != null) {          //为删除按钮绑定点击事件
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is read at tap time, so a later setIndex changes the value that gets
                    // reported.
                    delListener.onClick(index);
                }
            });
        }
        addView(deleteView);
    }

    public void setImageView(Bitmap bitmap) {
        // Only the displayed image changes; the bitmap field keeps the one passed to the
        // constructor.
        picView.setImageBitmap(bitmap);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    //删除按钮监听器
    public interface OnDelClickListener {
        void onClick(int index);
    }
    public interface OnPicItemClickListener {
        void onClick(int index);
    }
}
