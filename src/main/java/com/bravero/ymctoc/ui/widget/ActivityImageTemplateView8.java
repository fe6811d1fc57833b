/*
 * Floor variant whose layout gives the first element twice the width of the others, with the
 * screen split into quarters. On a 1080px screen the first image is 540px and the rest are 270px
 * each. It has only the single-argument constructor, so it cannot be inflated from XML.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

public class ActivityImageTemplateView8 extends ActivityImageTemplateView {
    private int elementWidth;//一个普通view的宽度

    public ActivityImageTemplateView8(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_activity_floor_modal_8, this);
        // Set here rather than in the constructor because initView runs from the super
        // constructor, before resizeImage is ever called.
        elementWidth = DeviceInfoUtils.getScreenWidth(getContext()) / 4;
    }

    @Override
    protected void resizeImage(ArrayList<View> elementViews, int index, BaseImage baseImage) {
        //第一张宽度为其余每张宽度的二倍
        int imageWidth;
        if (index == 0) {
            imageWidth = elementWidth * 2;
            ImageUtils.resizeImage((WebImageView) elementViews.get(index), baseImage, imageWidth);
        } else {
            ImageUtils.resizeImage((WebImageView) elementViews.get(index), baseImage, elementWidth);
        }
    }
}
