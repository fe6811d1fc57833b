/*
 * Lists a user's groupons by filling one MyGrouponItemView per row from the items held by
 * YMBaseAdapter.
 */
package com.bravero.ymctoc.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.bravero.ymctoc.net.model.Groupon;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.widget.MyGrouponItemView;

public class MyGrouponAdapter extends YMBaseAdapter<Groupon> {


	public MyGrouponAdapter(BaseActivity context){
        super(context);
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
    	// A recycled view is always a MyGrouponItemView, so it is only refilled; the position and
    	// total count are passed along with the item.
    	if(convertView == null){
    		convertView = new MyGrouponItemView(mContext);
    	}
    	((MyGrouponItemView)convertView).setData(this.getItem(position), position, this.getCount());
    	return convertView;
    }
    
}
