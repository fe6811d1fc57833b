/*
 * Shows a three-tab message screen (trade reminders, notifications, private messages) that share
 * one pull-to-refresh list, with selectedTab deciding which adapter and backing list are active.
 * Each load goes to an API class with a callback object that holds this fragment and the requested
 * offset; those callback and listener classes reach the private methods through the static
 * package-level forwarders. The lifecycle order matters: onViewCreated registers two local
 * broadcast receivers, injects the views, then initView builds the adapters, attaches one, may
 * load the first page and binds listeners. onDestroyView cancels HTTP requests, and onDestroy
 * unregisters the receivers. Item clicks are routed by tab and message type to other screens.
 */
package com.bravero.ymctoc.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.SysConstant.Constants;
import com.bravero.ymctoc.liequnet.api.BannerAPi;
import com.bravero.ymctoc.liequnet.api.FriendApis;
import com.bravero.ymctoc.liequnet.api.PrivateMessageApis;
import com.bravero.ymctoc.liequnet.api.TransactionRemindApis;
import com.bravero.ymctoc.liequnet.api.YMNotificationApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.PrivateMessage;
import com.bravero.ymctoc.net.model.TransactionRemind;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymctoc.net.model.YMNotificationMsg;
import com.bravero.ymctoc.receiver.LocalBcManager;
import com.bravero.ymctoc.ui.activity.AuthVerifiedActivity.VerifiedType;
import com.bravero.ymctoc.ui.activity.BannerProductActivity;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.MyAccountActivity;
import com.bravero.ymctoc.ui.activity.MyPubActivity;
import com.bravero.ymctoc.ui.activity.OrderDetailActivity;
import com.bravero.ymctoc.ui.activity.PrivateMsgTalkingActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.activity.RefundDetailActivity;
import com.bravero.ymctoc.ui.activity.WebViewActivity;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.HttpManager;
import com.bravero.ymsdk.net.model.BaseObject;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;

/**
 * 个人消息
 */
public class MessagesFragment extends BaseFragment implements OnClickListener ,Constants {
	
	@From(R.id.title_bar)
	private YmTitleBar titleBar;
	
	@From(R.id.msg_tab)
	private TextView msgTabText;
	
	@From(R.id.btn_new_private_msg)
	private TextView msgCountView;
	
	@From(R.id.btn_new_noti)
	private TextView notiCountView;
	
	@From(R.id.noti_tab)
	private TextView notiTabText;
	
	@From(R.id.trade_tab)
	private TextView tradeTabText;
	
	@From(R.id.btn_tip)
	TextView tipText;
	
	@From(R.id.fl_tip)
	RelativeLayout tipLayout;
	
	@From(R.id.btn_new_trade_remind)
	private TextView tradeCountView;
	
	@From(R.id.lv_messages)
	PullToRefreshListView listView;

	/**
	 * tab1 selects notifications (selectedTab 1), tab2 selects trade reminders (0) and tab3
	 * selects private messages (2), as onClick maps them.
	 */
	@From(R.id.tab1)
	private RelativeLayout notiTabLayout;
	@From(R.id.tab2)
	private RelativeLayout tradeTabLayout;
	@From(R.id.tab3)
	private RelativeLayout msgTabLayout;
	
	/**
	 * One adapter and one list per tab; only the pair matching selectedTab is attached to listView
	 * at a time.
	 */
	TradeRemindAdapter tradeAdapter;
	PrivateMessageAdapter privateMessageAdapter;
	NotificationAdapter notificationAdapter;
	/**
	 * The lists belong to this fragment and are handed to the adapters in refreshCurrentList;
	 * their sizes are also the offsets for pull-up paging.
	 */
	ArrayList<TransactionRemind> tradeReminds = new ArrayList<TransactionRemind>();
	ArrayList<PrivateMessage> privateMessages = new ArrayList<PrivateMessage>();
	ArrayList<YMNotificationMsg> notifications = new ArrayList<YMNotificationMsg>();
	
	
	/** 当前选中的tab: 0:交易提醒; 1:互动消息 2:私信*/
	public int selectedTab = 2;
	
