/*
 * Backs a topic list whose rows are TopicListItemView widgets, keeping the topics in its own list.
 * Callers add pages with addList, which can clear the old rows first and then redraws the list.
 * getView reuses a recycled row when it is given one and rebinds it to the topic at that position.
 * The two constructor flags fix which kind of row is built, so every row in one adapter is of the
 * same kind.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.ui.widget.TopicListItemView;

import java.util.ArrayList;

public class MyFavTopicAdapter extends BaseAdapter {

    private Context context;
    private boolean isFullView, isShowingFav;
    private ArrayList<Topic> topics;

    public MyFavTopicAdapter(Context context, boolean isFullView, boolean isShowingFav) {
        super();
        this.context = context;
        this.isFullView = isFullView;
        this.isShowingFav = isShowingFav;
        topics = new ArrayList<Topic>();
    }

    /**
     * A null items with clear true empties the list; with clear false it only triggers a redraw.
     */
    public void addList(ArrayList<Topic> items, boolean clear) {
        if (clear) {
            topics.clear();
        }
        if (null != items) {
            topics.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Topic item = topics.get(position);
        TopicListItemView vItem = null;
        if (null == convertView) {
            if (isFullView && isShowingFav) {
                vItem = new TopicListItemView(context, true, true);
            } else if (isShowingFav) {
                vItem = new TopicListItemView(context, true, false);
            } else {
                vItem = new TopicListItemView(context, false, false);
            }
            convertView = vItem;
        } else {
            vItem = (TopicListItemView) convertView;
        }

        vItem.setData(item);
        return convertView;
    }
}
