/*
 * Shows a shopping cart as one row per seller group, with that group's on-sale items drawn inside
 * the row, and supplies the selection and totals its SelectBuyActivity displays. setData splits
 * the incoming groups into all groups, the groups with at least one on-sale item (the only ones
 * listed) and the items not on sale. Selection lives in the isSelected flags on the model objects,
 * so the adapter's queries and the rows' check boxes read and write the same state, and each box
 * tap calls the activity's refreshView to redraw totals. editMode decides whether items not on
 * sale take part in select-all.
 */
package com.bravero.ymctoc.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct.ProductState;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ShoppingCartGroup;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.activity.SelectBuyActivity;
import com.bravero.ymctoc.ui.activity.UserProfileActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车adapter
 *
 */
public class ShoppingCartAdapter extends BaseAdapter {
	
	/**
	 * Every group from the last setData; selectAll and isAllSelected walk these, not only the
	 * visible ones.
	 */
	private ArrayList<ShoppingCartGroup> groups = new ArrayList<ShoppingCartGroup>(); //购物车商品组
	/**
	 * Subset of groups with at least one item on sale; getCount, getView and both totals use only
	 * these.
	 */
	private ArrayList<ShoppingCartGroup> visibleGroups = new ArrayList<ShoppingCartGroup>(); //购物车可见的商品组
	private ArrayList<ShoppingCartItem> unavailableItems = new ArrayList<ShoppingCartItem>(); //下架商品
	
	public FilterOptions options;
	SelectBuyActivity activity;
	public String key = "";
	public String labelWord = "";
	public String index = "";
	public String time = "";
	
	/**
	 * When true, selection covers items not on sale too; when false, only items on sale.
	 */
	boolean editMode = true;
	
	public ShoppingCartAdapter(SelectBuyActivity activity) {
		super();
		this.activity = activity;
	}
	
	private void openProductDetail(final Product product) {
		ProductDetailActivity.startActivity(activity, product.getId(), product.tracing, product.tracking);
	}
	
	private void openUserProfile(String username) {
		UserProfileActivity.startActivity(activity, username);
	}

	private boolean isItemOnSell(ShoppingCartItem item){
		return (item.product.productState == ProductState.ON_SELL);
	}
	
	/**
	 * Sums price times count of selected on-sale items in visible groups; for example, selected
	 * items at 10.5 x2 and 3.0 x1 give 24.0.
	 */
	public double getAllSam() {
		double ret = 0;
		for (ShoppingCartGroup group : visibleGroups) {
			for (ShoppingCartItem item : group.shoppingCartItems) {
				if(isItemOnSell(item)&&item.isSelected){
					ret+=item.product.getPrice()*item.count;
				}
			}
		}
		
		return ret;
	}
	
	@Override
	public int getCount() {
		return visibleGroups.size();
	}

	public ArrayList<ShoppingCartGroup> getData() {
		return groups;
	}