	/**
	 * Request code for PrivateMsgTalkingActivity; onActivityResult only handles results carrying
	 * this code.
	 */
	public static final int REQUEST_PRIVATE_CHANGED = 1;
    private int pageIndex = 0;
    private int pageSize = 20;
    
    public String key = "";
    public String labelWord = "";
    public String index = "";
    public String time = "";
    
    boolean firstLoad = true;
	/**
	 * Both receivers are registered in onViewCreated and unregistered only in onDestroy.
	 */
	private BroadcastReceiver refreshReceiver = new RefreshReceiver(MessagesFragment.this);
    private BroadcastReceiver messageCountReceiver = new MessageCountReceiver(MessagesFragment.this);

	/**
	 * Static, so it is shared by all instances; while true, initView skips the first load and
	 * onResume performs it instead.
	 */
	public static boolean mIsForceRequest = false;
	public FilterOptions options;
	
	/**
	 * -1 keeps the current tab; any other value is stored unchecked, and values outside 0–2 make
	 * every tab switch below fall through to default and do nothing.
	 */
	public void setType(int type) {
		if (type != -1) {
			this.selectedTab = type;
		}
	}
	
	 /**
     * 加载交易提醒列表
     */
    private void loadTradeReminds(int index, int pageSize, final boolean isClearList) {
    	// isClearList only decides the progress overlay here; the callback receives the offset, so
    	// it can tell a first page (0) from a later one.
    	if (isClearList){
    		((BaseActivity)getActivity()).showLoadingProgress();
    	}
        
    	TransactionRemindApis.getTransactionRemindList(index, pageSize, new TradeRemindLoadCallback(this, index));
    }

	/**
	 * Tab switches pass progress true; pull gestures pass false.
	 */
	final void loadNotifications(int index, int pageSize, boolean progress) {
		if (progress) {
			((BaseActivity)getActivity()).showLoadingProgress();
		}
		
	     YMNotificationApis.getNotificationList(index, pageSize, new NotificationLoadCallback(this, index));
	}

	/**
	 * When progress is wanted but the fragment is detached, no request is sent; with progress
	 * false the request goes out regardless.
	 */
	final void loadPrivateMessages(int index, int pageSize, boolean progress) {
		if (progress) {
			if (getActivity() == null) {
				return;
	    	}
	    	((BaseActivity)getActivity()).showLoadingProgress();
		}
		
	     PrivateMessageApis.getMessageList(index, pageSize, new PrivateMessageLoadCallback(this, index));
	}
	
	/**
	 * 删除一条消息
	 */
	private void deleteMessage(BaseObject object) {
		((BaseActivity)getActivity()).showLoadingProgress();
		// One callback is shared; it receives the object so the result can be matched to the
		// removed item.
		DeleteMessageCallback deleteCallback = new DeleteMessageCallback(this,object);
		//判断走交易提醒的删除接口还是走互动消息的删除接口
		if (object instanceof TransactionRemind) {
			  TransactionRemindApis.delTransactionRemind(object.id, deleteCallback);
			
		} else if (object instanceof YMNotificationMsg) {
			
			YMNotificationApis.delTransactionRemind(object.id, deleteCallback);
		} 
		// The private-message delete also needs the other party's id, taken from getUser(), so the
		// message must carry a user.
		if (object instanceof PrivateMessage) {
			
			PrivateMessageApis.delPrivateMessage(((PrivateMessage)object).getUser().id,object.id,deleteCallback);
		}
	}
	
	/**
	 * The listener holding msg is paired with R.string.ok, placed after the null-listener button.
	 */
	private void confirmDeleteNotification(final YMNotificationMsg msg) {
		DialogUtils.showDialog(getActivity(), 2131231104, 2131231105,
                2131230737, null, R.string.ok, new NotificationDeleteDialogListener(MessagesFragment.this,msg));
	}
	
