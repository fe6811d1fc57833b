/*
 * Shows group-buy products, reusing one GrouponProductView per row and telling each view whether
 * it holds the last position of the list.
 */
package com.bravero.ymctoc.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.widget.GrouponProductView;

public class GrouponAdater extends YMBaseAdapter<BaseProduct> {

	public GrouponAdater(BaseActivity context) {
		super(context);
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		View view;
		// Recycled views are cast to GrouponProductView, because this adapter creates no other
		// kind of view.
		if(convertView==null){
			view =new GrouponProductView(mContext);
		}else{
			view=convertView;
		}
		((GrouponProductView)view).setData(getItem(position), position == getCount()-1);
		return view;
	}
	

}
