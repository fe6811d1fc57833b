/*
 * Fills a grid of square cells for choosing products. Position 0 is always a fixed cell with a
 * background image and no price. Each later position shows one SelPermuteProductItem's image and
 * price, plus a selection mark when isSelected is set. Every cell stores its holder under
 * tag_view, and product cells also store their item under tag_info.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.model.SelPermuteProductItem;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.List;

public class SelPermuteAdapter extends BaseAdapter {
	
	private Context context;
	private List<SelPermuteProductItem> items;


	public SelPermuteAdapter(Context context) {
		this.context = context;
	}


	@Override
	public int getCount() {
		// The fixed cell is always counted. Four items give 5 cells, and a null or empty list
		// gives 1.
		return items != null && items.size() > 0 ? items.size() + 1 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0, or any position when there are no items, yields null; otherwise the item at
		// position − 1.
		return items != null && items.size() > 0 && position != 0 ? items.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		// All cells report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast comes before the integer division. A 1080 px screen with space_d of 30 px gives
		// (1080 − 120) / 3 = 320 px per side.
		int width = (int) (DeviceInfoUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.space_d) * 4) / 3;
		int height = width;

		AbsListView.LayoutParams layoutParams  = new AbsListView.LayoutParams(width, height);
		SelPermuteItemHolder holder;
		if (position == 0) {
			// Position 0 ignores convertView and always inflates, so the fixed cell never carries
			// a product cell's mark or price.
			convertView = LayoutInflater.from(context).inflate(R.layout.sel_permute_item, null);
			holder = new SelPermuteItemHolder();
			holder.imageView = (WebImageView) convertView.findViewById(R.id.sel_permute_pic_imageview);
			holder.imageView.setBackgroundResource(R.drawable.permute_to_public);
			holder.price = (TextView) convertView.findViewById(R.id.sel_permute_product_price);
			holder.price.setVisibility(View.GONE);
		} else {
			SelPermuteProductItem productItem = items.get(position - 1);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.sel_permute_item, null);
			}
			// A fresh holder is built on each call rather than read back from the tag.
			holder = new SelPermuteItemHolder();
			holder.imageView = (WebImageView) convertView.findViewById(R.id.sel_permute_pic_imageview);
			// Clears the background that position 0 sets, in case this view was inflated for that
			// cell.
			holder.imageView.setBackgroundResource(0);
			holder.price = (TextView) convertView.findViewById(R.id.sel_permute_product_price);
			holder.selFlag = (ImageView) convertView.findViewById(R.id.sel_permute_flag);
			if (productItem.isSelected) {
				holder.selFlag.setVisibility(View.VISIBLE);
			} else {
				holder.selFlag.setVisibility(View.GONE);
			}
			holder.imageView.setImageUrl(productItem.product.mainImage.getImageUrl());
			holder.price.setText(PriceUtils.formatPrice(productItem.product.getPrice()));
			holder.price.setVisibility(View.VISIBLE);
			// Lets code holding the cell view reach its product item; the fixed cell has no such
			// tag.
			convertView.setTag(R.id.tag_info, productItem);
		}

		convertView.setTag(R.id.tag_view, holder);
		convertView.setLayoutParams(layoutParams);
		return convertView;
	}

	public static class SelPermuteItemHolder {
		public ImageView selFlag;
		public WebImageView imageView;
		public TextView price;
	}

	/**
	 * Does not notify; the grid picks up the new list when it is next refreshed.
	 */
	public void setData(List<SelPermuteProductItem> items) {
		this.items = items;
	}
}