	private void confirmDeleteTradeRemind(final TransactionRemind remind) {
		   // Unlike the other two dialogs, the ok button and its listener come before the
		   // null-listener button.
		   DialogUtils.showDialog(getActivity(), 2131231102, 
					2131231103, R.string.ok, 
					new TradeRemindDeleteDialogListener(MessagesFragment.this,remind), 
					2131230737, null);
	}
	
	private void confirmDeletePrivateMessage(final PrivateMessage message) {
		DialogUtils.showDialog(getActivity(), 2131231100, 
				2131231101, 2131230737, null,
				R.string.ok, new PrivateMessageDeleteDialogListener(MessagesFragment.this,message));
	}

	// Accessors used by the listener and callback classes of this package
	static void handleItemClick(MessagesFragment fragment, int position) {
		fragment.handleItemClick(position);
	}

	static void loadTradeReminds(MessagesFragment fragment, int index, int pageSize, boolean isClearList) {
		fragment.loadTradeReminds(index, pageSize, isClearList);
	}

	static void openBanner(MessagesFragment fragment, Banner banner) {
		fragment.openBanner(banner);
	}

	static void addFriend(MessagesFragment fragment, BaseUser user) {
		fragment.addFriend(user);
	}

	static void confirmDeletePrivateMessage(MessagesFragment fragment, PrivateMessage message) {
		fragment.confirmDeletePrivateMessage(message);
	}

	static void confirmDeleteTradeRemind(MessagesFragment fragment, TransactionRemind remind) {
		fragment.confirmDeleteTradeRemind(remind);
	}

	static void updateUnreadCounts(MessagesFragment fragment, UnReadMsgCount count) {
		fragment.updateUnreadCounts(count);
	}

	static void confirmDeleteNotification(MessagesFragment fragment, YMNotificationMsg msg) {
		fragment.confirmDeleteNotification(msg);
	}

	static void deleteMessage(MessagesFragment fragment, BaseObject object) {
		fragment.deleteMessage(object);
	}
	
	/**
	 * Adapters must exist before applyAdapterForTab attaches one and before setDefaultPage
	 * reattaches it and loads.
	 */
	private void initView() {
		createAdapters();
		applyAdapterForTab();
		// The first page loads here only when logged in and no forced request is pending;
		// otherwise onResume handles it.
		if (!mIsForceRequest && LoginUserManager.getInstance().isLogin()) {
			setDefaultPage();
		}
		
		bindListeners();
	}
	
	/**
	 * Each count goes to its own badge.
	 */
	private void updateUnreadCounts(UnReadMsgCount count) {
		updateTabNumer(count.getTrade(),tradeCountView);
		updateTabNumer(count.getNoti(),notiCountView);
		updateTabNumer(count.getMsg(),msgCountView);
	}
	
