/*
 * Builds the home page feed as a flat list of rows, where each row is either a pair of products or
 * one ad. setData appends a page: it tops up a half-filled last product row, pairs the remaining
 * products into rows with convertProductsToHomeData, and splices ads in by their order through
 * insertAdPositions. getView renders product rows with TwoColumnProductView and ad rows from the
 * home_ad layout. It uses the item type ordinal as the view type, so recycled views match their
 * row.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.ui.model.ProductTwoColumn;
import com.bravero.ymctoc.ui.widget.AdPositionImageView;
import com.bravero.ymctoc.ui.widget.TwoColumnProductView;
import com.bravero.ymctoc.utility.ComparatorUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页ListView Adapter
 */
public class HomeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Rows in display order; each HomeDataItem's data is a ProductTwoColumn for TYPE_PRODUCT and
	 * an AdPosition for TYPE_AD_POSITION.
	 */
	private List<HomeDataItem> items = new ArrayList<HomeAdapter.HomeDataItem>();

	/**
	 * item类型
	 */
	public static enum HomeItemType {
		TYPE_PRODUCT,
		TYPE_AD_POSITION
	}
	
	public class HomeDataItem {
		HomeItemType type;
		Object data;

		public HomeDataItem(HomeItemType type, Object data) {
			this.type = type;
			this.data = data;
		}
	}

	public HomeAdapter(Context context) {
		this.context = context;
	}

	public void clearData(){
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends one page. If the last row still has an empty right slot, the first new product fills
	 * it and is removed from the caller's list. Skips this when the last row is not a product row.
	 * Does not notify.
	 */
	public void setData(List<AdPosition> adPositions, List<Product> products, int aboveProductCount){
        // Example: if the last row holds one product and a page of 5 arrives, the first product
        // fills the right slot and the remaining 4 make two new rows.
        if(items!=null&&items.size()!=0&&products!=null&&products.size()!=0
                &&items.get(items.size() - 1).type==HomeItemType.TYPE_PRODUCT){
            ProductTwoColumn twoColumn = (ProductTwoColumn) items.get(items.size() - 1).data;
            if(twoColumn.products[1] == null){
                twoColumn.products[1] = products.get(0);
                // The removal changes the caller's list, and insertAdPositions then checks ad
                // positions against this shorter list.
                products.remove(0);
            }
        }
		List<HomeDataItem> dataItems = insertAdPositions(adPositions, products, aboveProductCount);
		items.addAll(dataItems);
	}

	/**
	 * 将商品数据按两个一排转换为首页数据
	 * @param products
	 */
	public List<HomeDataItem> convertProductsToHomeData(List<? extends BaseProduct> products){
		List<HomeDataItem> homeDataItems = new ArrayList<HomeDataItem>();
		if (products != null && !products.isEmpty()) {
			int count = 0;
			ProductTwoColumn twoColumn = null;
			for (BaseProduct product : products) {
				// count alternates 0, 1, 0, 1, so a new row starts at every even product; 5
				// products give rows [p0,p1], [p2,p3] and [p4,empty].
				if (count == 0) {
					twoColumn = new ProductTwoColumn();
					homeDataItems.add(new HomeDataItem(HomeItemType.TYPE_PRODUCT, twoColumn));
				}
				twoColumn.products[count] = product;
				count++;
				count %= 2;
			}
		}
		return homeDataItems;
	}

	/**
	 * 将广告位插入到商品流中
	 * @param adPositions 广告位
	 * @param products 商品数据
	 * @return 商品数据中间插广告位
	 * @param aboveProductCount
	 */
	public List<HomeDataItem> insertAdPositions(List<AdPosition> adPositions, List<Product> products, int aboveProductCount) {
		// 商品数据
		List<HomeDataItem> dataItems = convertProductsToHomeData(products);
		if (adPositions == null || adPositions.isEmpty()) {
			return dataItems;
		}

		// Ads are inserted one by one into the same list, so each later index counts rows already
		// shifted by earlier ads; sorting first fixes the order of those inserts.
		ComparatorUtils.sortAdPositions(adPositions);

		for (AdPosition adPosition : adPositions) {
			// With no products above, an ad's order maps to a row index rounded up: order 3 gives
			// 3/2+1 = 2, and order 4 gives 4/2 = 2.
			if(aboveProductCount==0){//广告位以上没有商品
				int insertPosition = 0;
				if (adPosition.getOrder()%2==0) {//广告位在偶次位置
					insertPosition = adPosition.getOrder()/2;
				}else{//广告位在奇次位置
					insertPosition = adPosition.getOrder()/2 + 1;
				}
                // An index that is negative, not below the product count, or past the end of the
                // row list is skipped, so that ad is dropped without notice.
                if(insertPosition>=0 && insertPosition<products.size() && insertPosition<=dataItems.size()){
                    dataItems.add(insertPosition, new HomeDataItem(HomeItemType.TYPE_AD_POSITION, adPosition));
                }
			}else{//广告位以上有商品
				// With products above, the order is first reduced by that count and then halved
				// with integer division: order 9 with 5 above gives (9-5)/2 = 2.
				int insertPosition = (adPosition.getOrder()-aboveProductCount)/2;
                if(insertPosition>=0 && insertPosition < products.size() && insertPosition<=dataItems.size()){
                    dataItems.add(insertPosition, new HomeDataItem(HomeItemType.TYPE_AD_POSITION,adPosition));
                }
			}
		}
		return dataItems;
	}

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
	public int getViewTypeCount() {
		// The two view types match the enum values, so the list recycles a row only into a row of
		// the same type.
		return HomeItemType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		HomeDataItem type = items.get(position);
		return type.type.ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		HomeDataItem dataItem = items.get(position);
		HomeItemType type = dataItem.type;
		// Only ad rows use a ViewHolder; product rows are TwoColumnProductView instances bound
		// directly.
		if (convertView == null) {
			if (type == HomeItemType.TYPE_AD_POSITION) {
				view = LayoutInflater.from(context).inflate(R.layout.home_ad, null);
				holder = new ViewHolder();
				holder.adPositionView = (AdPositionImageView) view.findViewById(R.id.iv_ad_position);
				view.setTag(holder);
			} else {
				if (type == HomeItemType.TYPE_PRODUCT) {
					view = new TwoColumnProductView(context);
				}
			}
		} else {
			if (type == HomeItemType.TYPE_AD_POSITION) {
				holder = (ViewHolder) convertView.getTag();
			}
			view = convertView;
		}

		if (type == HomeItemType.TYPE_AD_POSITION) {
            AdPosition adPosition = (AdPosition) dataItem.data;
			holder.adPositionView.setAdPosition(adPosition, DeviceInfoUtils.getScreenWidth(context));
			holder.adPositionView.setEventLabel("首页商品流");
		} else if (type == HomeItemType.TYPE_PRODUCT) {
			// The first row is bound with 0 spacing and every later row with the px6 dimension.
			if (view instanceof TwoColumnProductView) {
				//首页商品流第一排特殊处理
				if(position == 0){
				    ((TwoColumnProductView) view).bindData((ProductTwoColumn)dataItem.data,0);
                }else {
					((TwoColumnProductView) view).bindData((ProductTwoColumn) dataItem.data,
							context.getResources().getDimensionPixelSize(R.dimen.px6));// bind商品流数据
				}
			}
		}

		return view;
	}

	public static class ViewHolder {
		AdPositionImageView adPositionView;
	}

}
