/*
 * Acts on the sheet row picked for one failed picture, addressing it by the index its layout
 * reports in the activity's pics list.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.bravero.ymctoc.ui.widget.PublicProductShowPicItemLayout;

/**
 * Actions on a picture whose upload failed (array public_photo_delete_sheet_items): 0 uploads it
 * again, 1 removes it from the topic.
 */
class PicActionListener implements AdapterView.OnItemClickListener {

    private final PublicTopicActivity activity;
    private final PublicProductShowPicItemLayout layout;

    PicActionListener(PublicTopicActivity activity, PublicProductShowPicItemLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = layout.getIndex();
        // An index out of range for the current pics list does nothing.
        if (index < 0 || index >= activity.pics.size()) {
            return;
        }
        if (position == 0) {
            // View and model both go back to state 0 before the upload is started again.
            layout.setUploading();
            layout.setUploadState(0);
            activity.pics.get(index).uploadState = 0;
            activity.uploadPicItem(activity.pics.get(index), index);
        } else if (position == 1) {
            // Removing shifts later pictures down by one, so the rows are rebuilt through
            // refreshPics.
            activity.pics.remove(index);
            activity.refreshPics(false);
        }
    }
}
