/*
 * Opens the full-screen pager on every picture of the shown topic's post, starting at index, which
 * is the tapped picture's place in that list. Each ImageInfo carries the on-screen rect of the
 * tapped view and CENTER_CROP.
 */
package com.bravero.ymctoc.ui.activity;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.model.ImageInfo;

import java.util.ArrayList;

/**
 * A picture of a text topic: opens all the topic's pictures full screen at this one.
 */
class ImageClickListener extends NoDoubleClickListener {

    /**
     * Request code used when opening the picture pager.
     */
    private static final int REQUEST_VIEW_PICTURES = 1006;

    private final TopicCommentActivity activity;
    private final int index;

    ImageClickListener(TopicCommentActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Nothing happens while the topic, its post or its picture list is missing.
        if (activity.topic == null || activity.topic.post == null || activity.topic.post.images == null) {
            return;
        }
        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
        for (BaseImage image : activity.topic.post.images) {
            imageInfos.add(new ImageInfo(image, rect, ImageView.ScaleType.CENTER_CROP));
        }
        PicViewPagerActivity.start(activity, imageInfos, index, REQUEST_VIEW_PICTURES);
    }
}
