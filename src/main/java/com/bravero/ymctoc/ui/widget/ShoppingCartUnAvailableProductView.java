/*
 * Lists the shopping-cart items that can no longer be bought, one inflated row per item, under a
 * header that shows how many there are. setData replaces the rows and hides the whole view for a
 * null or empty list. The clear button asks for confirmation, then sends the ids of every listed
 * item to ShoppingCartApis in one removal request. On success the list is emptied and the view is
 * hidden. Tapping a row opens the product detail screen unless edit mode is on.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.ShoppingCartApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

public class ShoppingCartUnAvailableProductView extends FrameLayout {
	private BaseActivity activity;
	/**
	 * 是否编辑模式
	 */
	private boolean isEdit;
	private TextView countText,clearText;
	private LinearLayout productContainer;
	/**
	 * Holds the list last passed to setData by reference, so a successful removal clears it in
	 * place and the caller's list empties too. It stays null until setData runs.
	 */
	private ArrayList<ShoppingCartItem> items;

	/*************************** Listeners **************************/
	private NoDoubleClickListener clearClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.tv_clear_product:
				// Offers every current item id rather than a chosen subset; with no items, the
				// list sent is empty.
				showDeleteDialog(collectItemIds(items));
				break;
			}
		}
	};

	/*************************** Construct **************************/
	public ShoppingCartUnAvailableProductView(Context context) {
		super(context);
		init();
	}
	
	public ShoppingCartUnAvailableProductView(Context context,AttributeSet attributeSet){
		super(context,attributeSet);
		init();
	}
	
	public ShoppingCartUnAvailableProductView(Context context,AttributeSet attributeSet,int defStyle){
		super(context,attributeSet,defStyle);
		init();
	}

	private void init() {
		// The cast means this view must be inflated with a BaseActivity context.
		activity = (BaseActivity) getContext();
		LayoutInflater.from(activity).inflate(R.layout.shopping_cart_unavailable_product, this);
		findViews();
	}

	private void addProductViews(ArrayList<ShoppingCartItem> items) {
		for (int i = 0; i < items.size(); i++) {
			View productItem = LayoutInflater.from(activity).inflate(R.layout.item_shopping_cart_unavilable_product, null);
			productContainer.addView(productItem);
			WebImageView icon = (WebImageView) productItem.findViewById(R.id.iv_product_pic);
			TextView productName = (TextView) productItem.findViewById(R.id.tv_product_title);
			TextView reason = (TextView) productItem.findViewById(R.id.tv_unavailable_reason);
			TextView price = (TextView)productItem.findViewById(R.id.tv_price);
			TextView count = (TextView)productItem.findViewById(R.id.tv_num);
			View separate = (View)productItem.findViewById(R.id.view_separate_white);
			ShoppingCartItem item = items.get(i);
			final Product product = item.getProduct();
			icon.setImageUrl(product.getMainImage().getThumb_url());
			productName.setText(product.getTitle());
			// Without a state description, the reason view keeps the text from its layout.
			if(!TextUtils.isEmpty(item.getStateDesc())){
				reason.setText(item.getStateDesc());
			}
			RichTextUtils.setPriceTextSpannable(price,product.getFormatPrice(),R.style.Font24C66,R.style.Font30C66,R.style.Font24C66);
			count.setText("x "+item.getCount());
			
			// The separator is hidden under the last row only; with three items, rows 0 and 1 show
			// it.
			if(i == items.size() - 1){
				separate.setVisibility(GONE);
			}else{
				separate.setVisibility(VISIBLE);
			}
			productItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// isEdit is read when the row is tapped, so setIsEdit also affects rows that
					// were already built.
					if(!isEdit){
						ProductDetailActivity.startActivity(activity, product.id, product.tracing, product.tracking);
					}
				}
			});
		}
	}
	
	private void findViews(){
		countText = (TextView)findViewById(R.id.tv_product_count);
		clearText = (TextView)findViewById(R.id.tv_clear_product);
		clearText.setOnClickListener(clearClickListener);
		productContainer = (LinearLayout)findViewById(R.id.ll_product_info);
	}
	
	private void showDeleteDialog(final ArrayList<String> ids){
		DialogUtils.showDialog(activity,"删除失效商品", "确认要删除失效商品吗?", "取消", null, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				removeItems(ids);
			}
		});
	}
	
	/**
	 * Shows the loading indicator, sends the removal request and hides the indicator on either
	 * outcome. Only success clears the list and hides the whole view, while a failure leaves the
	 * rows and visibility as they were.
	 */
	private void removeItems(ArrayList<String> ids){
		activity.showLoadingProgress();
		ShoppingCartApis.removeShoppingCartItems(ids, new ResponseCallbackImpl(BaseResponse.class) {

			public void onRemoved(BaseResponse response) {
				activity.hideLoadingProgress();
				items.clear();
				setVisibility(GONE);
			}

			@Override
			public Object getContextOrFragment() {
				return activity;
			}

			@Override
			public void onFailed(Throwable paramThrowable, int paramInt) {
				activity.hideLoadingProgress();
			}

			@Override
			public void onSuccess(Object response) {
				onRemoved((BaseResponse) response);
			}
		});
	}

	private ArrayList<String> collectItemIds(ArrayList<ShoppingCartItem> items){
		ArrayList<String> ids = new ArrayList<String>();
		if(items == null || items.isEmpty()){
			return ids;
		}
		for(ShoppingCartItem item : items){
			ids.add(item.getId());
		}
		return ids;
	}
	
	public void setData(ArrayList<ShoppingCartItem> items) {
		this.items = items;
		// Old rows are dropped before the empty check, so a null or empty list leaves no stale
		// rows behind the hidden view.
		productContainer.removeAllViews();
		if(items == null || items.isEmpty()){
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		// The count is passed as a string into the invalid_product_count resource, so three items
		// give "3".
		countText.setText(activity.getString(R.string.invalid_product_count, items.size()+""));
		addProductViews(items);
	}

	public void setIsEdit(boolean isEdit){
		this.isEdit = isEdit;
	}
}
