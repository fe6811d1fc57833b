/*
 * Static helpers keep a cart's selection state consistent across groups and their items, count and
 * price the selected items, and update checkbox images and counters. Each group flag mirrors
 * whether every item in that group is selected. The toggle methods first change items, then
 * recompute the group flag, and then report whether every group is selected. Callers pass the
 * mutable list of groups, and these methods change it in place.
 */
package com.bravero.ymctoc.utility.shoppingcart;

import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ShoppingCartGroup;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.utility.DecimalUtil;
import com.bravero.ymsdk.net.utils.PriceUtils;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartBiz {
	/**
	 * 增加或减少商品数量，增加时不超过库存，减少时不低于1
	 */
	public static void addOrReduceGoodsNum(boolean isAdd, ShoppingCartItem item) {
		int newCount = 1;
		int currentCount = item.getCount();
		// Adding caps at stock: count 3 with stock 3 stays 3, and a count above stock is pulled
		// down to the stock value. Reducing stops at 1, and any count of 1 or less becomes 1.
		if (isAdd) {
			newCount = currentCount < item.getProduct().getStockCount() ? currentCount + 1
					: item.getProduct().getStockCount();
		} else if (currentCount > 1) {
			newCount = currentCount - 1;
		}
		item.setCount(newCount);
	}

	public static void addOrReduceGoodsNum(boolean isAdd, ShoppingCartItem item, TextView tv) {
		addOrReduceGoodsNum(isAdd, item);
		tv.setText("" + item.getCount());
	}

	public static boolean checkItem(boolean isCheck,ImageView iv){
		if(isCheck){
			iv.setImageResource(R.drawable.checkbox_checked_34);
		}else{
			iv.setImageResource(R.drawable.checkbox_unchecked_34);
		}
		return isCheck;
	}

	public static String[] getShoppingCount(List<ShoppingCartGroup> list) {
		// The result holds the number of selected lines, their total price, and the number of all
		// lines, each as a decimal string.
		String[] result = new String[3];

		// 选中商品数量
		String count = "0";
		// 选中商品总价
		String price = "0.00";
		String dishCount = "0";

		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).getShoppingCartItems().size(); j++) {
				if (list.get(i).getShoppingCartItems().get(j).isSelected()) {
					Product product = list.get(i).getShoppingCartItems().get(j).getProduct();
					double finalprice = 0;
					// When SKU info is present, the first SKU's price is used instead of the
					// product price.
					if(product.getSkuInfo()!=null&&!product.getSkuInfo().isEmpty()){
						finalprice = product.getSkuInfo().get(0).getPrice();
					} else {
						finalprice = product.getPrice();
					}
					String p = PriceUtils.formatPrice(finalprice);
					String dishnum = list.get(i).getShoppingCartItems().get(j).getCount() + "";
					// The formatted unit price is multiplied by the quantity using string
					// decimals, so 2 units at 12.50 add 25 to the total.
					price = DecimalUtil.add(price,DecimalUtil.multiply(p, dishnum));
					// The count goes up by one per selected line, not per unit, while dishCount
					// goes up for every line.
					count = DecimalUtil.add(count,"1");
				}
				dishCount = DecimalUtil.add(dishCount,"1");
			}
		}

		result[0] = count;
		result[1] = price;
		result[2] = dishCount;

		return result;
	}

	public static boolean selectOne(List<ShoppingCartGroup> data,
			int groupPosition, int childPosition) {
		boolean isAllSelected;
		// Toggles one item, recomputes its group flag from all the group's items, and then returns
		// whether every group is now selected.
		boolean isChecked = !data.get(groupPosition).getShoppingCartItems().get(childPosition)
				.isSelected();
		data.get(groupPosition).getShoppingCartItems().get(childPosition).setSelected(isChecked);
		boolean selectAllChild = isSelectAllChild(data.get(groupPosition).getShoppingCartItems());
		data.get(groupPosition).setIsGroupSelected(selectAllChild);
		isAllSelected = isSelectAllGroup(data);
		return isAllSelected;
	}

	public static boolean isSelectAllGroup(List<ShoppingCartGroup> data) {
		// Null or empty data gives false, so an empty cart never counts as all selected.
		if (data == null || data.isEmpty())
			return false;

		boolean isAllSelected = true;
		for (int i = 0; i < data.size(); i++) {
			if (!data.get(i).isGroupSelected()) {
				isAllSelected = false;
				break;
			}
		}
		return isAllSelected;
	}

	public static boolean isSelectAllChild(List<ShoppingCartItem> children) {
		// An empty item list counts as all selected.
		boolean selectAllChild = true;
		for (int i = 0; i < children.size(); i++) {
			if (!children.get(i).isSelected()) {
				selectAllChild = false;
				break;
			}
		}
		return selectAllChild;
	}

	public static void checkGroupSelected(ShoppingCartGroup group) {
		boolean isSelected = true;
		for (int i = 0; i < group.getShoppingCartItems().size(); i++) {
			if (!group.getShoppingCartItems().get(i).isSelected()) {
				isSelected = false;
				break;
			}
		}
		group.setIsGroupSelected(isSelected);
	}

	public static boolean selectAll(List<ShoppingCartGroup> data, boolean isAllSelected,
			ImageView iv_checkbox) {
		// isAllSelected is the current state. The method inverts it, sets the checkbox image and
		// every group and item flag to the new state, and returns that state.
		boolean isChecked = !isAllSelected;
		checkItem(isChecked, iv_checkbox);

		for (int i = 0; i < data.size(); i++) {
			data.get(i).setIsGroupSelected(isChecked);
			for (int j = 0; j < data.get(i).getShoppingCartItems().size(); j++) {
				data.get(i).getShoppingCartItems().get(j).setSelected(isChecked);
			}
		}
		return isChecked;
	}

	public static boolean selectGroup(List<ShoppingCartGroup> data, int groupPosition) {
		boolean isAllSelected;

		// Toggles the group flag, copies it to every item in the group, and then returns whether
		// all groups are selected.
		boolean isChecked = !data.get(groupPosition).isGroupSelected();
		data.get(groupPosition).setIsGroupSelected(isChecked);
		for (int j = 0; j < data.get(groupPosition).getShoppingCartItems().size(); j++) {
			data.get(groupPosition).getShoppingCartItems().get(j).setSelected(isChecked);
		}
		isAllSelected = isSelectAllGroup(data);
		return isAllSelected;
	}

	public static void setAllEdited(List<ShoppingCartGroup> group, boolean isEdit) {
		for (int i = 0; i < group.size(); i++) {
			for (int j = 0; j < group.get(i).getShoppingCartItems().size(); j++) {
				group.get(i).getShoppingCartItems().get(j).setEditing(isEdit);
			}
		}
	}

	public static ArrayList<ShoppingCartItem> getSelectGoods(List<ShoppingCartGroup> data) {
		ArrayList<ShoppingCartItem> selectDatas = new ArrayList<ShoppingCartItem>();

		for (int i = 0; i < data.size(); i++) {
			List<ShoppingCartItem> children = data.get(i).getShoppingCartItems();
			for (int j = 0; j < children.size(); j++) {
				ShoppingCartItem child = children.get(j);
				if (child.isSelected()) {
					selectDatas.add(child);
					// Copies the group's seller onto each selected product, so the returned items
					// still carry it once they are outside their groups.
					if(data.get(i).seller!=null){
						child.getProduct().setSeller(data.get(i).seller);
					}
					
				}
			}
		}
		return selectDatas;
	}

	public static void removeSelected(List<ShoppingCartGroup> data,
			ShoppingCartItem selectDatas) {
		if(selectDatas!=null){
			ArrayList<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
			list.add(selectDatas);
			removeSelected(data,list);
		}
	}

	public static void removeSelected(List<ShoppingCartGroup> data,
			List<ShoppingCartItem> selectDatas) {
		ArrayList<ShoppingCartGroup> removeGroupList = new ArrayList<ShoppingCartGroup>();
		for (int i = 0; i < data.size(); i++) {
			ShoppingCartGroup groupInfo = data.get(i);
			List<ShoppingCartItem> childs = groupInfo.getShoppingCartItems();
			// removeAll matches items by their equals. Groups left empty are collected and removed
			// after the loop so the indexed loop is not disturbed, and the remaining groups get
			// their flag recomputed.
			childs.removeAll(selectDatas);

			if (childs.isEmpty()) {
				removeGroupList.add(groupInfo);
			} else {
				checkGroupSelected(groupInfo);
			}
		}

		data.removeAll(removeGroupList);

	}
	
	public static boolean hasSelectedGoods(List<ShoppingCartGroup> data){
		String[] shoppingCount = ShoppingCartBiz.getShoppingCount(data);
		// Index 0 is the selected line count, so this is true as soon as any item is selected.
		String dishCount = shoppingCount[0];
		return !"0".equals(dishCount);
	}

	public static boolean isContain(List<ShoppingCartGroup> data,ShoppingCartItem child){
		boolean result = false;
		for (int i = 0; i < data.size(); i++) {
			// Stops at the first group that contains the item.
			result = data.get(i).getShoppingCartItems().contains(child);
			if(result){
				break;
			}
		}
		return result;
	}
	
}
