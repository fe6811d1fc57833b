/*
 * Opens the camera or album screen for a result on PublicTopicActivity, passing along the pictures
 * it holds and how many more fit.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bravero.ymctoc.ui.model.PublicProductPicItem;

import java.util.ArrayList;

/**
 * Where new topic pictures come from: 0 the camera (request code 3), 1 the album (request code 1).
 * Both get the pictures held so far and how many more fit (maxPicCount in all).
 */
class PhotoSourceListener implements AdapterView.OnItemClickListener {

    private final PublicTopicActivity activity;

    PhotoSourceListener(PublicTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Class<?> target;
        int requestCode;
        if (position == 0) {
            target = CameraActivity.class;
            requestCode = PublicTopicActivity.REQUEST_CODE_TO_CAMERA;
        } else if (position == 1) {
            target = AlbumActivity.class;
            requestCode = 1;
        } else {
            // Any other row starts nothing.
            return;
        }
        Bundle bundle = new Bundle();
        if (activity.pics != null && activity.pics.size() > 0) {
            // The held pictures travel as a serializable copy, and only when there is at least
            // one.
            bundle.putSerializable("transfer_pics", new ArrayList<PublicProductPicItem>(activity.pics));
        }
        int held = activity.pics == null ? 0 : activity.pics.size();
        // Remaining room: maxPicCount 9 with 4 held gives 5; a null list counts as 0 held.
        bundle.putInt(AlbumActivity.REMAIN_PIC_COUNTKEY, activity.maxPicCount - held);
        Intent intent = new Intent(activity, target);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