	/**
	 * Sets badge text, width and background from num: 5 gives "5", 14dp, visible; 42 gives "42",
	 * 22dp; 150 gives "99+", 28dp; 2000 first gets "..." then "99+"; 0 or less is hidden.
	 */
	public void updateTabNumer(int num ,  TextView view) {
		// dip2px needs the activity, so a detached fragment leaves the badge unchanged.
		if(getActivity() == null){
			return ;
		}
		view.setText(num > 1000 ? "..." : Integer.toString(num));
		// Casts to RelativeLayout.LayoutParams, so every badge must sit in a RelativeLayout; the
		// width is changed on this object in place.
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		if (num > 99) {
			lp.width = DeviceInfoUtils.dip2px(getActivity(),28.0F);
			view.setBackgroundResource(2130838230);
			view.setText("99+");
		} else if (num >= 10 && num <= 99) {
			lp.width = DeviceInfoUtils.dip2px(getActivity(),22.0F);
			view.setBackgroundResource(2130838230);
		}else {
			
			lp.width = DeviceInfoUtils.dip2px(getActivity(),14.0F);
			view.setBackgroundResource(2130837840);
		}
		
		// Zero and negative counts hide the badge entirely.
		view.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	    	
	}
	
	
	private void bindListeners() {
		tradeTabText.setOnClickListener(this);
		notiTabText.setOnClickListener(this);
		tradeTabLayout.setOnClickListener(this);
		notiTabLayout.setOnClickListener(this);
		msgTabLayout.setOnClickListener(this);
		msgTabText.setOnClickListener(this);
		titleBar.setLeftDrawable(0);
		titleBar.setBackgroundColor(getResources().getColor(2131493010));
		titleBar.setLeftBtnListener(new TitleLeftClickListener(this));
		titleBar.setRightBtnListener(new TitleRightClickListener(this));
		
		listView.setOnRefreshListener(new PullRefreshListener(MessagesFragment.this));
        
        listView.setOnItemClickListener(new ItemClickListener(MessagesFragment.this));
        
        // Long clicks are attached to the wrapped ListView returned by getRefreshableView, not to
        // the pull-to-refresh wrapper.
        listView.getRefreshableView().setOnItemLongClickListener(new ItemLongClickListener(MessagesFragment.this));
		
	}
	
