/*
 * Shows YMCtoCAddress entries as rows with name, phone, full address, a default badge, and either
 * a selection checkbox or edit/delete actions. The modify flag and the fromPage string decide
 * which controls a row shows, and each address's displaySectedFlag drives its checkbox. Tapping
 * the checkbox selects that position through setSelectId, which redraws the list, and then reports
 * the address to the SetAddressId listener. Delete reports to the DelAddressListener, and edit
 * opens the address editor for that entry.
 */
package com.bravero.ymctoc.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.YMCtoCAddress;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.UiNavigation;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter{	
    private List<YMCtoCAddress> addresses = new ArrayList<YMCtoCAddress>();
    private Context context;
    /**
     * Holds the selected list position, not an address identifier.
     */
    private int selectedId;
    private boolean modifyFlag=false;
    ImageLoader imageLoader = ImageLoader.getInstance();
	private DelAddressListener delListener;
	public Activity addressesActivity;
	private SetAddressId setIdListener;
	private String fromPage;
    /**
     * 根据属性的id设置地址的是否被选中标志位
     * @param addressesAttriutes
     */
    public void setSelectId(int addressesAttriutes){
    	this.selectedId = addressesAttriutes;
    	for(int i=0;i<addresses.size();i++){
    		// The flag is set only on the address at that index; an index outside the list, such
    		// as -1, clears every flag.
    		addresses.get(i).displaySectedFlag=(addressesAttriutes==i)?true:false;
    	}
    	this.notifyDataSetChanged();
    }
    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller has to
     * refresh the list itself.
     */
    public void setAddress(List<YMCtoCAddress> addresses){
    	this.addresses = addresses;
    }

    public void setModifyFlag(boolean bool){
		this.modifyFlag = bool;
	}

	/**
	 * This constructor leaves both listeners, the activity and fromPage as null, and modifyFlag as
	 * false.
	 */
	public AddressAdapter(Context context,List<YMCtoCAddress> addresses){
		this.context = context;
		this.addresses = addresses;
	}
	
	public AddressAdapter(Context context,List<YMCtoCAddress> addresses,boolean bool,
			Activity activity,DelAddressListener delListener,SetAddressId setIdListener, String fromPage) {
		this.context = context;
		this.addresses = addresses;
		this.addressesActivity= activity;
		this.modifyFlag = bool;
		this.fromPage  = fromPage;
		this.delListener=delListener;
		this.setIdListener = setIdListener;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// When there is no list at all, the address editor is opened instead of building a row,
		// and null is returned.
		if(addresses==null){
			UiNavigation.startAddressEdtorActivity(addressesActivity);
			return null;
		}
		View view;
		AddressViewHolder viewHolder;
		if(convertView==null){
			view = LayoutInflater.from(context).inflate(R.layout.addresses_item, null);
			viewHolder = new AddressViewHolder(view);
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (AddressViewHolder) view.getTag();
		}
		viewHolder.address = addresses.get(position);
		// Name and phone are each trimmed and then joined by two spaces.
		viewHolder.nameText.setText(viewHolder.address.name.trim()+"  "+viewHolder.address.phoneNumber.trim());
		viewHolder.addressText.setText(viewHolder.address.getIntactAddress());
		 	// In modify mode the checkbox is hidden and the edit/delete layout is shown. Otherwise
		 	// the checkbox is hidden for the settings page, shown for order or refund detail, and
		 	// left as the recycled view had it for any other fromPage.
		 	if(modifyFlag){
		 		viewHolder.radioButton.setVisibility(View.GONE);
		 		viewHolder.modifyLayout.setVisibility(View.VISIBLE);
		 	}else{
		 		if("settingActivity".equals(fromPage)){
		 			viewHolder.radioButton.setVisibility(View.GONE);
		 		}else if("orderDetail".equals(fromPage)){
		 			viewHolder.radioButton.setVisibility(View.VISIBLE);
		 		}else if("refundDetail".equals(fromPage)){
		 			viewHolder.radioButton.setVisibility(View.VISIBLE);
		 		}
			 	viewHolder.modifyLayout.setVisibility(View.GONE);
		 	}
		 	
		 	if(viewHolder.address.displaySectedFlag){
		 		viewHolder.radioButton.setChecked(true);
		 	}else{
		 		viewHolder.radioButton.setChecked(false);
		 	}
		 		 	
		 	if(viewHolder.address.isDefault){
		 		viewHolder.defaultText.setVisibility(View.VISIBLE);
		 	}else{
		 		viewHolder.defaultText.setVisibility(View.GONE);
		 	}
		// Listeners are attached again on every bind because a recycled row may now show a
		// different position.
		viewHolder.modifyText.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Looks the address up again through the position captured when the row was bound.
				UiNavigation.startAddressEdtorActivity1(context, addresses.get(position));
			}
		});
		viewHolder.deleteText.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The holder's address field is reassigned on every bind, so delete reports
				// whatever address the row shows at the moment of the tap.
				delListener.del(viewHolder.address);
			}
		});
		
		viewHolder.radioButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) { 
				// Selection first updates the flags and redraws the list, then reports the chosen
				// address.
				setSelectId(position);
				setIdListener.setId(viewHolder.address);
			}
		});
		
		return view;
	}
	
	
	/**
	 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
	 * lookups; its own init and onClick do nothing.
	 */
	private class AddressViewHolder  implements View.OnClickListener{
		CheckBox radioButton;
		TextView nameText;
		TextView addressText;
		TextView modifyText;
		TextView deleteText;
		View modifyLayout;
	    TextView defaultText;
	    
	    YMCtoCAddress address;
		
		public AddressViewHolder(View view) {
			nameText = (TextView) view.findViewById(R.id.receipt_name);
			addressText = (TextView) view.findViewById(R.id.receipt_address);
			modifyText = (TextView) view.findViewById(R.id.modify);
			deleteText = (TextView) view.findViewById(R.id.delete);
			radioButton = (CheckBox) view.findViewById(R.id.address_radio);
			modifyLayout = view.findViewById(R.id.address_modify_layout);
			defaultText = (TextView) view.findViewById(R.id.address_is_default);
			init();
		}

		private void init() {
			
		}

		@Override
		public void onClick(View v) {}
	}
	public interface DelAddressListener{
		public void del(YMCtoCAddress address);
	}
	
	public interface SetAddressId{
		public void setId(YMCtoCAddress address);
	}
}
