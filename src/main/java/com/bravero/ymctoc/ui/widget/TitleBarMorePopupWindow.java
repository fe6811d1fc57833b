/*
 * A PopupWindow that lists a fixed set of string rows in a ListView and turns a tap into
 * navigation plus a callback. The rows are filled once in the constructor from the ShowMoreType,
 * so the index a listener hears keeps the same meaning for the popup's whole life, and a different
 * type needs a new popup. The adapter reads the shared items list and asks for the unread total
 * each time it renders a row, which is why showAtLocation refreshes it before every show. A tap
 * dismisses the window, may start MainActivity, and then passes the row index on.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" menu that drops down from the right of a title bar. Every type starts with the rows
 * home (0) and my page (1); product pages add report (2); other users' profiles add block or
 * unblock (2) and report (3). The listener hears the index of the tapped row.
 */
public class TitleBarMorePopupWindow extends PopupWindow {

    public enum ShowMoreType {
        common, privateTalk, productDetail, userProfileBlock, userProfileUnBlock
    }

    public interface OnClickMoreItemListener {
        void onClick(int index);
    }

    public static class Builder {
        private final Activity activity;
        private ShowMoreType showMoreType = ShowMoreType.common;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setShowMoreType(ShowMoreType showMoreType) {
            // A null type is ignored, leaving the default common.
            if (showMoreType != null) {
                this.showMoreType = showMoreType;
            }
            return this;
        }

        public TitleBarMorePopupWindow build() {
            return new TitleBarMorePopupWindow(activity, showMoreType);
        }
    }

    private final Activity activity;
    private final ShowMoreType showMoreType;
    private final List<String> items = new ArrayList<String>();
    private final MoreAdapter adapter = new MoreAdapter();
    private OnClickMoreItemListener onClickMoreItemListener;

    /**
     * Private, so instances come only from Builder.build().
     */
    private TitleBarMorePopupWindow(Activity activity, ShowMoreType showMoreType) {
        super(activity);
        this.activity = activity;
        this.showMoreType = showMoreType;
        items.add("首页");
        items.add("我的猎趣");
        // common and privateTalk fall through to default and keep only the two base rows.
        switch (showMoreType) {
            case productDetail:
                items.add("举报");
                break;
            case userProfileBlock:
                items.add("屏蔽");
                items.add("举报");
                break;
            case userProfileUnBlock:
                items.add("取消屏蔽");
                items.add("举报");
                break;
            default:
                break;
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.titlebar_more_pop, null);
        ListView listView = (ListView) content.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemTapped(position);
            }
        });
        setContentView(content);
        // A fixed width of 140 dp converted to pixels; the height follows the rows.
        setWidth(DeviceInfoUtils.dip2px(activity, 140));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with the transparent background drawable set
        // below, let a touch outside the window close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public ShowMoreType getShowMoreType() {
        return showMoreType;
    }

    public void setOnClickMoreItemListener(OnClickMoreItemListener listener) {
        this.onClickMoreItemListener = listener;
    }

    /** Reloads the rows, with the current unread count beside my page. */
    public void refreshData() {
        adapter.notifyDataSetChanged();
    }

    /** Shows the menu below the anchor (the title bar), at the right edge of the screen. */
    public void showAtLocation(View anchor) {
        refreshData();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // TOP|RIGHT with x 0 pins the popup to the right screen edge; y is the anchor's bottom on
        // screen, so an anchor at y 50 with height 48 puts the popup at 98.
        showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, location[1] + anchor.getHeight());
    }

    private void onItemTapped(int index) {
        // Dismissed first, so the popup is gone before any new activity starts.
        dismiss();
        // The chat screens (privateTalk) open home and my page themselves, with their own events.
        if (showMoreType != ShowMoreType.privateTalk) {
            // Indexes 0 and 1 are the home and my page rows for every type, since those two are
            // always added first.
            if (index == 0) {
                MainActivity.startActivity(activity, 1);
            } else if (index == 1) {
                LogonActivity.from = 3;
                MainActivity.startActivity(activity, 4);
            }
        }
        // The listener hears every row of every type, after any navigation, so it alone handles
        // the rows from index 2 on.
        if (onClickMoreItemListener != null) {
            onClickMoreItemListener.onClick(index);
        }
    }

    private int unreadCount() {
        // Null-safe on both the app instance and the count; if either is missing, the count is 0.
        UnReadMsgCount count = YmApp.getInstance() == null ? null : YmApp.getInstance().getUnReadMsgCount();
        return count == null ? 0 : count.totalCount();
    }

    private class MoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView recycles rows, so only a null convertView is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.titlebar_more_item, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView count = (TextView) convertView.findViewById(R.id.item_tv_unread_count);
            name.setText(items.get(position));
            // Only the my page row at index 1 carries the badge; above 99 it reads 99+, so 150
            // shows 99+ and 7 shows 7.
            int unread = position == 1 ? unreadCount() : 0;
            if (unread > 0) {
                count.setText(unread > 99 ? "99+" : String.valueOf(unread));
                count.setVisibility(View.VISIBLE);
            } else {
                // Set to GONE explicitly because a recycled row may still show an earlier badge.
                count.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
