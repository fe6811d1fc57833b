/*
 * Handles the sheet row picked for one picture, reordering or removing it in the activity's pics
 * list and then redrawing the rows.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.bravero.ymctoc.ui.model.PublicProductPicItem;
import com.bravero.ymctoc.ui.widget.PublicProductShowPicItemLayout;

/**
 * Actions on a picture still uploading (array public_photo_main_sheet_items): 0 makes it the main
 * (first) picture, 1 removes it from the topic.
 */
class PicActionListenerTwo implements AdapterView.OnItemClickListener {

    private final PublicTopicActivity activity;
    private final PublicProductShowPicItemLayout layout;

    PicActionListenerTwo(PublicTopicActivity activity, PublicProductShowPicItemLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = layout.getIndex();
        // A stale index outside the current list does nothing.
        if (index < 0 || index >= activity.pics.size()) {
            return;
        }
        if (position == 0) {
            // Moves the picture to the front and shifts the ones before it back: pics [a, b, c]
            // with index 2 becomes [c, a, b].
            PublicProductPicItem item = activity.pics.remove(index);
            activity.pics.add(0, item);
            activity.refreshPics(false);
        } else if (position == 1) {
            activity.pics.remove(index);
            activity.refreshPics(false);
        }
    }
}
