/*
 * Turns the chosen row of the picture-source list into a camera or gallery request on
 * TopicCommentActivity.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymctoc.utility.UiNavigation;

import java.io.File;

/**
 * Where a picture comment comes from: 0 the camera (request code 1, into photoFile), 1 the
 * gallery (request code 0), 2 cancel.
 */
class PhotoDialogListener implements AdapterView.OnItemClickListener {

    private final TopicCommentActivity activity;

    PhotoDialogListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            // The target file is stored on the activity before the camera opens, so the result for
            // request code 1 can find the picture; the timestamp gives each shot a distinct file
            // name.
            activity.photoFile = new File(ImageUtils.getPictureFileDir(),
                    "topic_comment_" + System.currentTimeMillis() + ".jpg");
            UiNavigation.takePicture(activity, 1, activity.photoFile);
        } else if (position == 1) {
            UiNavigation.pickPicture(activity, 0);
        }
    }
}
