/*
 * Lists picture albums as rows showing a thumbnail and a title built from the album's file name
 * and size. Each inflated row keeps its GalleryItemViewHolder under the tag_view key, and every
 * bind stores the bound PicFileInfo under tag_info, so the item can be read back from the view.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.model.PicFileInfo;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

	private List<PicFileInfo> items = new ArrayList<PicFileInfo>();
	private LayoutInflater inflater;
	private Context context;
	public static class GalleryItemViewHolder {
		public TextView galleryTitle;
		public WebImageView galleryItemView;
	}

	public AlbumAdapter(Context context, List<PicFileInfo> listFiles) {	
		this.inflater = LayoutInflater.from(context);
		this.items = listFiles;
		this.context=context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return items != null ? items.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return items != null ? items.size() : 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_item, null);
			final GalleryItemViewHolder  gHolder = new GalleryItemViewHolder();
			gHolder.galleryTitle = (TextView) convertView.
					findViewById(R.id.gallery_item_title);
			gHolder.galleryItemView = (WebImageView) convertView.
					findViewById(R.id.gallery_item_image_id);
			
			convertView.setTag(R.id.tag_view, gHolder);
			
		} 
		// A null entry skips binding, so a recycled row keeps showing its previous album.
		PicFileInfo picFileInfo = items.get(position);
		if (picFileInfo != null) {
			convertView.setTag(R.id.tag_info, picFileInfo);
			// !!!!完成数据的绑定
			final GalleryItemViewHolder  gHolder = (GalleryItemViewHolder)convertView.getTag(R.id.tag_view);
			
			// Loads the image from filePath, with head_default_150 as the placeholder.
			gHolder.galleryItemView.setImageUrl(picFileInfo.filePath, 
					R.drawable.head_default_150, true, true);
			// The title reads as name(size); for example, a file name of Camera and a size of 12
			// give "Camera(12)".
			gHolder.galleryTitle.setText(picFileInfo.fileName+"("+picFileInfo.fileSize+")");
		}

		return convertView;
	}
}
