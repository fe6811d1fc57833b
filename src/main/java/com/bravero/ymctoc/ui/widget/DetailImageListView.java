/*
 * Shows a list of detail images, one row per BaseImage, with a header and footer that the caller
 * adds. It also offers itself to ScrollableHelper as the scrollable part of an enclosing layout.
 * setData stores the list, builds the helper and attaches the inner adapter. The adapter reads the
 * shared images field on every call, so the rows follow that list as it stands.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.scrollablelayout.ScrollableHelper;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

public class DetailImageListView extends ListView implements ScrollableHelper.ScrollableContainer{

    private ArrayList<BaseImage> images;
    private ScrollableHelper scrollableHelper;
    private View refreshView;

    BaseAdapter adapter = new BaseAdapter() {
        public BaseImage getImage(int position) {
            // get throws on a position out of range; the list view only asks for positions below
            // getCount.
            return images==null ? null : images.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows before setData.
            return images==null ? 0 : images.size();
        }

        @Override
        public Object getItem(int position) {
            return getImage(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a holder is made once per inflated row and kept in its tag, then
            // reused so findViewById is not repeated.
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.detail_image_item, null);
                holder.imageView = (WebImageView) convertView.findViewById(R.id.iv_detail);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            BaseImage image = getImage(position);
            holder.imageView.setImageUrl(image.getImageUrl());
            // Passes the screen width to ImageUtils together with the image, so the view is sized
            // for that width.
            ImageUtils.resizeImage(holder.imageView, image, DeviceInfoUtils.getScreenWidth(getContext()));
            return convertView;
        }
    };

    public DetailImageListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public DetailImageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds the given footer and an inflated refresh layout as header; call it before setData,
     * because older platform levels reject header views added after setAdapter.
     */
    public void addFindMoreView(View findMoreView){
        addFooterView(findMoreView);
        refreshView = LinearLayout.inflate(getContext(), R.layout.detail_refresh, null);
        addHeaderView(refreshView);
    }

    @Override
    public View getScrollableView() {
        return this;
    }
    /**
     * Depends on scrollableHelper, which exists only after setData has run.
     */
    public boolean isTop() {
        return scrollableHelper.isTop();
    }

    public void setData(ArrayList<BaseImage> images){
        this.images = images;
        // A new helper is made on every call and pointed back at this list.
        scrollableHelper = new ScrollableHelper();
        this.setAdapter(adapter);
        scrollableHelper.setCurrentScrollableContainer(this);
    }

    public static class ViewHolder{
        public WebImageView imageView;
    }

}
