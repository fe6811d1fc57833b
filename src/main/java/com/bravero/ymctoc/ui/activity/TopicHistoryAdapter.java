/*
 * Lists past search keys on the topic search screen and adds a final row that clears them. The
 * keys come in through setData. A tap on a key puts it into the search field and starts a fresh
 * search, and a tap on the last row asks the activity to clear the history.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The past search keys of the topic search screen, then a row that clears them. A tap on a key
 * searches it again.
 */
class TopicHistoryAdapter extends BaseAdapter {

    private final SearchTopicActivity activity;
    /**
     * Never null: it starts empty, and setData swaps in an empty list when given null.
     */
    private List<String> keys = new ArrayList<String>();

    TopicHistoryAdapter(SearchTopicActivity activity) {
        this.activity = activity;
    }

    /** Keeps a copy of the keys. */
    void setData(List<String> keys) {
        // Copying the list means later changes to the caller's list do not show up here until
        // setData is called again.
        this.keys = keys == null ? new ArrayList<String>() : new ArrayList<String>(keys);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No keys gives no rows, so a clear row never stands alone. Three keys give four rows, and
        // the fourth is the clear row.
        return keys.isEmpty() ? 0 : keys.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The clear row has no item, so this returns null for it.
        return position < keys.size() ? keys.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so gravity, text and listener are set again on every call; a reused
        // row may have been the other kind before.
        TextView row = convertView instanceof TextView ? (TextView) convertView : createRow();
        if (position < keys.size()) {
            final String key = keys.get(position);
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            row.setText(key);
            row.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The cursor goes to the end of the inserted key, and requestTopics(true)
                    // starts the search from its first page.
                    activity.searchInput.setText(key);
                    activity.searchInput.setSelection(key.length());
                    activity.requestTopics(true);
                }
            });
        } else {
            row.setGravity(Gravity.CENTER);
            row.setText(R.string.search_clear_btn);
            row.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    activity.clearSearchHistory();
                }
            });
        }
        return row;
    }

    private TextView createRow() {
        TextView row = new TextView(activity);
        // Padding of 14 dp is converted to pixels for the device's screen density.
        int padding = DeviceInfoUtils.dip2px(activity, 14);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }
}
