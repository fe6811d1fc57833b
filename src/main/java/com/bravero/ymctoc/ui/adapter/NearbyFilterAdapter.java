/*
 * Feeds a pinned-section list with rows that are either distance headers or pairs of nearby
 * products, all held in one list in display order. Callers fill it with addData and empty it with
 * clearData. getView builds or reuses a header text view or a two-column product view, chosen by
 * each row's type, and keeps a holder in the view's tag. Section rows are reported as pinned, so
 * the list keeps the current header on screen. Helpers read the last row's distance, total the
 * products across item rows and drop the last row.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PinnedSectionListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
import com.bravero.ymctoc.net.model.NearbyProduct;
import com.bravero.ymctoc.ui.model.ProductTwoColumn;
import com.bravero.ymctoc.ui.widget.TwoColumnProductView;

import java.util.ArrayList;

public class NearbyFilterAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
	
	private Context context;
	/**
	 * List positions index straight into this, with section headers and product pairs interleaved.
	 */
	private ArrayList<FilterItem> items = new ArrayList<FilterItem>();
	private String cityName = "北京";
	private NearbyLocationModel location;
	
	public NearbyFilterAdapter(Context context, NearbyLocationModel aLocatin, String aCityName){
		this.context = context;
		location = aLocatin;
		cityName = aCityName;
	}
	
	public void addData(ArrayList<FilterItem> items){
		// Appends to the end without calling notifyDataSetChanged, so the caller must trigger the
		// refresh.
		this.items.addAll(items);
	}
	
	public void clearData(){
		items.clear();
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FilterItem getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FilterItem item = items.get(position);
		
		View view;
		
		// Reusing convertView by casting its tag works because getItemViewType returns the row
		// type, so the list only hands back a view built for the same type.
		if(item.type == FilterItem.SECTION){
			SectionHolder holder;
			if (convertView == null) {
				holder = new SectionHolder();
				view = LayoutInflater.from(context).inflate(R.layout.nearby_item_section, null, false);
				holder.sectionView = (TextView) view.findViewById(R.id.nearby_section);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (SectionHolder) view.getTag();
			}

			AbsListView.LayoutParams layoutParams = (android.widget.AbsListView.LayoutParams) view.getLayoutParams();
			// Inflating with a null parent leaves the view without layout params, so a new header
			// gets full width and the section height dimension, while a recycled header keeps the
			// params it was given before.
			if (layoutParams == null) {
				layoutParams = new android.widget.AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						context.getResources().getDimensionPixelSize(R.dimen.nearby_section_height));
			}
			view.setLayoutParams(layoutParams);
			holder.sectionView.setText(item.distanceDes);
		}else{
			TwoColumnHolder holder;
			if (convertView == null) {
				holder = new TwoColumnHolder();
				view = new TwoColumnProductView(context);
				holder.productView = (TwoColumnProductView) view;
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (TwoColumnHolder) view.getTag();
			}
			
			ProductTwoColumn product = new ProductTwoColumn();
			
			// Item rows need a non-null left product, and a null right product leaves the second
			// column empty.
			product.products[0] = item.leftProduct.getProduct();
			if(item.rightProduct != null){
				product.products[1] = item.rightProduct.getProduct();
			}else{
				product.products[1] = null;
			}
			
			holder.productView.bindData(product);
		}
		
		return view;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the two type constants, 0 and 1, which are both valid indexes under this count.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return items.get(position).type;
	}
	
	@Override
	public boolean isItemViewTypePinned(int arg0) {
		
		// The argument is a view type, not a position.
		if(arg0 == FilterItem.SECTION){
			return true; 
		}
		
		return false;
	}

	
	class SectionHolder{
    	TextView sectionView;
    }
	
	class TwoColumnHolder{
		TwoColumnProductView productView;
	}
	
	public static class FilterItem {
		
		public static final int SECTION = 1;
		public static final int ITEM = 0;
		
		public final int type;
		
		public float distance;
		public String distanceDes;
		public int productCount;
		public NearbyProduct rightProduct;
		public NearbyProduct leftProduct;
		public float zoom;
		
		public FilterItem(int aType){
			type = aType;
		}
		
		public FilterItem (int aType, float aDistance, String aDescription, int aCount, NearbyProduct aLeft, NearbyProduct aRight, float aZoom){
			type = aType;
			distance = aDistance;
			distanceDes = aDescription;
			productCount = aCount;
			leftProduct = aLeft;
			rightProduct = aRight;
			zoom = aZoom;
		}
		
		/**
		 * Counts the non-null slots: both set gives 2, neither gives 0, and one of them gives 1.
		 */
		public int getProductCount(){
			if(leftProduct != null && rightProduct != null){
				return 2;
			}
			
			if(leftProduct == null && rightProduct == null){
				return 0;
			}
			
			return 1;
		}
		
		public void setLeftProduct(NearbyProduct aProduct){
			leftProduct = aProduct;
		}
		
		public void setRightProduct(NearbyProduct aProduct){
			rightProduct = aProduct;
		}
	}


	public float getLastDistance() {
		
		// Returns the distance of the final row, or 0 when there are no rows.
		if(items != null && items.size() >0){
			return items.get(items.size()-1).distance;
		}
		
		return 0;
	}


	public int getProductCount() {
		
		int count = 0;
		for(int i = 0; i< items.size(); i++){
			// Only item rows count, so rows of a section, a full pair and a single product give 2
			// + 1 = 3.
			if(items.get(i).type == FilterItem.ITEM){
				count += items.get(i).getProductCount();
			}
		}
		
		return count;
	}

	public void removeLastItem() {
		// Does nothing when empty, and removes only the final row otherwise.
		if(items != null && items.size() >0){
			items.remove(getCount()-1);
		}
	}

}