	@Override
	public Object getItem(int position) {
		// Returns no item; getView reads each group straight from visibleGroups by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	public int getSelectNum(){
		int ret=0;
		for (ShoppingCartGroup group : visibleGroups) {
			for (ShoppingCartItem item : group.shoppingCartItems) {
				if(isItemOnSell(item)&&item.isSelected){
					// Counts units, not rows: one selected on-sale item with count 3 adds 3.
					ret+=item.count;
				}
			}
		}
		return ret;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		int type = getItemViewType(position);
		
		// A new row gets its holder stored as the tag; a recycled row keeps the holder it was
		// built with, so the child views are looked up only once.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = LayoutInflater.from(activity).inflate(R.layout.shopping_cart_group_item, null);
				ShoppingCartGroupHolder holder = new ShoppingCartGroupHolder(this);
				holder.initViews(convertView);
				convertView.setTag(holder);
				break;
			default:
				break;
			}
		}
		if (type == 0) {
			final ShoppingCartGroup group = visibleGroups.get(position);
			ShoppingCartGroupHolder holder = (ShoppingCartGroupHolder) convertView.getTag();
			holder.bindData(group);
		}
		return convertView;
	}

	
	public void selectAll (boolean allSelected) {
		// Sets the group flag on every group, including hidden ones; in edit mode every item
		// follows, otherwise items not on sale keep their flag.
		for (ShoppingCartGroup group : groups ) {
			group.isSelected = allSelected;
			for (ShoppingCartItem item : group.shoppingCartItems) {
				if(editMode){
					item.isSelected=allSelected;
				}else{
					if (isItemOnSell(item)) {
						item.isSelected = allSelected;
					}
				}
				
			}
		}
		
	}
	
	public void setData(List<ShoppingCartGroup> data) {
		// Rebuilds all three lists from scratch; a null list leaves the cart empty. It does not
		// call notifyDataSetChanged.
		groups.clear();
		unavailableItems.clear();
		visibleGroups.clear();
		
		if (data != null) 
			groups.addAll(data);
		
		for (ShoppingCartGroup group : groups) {
			int onSellCount = 0; //上架商品数量
			for (ShoppingCartItem item : group.shoppingCartItems) {
				if (isItemOnSell(item)) {
					onSellCount++;
				} else {
					unavailableItems.add(item);
				}
			}
			// A group whose items are all off sale is not listed, though its items are still kept
			// in unavailableItems.
			if (onSellCount > 0) visibleGroups.add(group);
		}	
	}
	
	public boolean isAllSelected () {
		// 计数跨所有商品组累计
		int onSellCount = 0; //上架商品数量
		int offSellCount = 0; //下架商品数量
		// Returns false at the first item that breaks the rule for the current mode; an empty cart
		// gives true.
		for (ShoppingCartGroup group : groups ) {
			for (ShoppingCartItem item : group.shoppingCartItems) {
				if (isItemOnSell(item)) {
					onSellCount++;
				} else {
					offSellCount++;
				}
				if(editMode){
					if(!item.isSelected){
						return false;
					}
				}else{
					//如果有上架的
					if (isItemOnSell(item)&&!item.isSelected) {
						return false;
					}
				}
				
			}
			
		}
		
		// Outside edit mode, a cart holding only off-sale items is not counted as all selected,
		// although the loop alone would let it through.
		if (!editMode && onSellCount == 0 && offSellCount > 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Only on-sale items count, so a group with none of them reads as selected.
	 */
	public boolean isShoppingCartGroupSelected (ShoppingCartGroup group) {
		for (ShoppingCartItem item : group.shoppingCartItems) {
			if(isItemOnSell(item)){
				if(!item.isSelected){
					return false;
				}
			}
			
		}
		return true;
	}
	
	public void setEditMode(boolean edit){
		editMode=edit;
	}

	/**
	 * One seller's group: the seller (a tap opens the profile), a box that selects all the group's
	 * items on sale, and a row per item on sale (box, picture, title, price, count; a tap opens the
	 * product). Every change of selection redraws the page's totals.
	 */
	static class ShoppingCartGroupHolder {
		private final ShoppingCartAdapter adapter;
		private WebImageView sellerAvatar;
		private TextView sellerName;
		private CheckBox groupBox;
		private LinearLayout itemsLayout;

		ShoppingCartGroupHolder(ShoppingCartAdapter adapter) {
			this.adapter = adapter;
		}

		void initViews(View view) {
			sellerAvatar = (WebImageView) view.findViewById(R.id.seller_avater);
			sellerName = (TextView) view.findViewById(R.id.seller_name);
			groupBox = (CheckBox) view.findViewById(R.id.checkbox);
			itemsLayout = (LinearLayout) view.findViewById(R.id.ll_container);
		}

		void bindData(final ShoppingCartGroup group) {
			if (group.seller != null) {
				sellerName.setText(group.seller.getNickname());
				sellerAvatar.setImageUrl(group.seller.avatar != null ? group.seller.avatar.getImageUrl() : null);
				View.OnClickListener profileClick = new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						adapter.openUserProfile(group.seller.id);
					}
				};
				sellerName.setOnClickListener(profileClick);
				sellerAvatar.setOnClickListener(profileClick);
			}
			// The box state is derived from the items rather than from group.isSelected.
			groupBox.setChecked(adapter.isShoppingCartGroupSelected(group));
			groupBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = groupBox.isChecked();
					// Items not on sale keep their flag, matching isShoppingCartGroupSelected,
					// which ignores them.
					group.isSelected = checked;
					for (ShoppingCartItem item : group.shoppingCartItems) {
						if (adapter.isItemOnSell(item)) {
							item.isSelected = checked;
						}
					}
					adapter.activity.refreshView();
				}
			});
			// Item rows are rebuilt on every bind, since a recycled row may still hold another
			// group's items.
			itemsLayout.removeAllViews();
			for (final ShoppingCartItem item : group.shoppingCartItems) {
				if (!adapter.isItemOnSell(item)) {
					continue;
				}
				View itemView = LayoutInflater.from(adapter.activity).inflate(R.layout.item_shoppingcart_item, itemsLayout, false);
				final CheckBox itemBox = (CheckBox) itemView.findViewById(R.id.checkbox);
				WebImageView image = (WebImageView) itemView.findViewById(R.id.seller_product_image);
				TextView title = (TextView) itemView.findViewById(R.id.seller_product_desc);
				TextView price = (TextView) itemView.findViewById(R.id.seller_product_price);
				TextView count = (TextView) itemView.findViewById(R.id.goods_number);
				itemBox.setChecked(item.isSelected);
				itemBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						item.isSelected = itemBox.isChecked();
						// Keeps the group flag in step with its items after each single toggle.
						group.isSelected = adapter.isShoppingCartGroupSelected(group);
						adapter.activity.refreshView();
					}
				});
				image.setImageUrl(item.product.getMainImage() != null ? item.product.getMainImage().getImageUrl() : null);
				title.setText(item.product.getTitle());
				price.setText(PriceUtils.formatPriceAppendRMB(item.product.getPrice()));
				// Shows the count in the form x2.
				count.setText("x" + item.count);
				itemView.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						adapter.openProductDetail(item.product);
					}
				});
				itemsLayout.addView(itemView);
			}
		}
	}
}
