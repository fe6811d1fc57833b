/*
 * Feeds a picture grid in which the first numColumns cells are zero-height spacers and every later
 * cell shows one PicFileInfo with its selection state. Positions are shifted by numColumns
 * throughout: getCount adds it, while getItem and getItemId subtract it. getItemViewType gives
 * spacers their own type, so spacer and picture views are never recycled into each other.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.model.PicFileInfo;
import com.bravero.ymctoc.ui.widget.CheckableLinearLayout;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class AlbumItemAdapter extends ArrayAdapter<PicFileInfo> {

	private List<PicFileInfo> items = new ArrayList<PicFileInfo>();
	private LayoutInflater inflater;
	private Context context;
	private int itemWidth = 0;
	private int itemHeight = 0;
	/**
	 * This is the number of spacer cells placed before the pictures; getView still sizes picture
	 * cells as a quarter of the grid width whatever this value is.
	 */
	public int numColumns = 4;
	public static class AlbumItemViewHolder {

		public CheckableLinearLayout checkBox;
		public WebImageView picImage;
	}
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	public AlbumItemAdapter(Context context, int textViewResourceId,
			List<PicFileInfo> listFiles) {
		super(context, textViewResourceId, listFiles);
		this.inflater = LayoutInflater.from(context);
		this.items = listFiles;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null or empty list yields no cells at all, not even spacers; with 4 columns, 10
		// pictures give 14 cells.
		return items != null && items.size()>0 
			? (items.size()+ numColumns) : 0;
	}

	@Override
	public PicFileInfo getItem(int i) {
		// With numColumns at 4, position 4 maps to picture 0, and spacer positions return null.
		return i < numColumns 
				? null : items.get(i - numColumns);
	}

	@Override
	public long getItemId(int i) {
		return i < numColumns 
				? 0 : i - numColumns;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position < numColumns ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PicFileInfo albumItem = null;
		if(position < numColumns) {
			if(convertView == null) {
				convertView = new View(context);
			}
	        // Zero height keeps the spacer cells invisible while they still occupy the grid's
	        // first row.
	        convertView.setLayoutParams(new AbsListView.LayoutParams(
	                AbsListView.LayoutParams.MATCH_PARENT, 0));

		} else {
			if (convertView == null) {
				// Cells are square at a quarter of the parent's width; a 720 px parent gives 180 x
				// 180. Sizing happens only when a view is first inflated, and only if the parent
				// already has a width.
				int width = parent.getWidth();
				itemWidth = width / 4;
				itemHeight = itemWidth;
				convertView = inflater.inflate(R.layout.album_pic_item, null);
				final AlbumItemViewHolder albumHolder = new AlbumItemViewHolder();
				albumHolder.checkBox = (CheckableLinearLayout) convertView.
						findViewById(R.id.pic_item_chackbox_id);
				albumHolder.picImage = (WebImageView) convertView.
						findViewById(R.id.pic_item_id);
				
	            if (width > 0) {
	                convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
	            }
				convertView.setTag(R.id.tag_view, albumHolder);
			}
			albumItem = getItem(position);
			
			if (albumItem != null) {
				convertView.setTag(R.id.tag_info, albumItem);
				final AlbumItemViewHolder holder = (AlbumItemViewHolder)convertView.getTag(R.id.tag_view);
				// Prefers the compressed copy when its path is not empty, and otherwise uses the
				// original file path.
				if (!TextUtils.isEmpty(albumItem.compressPath)) {
					holder.picImage.setImageUrl(albumItem.compressPath, true);
					
				} else {
					holder.picImage.setImageUrl(albumItem.filePath, true);
				}
				holder.checkBox.setChecked(albumItem.iSelected);
			}
			
		}

		return convertView;
	}
}