	 /**
	  * Positions are read as one-based: position n picks element n - 1, so position 1 gives index
	  * 0, and a position above the list size is ignored.
	  */
	 private void handleItemClick(int position) {
	    	//1,交易提醒tab点击事件
		    //2,互动消息点击事件
        	switch (selectedTab) {
			case 0:
				
				if (tradeReminds.size() == 0 || position > tradeReminds.size()) {
					break;
				}
				TransactionRemind tradeRemind = tradeReminds.get(position - 1);
				// The read flag is cleared only locally and redrawn before navigating.
				tradeRemind.unRead = false;
				tradeAdapter.notifyDataSetChanged();
				if (tradeRemind.tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_BARGAIN)) {
					// For userType 1, bargainUser becomes tradeRemind.user only when that user is
					// the logged-in one; for type 2 only when it is not; other userType values
					// open nothing.
					if (tradeRemind.bargainMessage.userType == 1) {
						if(LoginUserManager.getInstance().isCurrentUser(tradeRemind.user)){
							tradeRemind.bargainMessage.bargainUser = tradeRemind.user;
						}
						UiNavigation.startBargainTalkActivity(getActivity(),tradeRemind.bargainMessage);
					}else if (tradeRemind.bargainMessage.userType == 2) {
						if(!LoginUserManager.getInstance().isCurrentUser(tradeRemind.user)){
							tradeRemind.bargainMessage.bargainUser = tradeRemind.user;
						}
						UiNavigation.startBargainTalkActivity(getActivity(),tradeRemind.bargainMessage);
					}
					
				}else if (tradeRemind.tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_ORDER)) {
					OrderDetailActivity.startActivity(getActivity(),tradeRemind.order, false);
				}else if (tradeRemind.tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_ORDER_REFUND)) {
					
					RefundDetailActivity.startRefundDetailActivity(getActivity(), tradeRemind.refundId);

				}else if (tradeRemind.tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_SYS)) {

					//服务器不返回跳转地址时不跳转
					 if (!TextUtils.isEmpty(tradeRemind.urlTrade)) {
						WebViewActivity.startActivity(getActivity(),"",tradeRemind.getUrlTrade());
					}
				} else if(tradeRemind.tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_ACCOUNT)){
				    MyAccountActivity.startActivity(getActivity());//点击我的账户跳转到我的账户
				} else if (tradeRemind.tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_PERMUTE)){
				    // Permute reminders only show a toast.
				    YmToastUtils.showToast(getActivity(), 2131231418);
				}
				break;
			case 1:
				// return here has the same effect as break, since nothing follows the switch.
				if (notifications.size() == 0 || position > notifications.size()) {
					return;
				}
				 //1: 点击穿越Url(目标内容), 系统广播      
				//2: 点击商品，系统广播
				notifications.get(position - 1).unRead = false;
				notificationAdapter.notifyDataSetChanged();
				YMNotificationMsg msg = notifications.get(position - 1);
				YMNotificationMsg.NotificationType type = msg.type;
                // A null type still clears the read flag but opens nothing.
                if (type != null) {
					if (type.equals(YMNotificationMsg.NotificationType.SYSTEM)) {
						// For system notifications the target URI is tried first; only if handlUri
						// returns false do goods, then a URL with no banner, then a banner id
						// decide, in that order.
						if(UiNavigation.handlUri(getActivity(),msg.getTarget())){
							 
						} else {
							if (msg.goods != null) {
								//跳转到该商品详情
								ProductDetailActivity.startActivity(getActivity(), msg.goods.id, msg.goods.tracing, msg.goods.tracking, false, null, false);
							} else if (!TextUtils.isEmpty(msg.urlNotification) && msg.getBanner() == null) {
								WebViewActivity.startActivity(getActivity(),"", msg.getUrlNotification());
							}else if (msg.getBanner() != null) {
								// The banner arrives asynchronously in BannerCallback, which can
								// open it through the openBanner forwarder.
								loadBannerById(msg.getBanner().getBannerId());
							}
						}
					} else if (type.equals(YMNotificationMsg.NotificationType.PUBLISH_SELLING)) {
						// MyPubActivity index 0 is the selling list, 1 the reviewing list, 2 the
						// finished list.
						MyPubActivity.startActivity(getActivity(), 0);//点击正在出售的通知 跳转到我的出售的在售列表
					} else if (type.equals(YMNotificationMsg.NotificationType.PUBLISH_VERIFY)) {
						 //跳转到正在审核的通知
						MyPubActivity.startActivity(getActivity(), 1);//点击正在审核的通知 跳转到我的出售的审核列表
					} else if (type.equals(YMNotificationMsg.NotificationType.ID_CERT)) {
						// Identity notices open their URL when given; otherwise the verification
						// page opens in the failed state.
						if(!TextUtils.isEmpty(msg.urlNotification)){
							WebViewActivity.startActivity(getActivity(),"",msg.getUrlNotification());
						} else {
							UiNavigation.startAuthVerifiedPage(getActivity(), VerifiedType.verify_fail, "", 0);
						}
					} else if (type.equals(YMNotificationMsg.NotificationType.PUBLISH_FINISHED)) {
						MyPubActivity.startActivity(getActivity(), 2);//点击已下架的通知 跳转到我的出售的已下架的列表
					} else if (type.equals(YMNotificationMsg.NotificationType.TOPIC_COMMENT_TEXT) || msg.type.equals(YMNotificationMsg.NotificationType.TOPIC_COMMENT_IMAGE)) {
						//话题评论
					} else {
				    	// Any other type falls back to its target URI.
				    	UiNavigation.handlUri(getContext(), msg.getTarget());    
				    }
					
				}
				break;
				
			case 2:
				
				if (privateMessages.size() == 0 || position > privateMessages.size()) {
					break;
				}
				// The message is marked read before opening the talk screen, which gets the
				// message and the current tab.
				privateMessages.get(position - 1).unRead = false;
				privateMessageAdapter.notifyDataSetChanged();
				Intent intent = new Intent(getActivity(),PrivateMsgTalkingActivity.class);
				intent.putExtra("privateMessage", privateMessages.get(position - 1));
				intent.putExtra("selectedTab", selectedTab);
				// Started from the fragment so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, REQUEST_PRIVATE_CHANGED);
				break;
				
			default:
				break;
			}
          
		}

	/**
	 * The progress overlay is skipped when detached, but the request is still sent.
	 */
	private void loadBannerById(String bannerId) {
		if (getActivity() != null) {
			((BaseActivity)getActivity()).showLoadingProgress();
		}
		
			BannerAPi.getBannerById(bannerId, new BannerCallback(MessagesFragment.this));
		
		
	}

	/**
	 * Banner type 1 opens the product screen and type 2 a web page; other types are ignored.
	 */
	private void openBanner(Banner banner) {
		if (banner.getBannerType() == 1) {//商品
			BannerProductActivity.startActivity(getActivity(),banner,1111);
		} else if (banner.getBannerType() == 2) {
			WebViewActivity.startActivity(getActivity(),banner,2);
		}
	

		
	}

	/**
	 * A null user or a detached fragment sends nothing; the callback keeps the user for the
	 * result.
	 */
	private void addFriend(final BaseUser user) {
		if (user == null || getActivity() == null) {
			return;
		}
			((BaseActivity)getActivity()).showLoadingProgress();
			FriendApis.addFriend(user.getId(), new AddFriendCallback(MessagesFragment.this,user));
		
	}
	
	/**
	 * Called once per initView; every new view replaces the previous adapters.
	 */
	private void createAdapters() {
		tradeAdapter = new TradeRemindAdapter(MessagesFragment.this,getActivity());
		notificationAdapter = new NotificationAdapter(MessagesFragment.this,getActivity());
		privateMessageAdapter = new PrivateMessageAdapter(MessagesFragment.this,getActivity());
	}
	
	/**
	 * An unknown tab value leaves whatever adapter was attached.
	 */
	private void applyAdapterForTab() {
		switch (selectedTab) {
		case 0:
			listView.setAdapter(tradeAdapter);
			break;
		case 1:
			listView.setAdapter(notificationAdapter);
			break;
		case 2:
			listView.setAdapter(privateMessageAdapter);
			break;

		default:
			break;
		}
		
	}
	
	
	
	/**
	 * Attaches the adapter, updates tab colors and loads the first 20 items with the overlay; only
	 * the private-message tab shows the title bar's right drawable.
	 */
	public void setDefaultPage() {
		updateTabColors();
		applyAdapterForTab();
		switch (selectedTab) {
		case 0:
			titleBar.setRightDrawable(0);
			loadTradeReminds(0, 20, true);
			break;
		case 1:
			titleBar.setRightDrawable(0);
			loadNotifications(0, 20, true);
			break;
		case 2:
			titleBar.setRightDrawable(2130837932);
			loadPrivateMessages(0,20,true);
			break;

		default:
			break;
		}
	}

	/**
	 * The selected tab's text gets one color and the other two share another.
	 */
	private void updateTabColors() {
		switch (selectedTab) {
		case 0:
			tradeTabText.setTextColor(getResources().getColor(2131492898));
			notiTabText.setTextColor(getResources().getColor(2131492881));
			msgTabText.setTextColor(getResources().getColor(2131492881));
			break;
		case 1:
			tradeTabText.setTextColor(getResources().getColor(2131492881));
			notiTabText.setTextColor(getResources().getColor(2131492898));
			msgTabText.setTextColor(getResources().getColor(2131492881));
			break;
		case 2:
			tradeTabText.setTextColor(getResources().getColor(2131492881));
			notiTabText.setTextColor(getResources().getColor(2131492881));
			msgTabText.setTextColor(getResources().getColor(2131492898));
			break;

		default:
			break;
		}
	}

	/**
	 * Rebinds the current tab's list to its adapter and redraws it; the other tabs are left
	 * untouched.
	 */
	final void refreshCurrentList() {
		switch (selectedTab) {
		case 0:
			tradeAdapter.setData(tradeReminds);
			tradeAdapter.notifyDataSetChanged();
			break;
		case 1:
			notificationAdapter.setData(notifications);
			notificationAdapter.notifyDataSetChanged();
			break;
		case 2:
			privateMessageAdapter.setData(privateMessages);
			privateMessageAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * The talk screen returns the tab (defaulting to 2) and an updated message, which replaces the
	 * entry with the same id at the same index so the order is kept; if nothing matches, the list
	 * is unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (REQUEST_PRIVATE_CHANGED == requestCode && intent != null) {
			selectedTab = intent.getIntExtra("selectedTab", 2);
			 PrivateMessage privateMessage = (PrivateMessage)intent.getSerializableExtra("privateMessage");
			if (privateMessage == null || privateMessage.id == null) {
				return;
			}
			int size = privateMessages.size();
			for (int i = 0; i < size; i++) {
				if (privateMessage.id.equals(privateMessages.get(i).id)) {
					privateMessages.remove(i);
					privateMessages.add(i, privateMessage);
					privateMessageAdapter.notifyDataSetChanged();
					break;
				}
			}
		
		}
	}

	/**
	 * Any click hides the tip layout; each tab's layout and text share one case.
	 */
	@Override
	public void onClick(View view) {
		tipLayout.setVisibility(View.GONE);
		switch (view.getId()) {
		case R.id.tab2:
		case R.id.trade_tab:
			selectedTab = 0;
			titleBar.setRightVisible(View.GONE);
			// The adapter is attached before loading, so the callback fills the list now on
			// screen.
			applyAdapterForTab();
			loadTradeReminds(0, 20, true);
			updateTabColors();
			break;
			
		case R.id.tab1:
		case R.id.noti_tab:
			titleBar.setRightVisible(View.GONE);
			selectedTab = 1;
			applyAdapterForTab();
			loadNotifications(0, 20, true);
			updateTabColors();
			break;
		case R.id.tab3:
		case R.id.msg_tab:
			// Only the private-message tab shows the title bar's right button.
			titleBar.setRightDrawable(2130837932);
			titleBar.setRightVisible(View.VISIBLE);
			selectedTab = 2;
			applyAdapterForTab();
			loadPrivateMessages(0, 20, true);
			updateTabColors();
			break;
		default:
			break;
		}
      
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment host adds the returned view itself.
		return inflater.inflate(2130903091, container,false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onViewCreated.
		LocalBcManager.unregisterReceiver(refreshReceiver);
		LocalBcManager.unregisterReceiver(messageCountReceiver);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels requests associated with this fragment once its views are torn down, since the
		// callbacks write to those views.
		HttpManager.cancelRequests(this, true);
	}

	 /**
	  * Pull-down reloads from offset 0 without the overlay.
	  */
	 public void onListPullDown(PullToRefreshBase<ListView> refreshView) {
	    	
	        switch(selectedTab){
	        case 0:
	        	loadTradeReminds(0, 20, false);
	        	break;	
	        case 1:
	        	loadNotifications(0,20,false);
	        	break;
	        case 2:
	        	loadPrivateMessages(0,20,false);
	        	break;
	        default:
	        	break;
	        }
	    }
	 
	 /**
	  * Pull-up uses the loaded count as the offset: with 20 items loaded, the next request is
	  * offset 20, size 20.
	  */
	 public void onListPullUp(PullToRefreshBase<ListView> refreshView) {
	    	
	       switch(selectedTab){
	        case 0:
	        	loadTradeReminds(tradeReminds.size(),20,false);
	        	break;	
	        case 1:
	        	loadNotifications(notifications.size(),20,false);
	        	break;
	        case 2:
	        	loadPrivateMessages(privateMessages.size(),20,false);
	        	break;
	        default:
	        	break;
	        }
	    }
	 
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before loading, so later resumes do not reload; it stays cleared
		// even when not logged in.
		if (mIsForceRequest) {
			mIsForceRequest = false;
			if (LoginUserManager.getInstance().isLogin()) {
				setDefaultPage();
			}
			}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LocalBcManager.registerReceiver(refreshReceiver, new IntentFilter(SysConstant.INTENT_FILTER_FOR_REFRESH));
		LocalBcManager.registerReceiver(messageCountReceiver, new IntentFilter(SysConstant.INTENT_FILTER_FOR_MESSAGECOUNT_NAME));
	
		// Views are injected before initView, which needs every @From field.
		Injector.inject(this);
		initView();
	}
}
