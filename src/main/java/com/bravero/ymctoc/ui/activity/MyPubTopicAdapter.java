/*
 * Feeds the list on MyPubTopicActivity's screen. setData takes the topics and collects the invalid
 * ones into a second list. When that list is non-empty, one header row comes first and shifts
 * every topic down by one position. Topic rows are TopicRow views, reused across positions and
 * rebound on each getView. Their edit button opens PublicTopicActivity and their delete button
 * goes through MyPubTopicActivity's delete dialog, while the header's confirm hands a copy of the
 * invalid list to MyPubTopicActivity.deleteAllTopics.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.TopicListItemView;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's published topics, each with an edit and a delete button. While some product topics
 * are no longer on sale, a first row offers to remove all invalid topics.
 */
class MyPubTopicAdapter extends BaseAdapter {

    private static final int TYPE_TOPIC = 0;
    private static final int TYPE_REMOVE_INVALID = 1;

    private final Context context;
    private final MyPubTopicActivity activity;
    /**
     * Holds the very list given to setData, not a copy; setData swaps null for an empty list, so
     * it is never null.
     */
    private List<Topic> topics = new ArrayList<Topic>();
    /**
     * Rebuilt from scratch by each setData; whether it is empty alone decides whether the header
     * row exists.
     */
    private final ArrayList<Topic> invalidTopics = new ArrayList<Topic>();

    MyPubTopicAdapter(Context context, MyPubTopicActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    void setData(List<Topic> topics) {
        this.topics = topics == null ? new ArrayList<Topic>() : topics;
        // Cleared first so topics from an earlier call are not counted twice.
        invalidTopics.clear();
        for (Topic topic : this.topics) {
            if (isInvalid(topic)) {
                invalidTopics.add(topic);
            }
        }
        notifyDataSetChanged();
    }

    /** A product topic whose product is no longer on sale. */
    private static boolean isInvalid(Topic topic) {
        // Topics of type 1 and topics without a product are never counted; a product in any state
        // other than ON_SELL or ON_RECOMMEND is.
        return topic.type != 1 && topic.product != null
                && topic.product.productState != BaseProduct.ProductState.ON_SELL
                && topic.product.productState != BaseProduct.ProductState.ON_RECOMMEND;
    }

    private int headerCount() {
        return invalidTopics.isEmpty() ? 0 : 1;
    }

    @Override
    public int getCount() {
        return topics.size() + headerCount();
    }

    @Override
    public Object getItem(int position) {
        // Positions are shifted past the header: with 3 topics, one of them invalid, position 0 is
        // the header (null) and position 1 is topics.get(0).
        int index = position - headerCount();
        return index >= 0 ? topics.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds, so the list hands back a TopicRow as convertView only for topic rows and the
        // header's TextView only for the header.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_REMOVE_INVALID : TYPE_TOPIC;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_REMOVE_INVALID) {
            return getRemoveInvalidView(convertView);
        }
        // A recycled TopicRow keeps its buttons; only bind is needed to point them at the new
        // topic.
        TopicRow row = convertView instanceof TopicRow ? (TopicRow) convertView : new TopicRow(context);
        row.bind((Topic) getItem(position));
        return row;
    }

    private View getRemoveInvalidView(View convertView) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : createButton(R.string.remove_all_invalid_topic);
        // The listener is set on every getView, replacing the one a recycled view had.
        view.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                DialogUtils.showDialog(context, R.string.remove_all_invalid_dialog_topic_title,
                        R.string.remove_all_invalid_dialog_topic_message, R.string.cancel, null, R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.showLoadingProgress();
                                // Passes a copy, since any later setData clears invalidTopics in
                                // place and would empty the list handed over.
                                MyPubTopicActivity.deleteAllTopics(activity, new ArrayList<Topic>(invalidTopics));
                            }
                        });
            }
        });
        return view;
    }

    private TextView createButton(int textRes) {
        TextView button = new TextView(context);
        // 10 dp of padding on every side, converted to pixels for this device.
        int padding = DeviceInfoUtils.dip2px(context, 10);
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(Gravity.CENTER);
        button.setText(textRes);
        return button;
    }

    /** A topic row with its edit and delete buttons below. */
    private class TopicRow extends LinearLayout {

        private final TopicListItemView itemView;
        private final TextView editButton;
        private final TextView deleteButton;

        TopicRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
            itemView = new TopicListItemView(context, true, false);
            addView(itemView);
            LinearLayout actions = new LinearLayout(context);
            actions.setGravity(Gravity.RIGHT);
            actions.setBackgroundColor(Color.WHITE);
            editButton = createButton(R.string.editor);
            deleteButton = createButton(R.string.delete);
            actions.addView(editButton);
            actions.addView(deleteButton);
            addView(actions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void bind(final Topic topic) {
            itemView.setData(topic);
            // Listeners are replaced on each bind and capture the topic given here, so a recycled
            // row acts on its current topic, not the one it showed before.
            editButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    PublicTopicActivity.startActivity(context, topic.getId());
                }
            });
            deleteButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    MyPubTopicActivity.showDeleteDialog(activity, topic.getId());
                }
            });
        }
    }
}
