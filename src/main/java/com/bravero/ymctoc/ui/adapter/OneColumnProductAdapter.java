/*
 * Feeds a list with one product view per GoodsToUser item and, when the invite flag is set, one
 * extra row at the end that offers to find friends. getCount and getView both treat position
 * dataList.size() as that extra row, so the flag should be changed together with a refresh of the
 * list. Callers fill the data through getDataList or empty it with clearData, and neither
 * refreshes the list by itself. The footer's two buttons pass taps to the registered
 * InviteFriendListener as a platform code.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.model.GoodsToUser;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.ui.widget.OneColumnProductView;

import java.util.ArrayList;

/**
 *          一行一列的商品/列表末尾可带一个邀请好友view的adapter
 *
 */
public class OneColumnProductAdapter extends BaseAdapter {
	/**
	 * Returned by reference from getDataList, so callers add to this list directly.
	 */
	private ArrayList<GoodsToUser> dataList = new ArrayList<GoodsToUser>();
	private boolean showInviteFriend = false;  //是否显示可邀请好友,默认不显示
	private Context context;
	private View footerView;
	/**
	 * May stay null; both button handlers check it before calling it.
	 */
	InviteFriendListener inviteFriendListener;  //绑定好友listener
	
	public OneColumnProductAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		int count = dataList.size();
		if (showInviteFriend) { //可邀请好友
			// With three products and the flag set this returns 4, and position 3 is the invite
			// row.
			return count + 1;   //多了一个邀请好友
		}
		return count;
	}

	public ArrayList<GoodsToUser> getDataList() {
		return dataList;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id changes whenever rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (showInviteFriend && position == dataList.size()) { // 可邀请好友
			bindFooter();
			view = footerView;
		} else {  //普通的商品
			// The single footer view can come back as convertView for a product row; it is not a
			// OneColumnProductView, so a new product view is built rather than binding data into
			// the footer.
			if (convertView == null || convertView == footerView) {
				convertView = new OneColumnProductView(context);
			}
				
			view = convertView;
			if (convertView instanceof OneColumnProductView) {
				((OneColumnProductView)convertView).bindData(dataList.get(position)); //绑定数据
			}
		}
		return view;
	}
	
	public boolean isShowInviteFriend() {
		return showInviteFriend;
	}

	public void setShowInviteFriend(boolean showInviteFriend) {
		this.showInviteFriend = showInviteFriend;
	}

	/**
	 * @Description 绑定邀请好友footer view上的数据
	 */
	private void bindFooter() {
		// The footer is inflated once and kept; each later call only refreshes its buttons.
		if (footerView == null) {
			footerView = LayoutInflater.from(context).inflate(R.layout.invite_every_friend_footer, null);
		}
		Button bindSinaButton = (Button)footerView.findViewById(R.id.invite_sina_btn);
		Button bindContactButton = (Button)footerView.findViewById(R.id.invite_contact_btn);
		// With no logged-in user both buttons stay visible.
		User tempUser = LoginUserManager.getInstance().getCurrentUser();
		bindSinaButton.setVisibility((tempUser != null && tempUser.isSyncContacts) ? View.GONE : View.VISIBLE); //已经绑定了通讯录
		bindContactButton.setVisibility((tempUser != null && tempUser.isBindSina) ? View.GONE : View.VISIBLE); //已经绑定了新浪微薄
		// New listeners are set on every bind; each holds this adapter and reads its listener at
		// tap time, so a later setInviteFriendListener still takes effect.
		bindSinaButton.setOnClickListener(new SinaBindClickListener(this));
		bindContactButton.setOnClickListener(new ContactsBindClickListener(this));
	}

	/**
	 * @Description 删除adapter中保存的数据
	 */
	public void clearData() {
		if (null != dataList && dataList.size() > 0) {
			dataList.clear();
		}
	}
	
	public void setInviteFriendListener(InviteFriendListener inviteFriendListener) {
		this.inviteFriendListener = inviteFriendListener;
	}

	/**
	*			邀请每一个好友接口
	*
	*/
	public interface InviteFriendListener {
		int PLATFORM_SINA = 0x0;
		int PLATFORM_CONTACTS = 0x1;
		void bindAccount(int platform);
	}

	/**
	 * Asks the listener to bind a Weibo account, to find friends there.
	 */
	private static class SinaBindClickListener implements View.OnClickListener {
		private final OneColumnProductAdapter adapter;

		SinaBindClickListener(OneColumnProductAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onClick(View v) {
			if (adapter.inviteFriendListener != null) {
				adapter.inviteFriendListener.bindAccount(InviteFriendListener.PLATFORM_SINA);
			}
		}
	}

	/**
	 * Asks the listener to upload the contacts, to find friends among them.
	 */
	private static class ContactsBindClickListener implements View.OnClickListener {
		private final OneColumnProductAdapter adapter;

		ContactsBindClickListener(OneColumnProductAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onClick(View v) {
			if (adapter.inviteFriendListener != null) {
				adapter.inviteFriendListener.bindAccount(InviteFriendListener.PLATFORM_CONTACTS);
			}
		}
	}
}
