/*
 * Shows the signed-in user's followed users in a paged pull-to-refresh list, with a footer panel
 * that prompts them to sync contacts, bind Sina Weibo or invite friends. onCreate wires the views,
 * then initList builds the adapter and requests the first page. loadFriends uses the adapter's
 * current row count as the offset, so each successful page is appended. Pull-to-refresh and
 * unfollowing clear the adapter first so paging restarts at zero. Scrolling toward the end calls
 * onPreLoad, which uses the loading and hasMore flags to avoid overlapping requests, and the
 * currentUser flags decide the footer's text and buttons.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.FriendApis;
import com.bravero.ymctoc.liequnet.api.InviteApis;
import com.bravero.ymctoc.liequnet.api.MyApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.FriendsResult;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;

/**
 * 我的关注页面
 */
public class MyFriendActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Number of friends requested per call to MyApis.requestMyFriend.
	 */
	private int pageSize = 20;
	/**
	 * A prefetch fires once this many or fewer rows remain below the viewport; e.g. 40 rows, first
	 * visible 28, 6 visible leaves 6 ≤ 8, so a prefetch starts.
	 */
	private int preloadThreshold = 8;

	/**
	 * Previous first visible position, compared in onScroll so that prefetching happens only while
	 * scrolling down.
	 */
	private int lastFirstVisibleItem = 0;

	/**
	 * Set by onPreLoad and cleared in handleFriends when the server reports success; while true,
	 * onPreLoad ignores further scroll triggers.
	 */
	private boolean loading = false;
	/**
	 * Set true after any non-empty page; onPreLoad does nothing while it is false.
	 */
	private boolean hasMore = true;

	private RelativeLayout rootLayout;
	/**
	 * Inflated on the first failure and added to rootLayout; later failures only make it visible
	 * again.
	 */
	private LinearLayout errorView;

	private YmTitleBar titleBar;
	private PullToRefreshListView friendListView;
	private FriendAdapter friendAdapter;

	/**
	 * Added as a list footer in initList rather than used as the ListView's empty view; its
	 * buttons are recomputed after every successful load.
	 */
	LinearLayout emptyView;
	private TextView emptyText;
	private Button inviteButton;
	private Button contactButton;
	private Button bindSinaButton;

	/**
	 * Read in initList and re-read on non-empty results; isSyncContacts and isBindSina choose the
	 * footer text and buttons.
	 */
	private User currentUser;

	/**
	 * Single callback shared by every loadFriends call: success goes to handleFriends, failure
	 * swaps the list for the error view, onFinish stops the refresh indicator.
	 */
	ResponseCallbackImpl<FriendsResult> friendsCallback = new ResponseCallbackImpl<FriendsResult>() {

		@Override
		public void onSuccess(FriendsResult friendsResult) {
			handleFriends(friendsResult);
		}

		@Override
		@SuppressLint("InflateParams")
		public void onFailed(Throwable error, int retryCount) {
			// Hides the list so the error layout occupies the root instead.
			friendListView.setVisibility(View.GONE);
			if (errorView == null) {
				errorView = (LinearLayout) LayoutInflater.from(MyFriendActivity.this).inflate(R.layout.search_error_layout, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				errorView.setLayoutParams(params);
				TextView reloadButton = (TextView) errorView.findViewById(R.id.search_reload_button);

				// Retry shows the list again and reloads from the adapter's current count, so rows
				// already loaded are kept.
				reloadButton.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						friendListView.setVisibility(View.VISIBLE);
						loadFriends();
					}
				});
				rootLayout.addView(errorView);
			} else {
				errorView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFinish() {
			// Ends the pull-to-refresh animation once the request completes, whatever its outcome.
			friendListView.onRefreshComplete();
		}

		@Override
		public Object getContextOrFragment() {
			return MyFriendActivity.this;
		}

		// Does nothing unless the result reports success; otherwise it hides the error view,
		// appends the page and then rebuilds the footer panel.
		public void handleFriends(FriendsResult result) {
			if (result.isSucceeded()) {
				if (errorView != null) {
					errorView.setVisibility(View.GONE);
				}
				loading = false;
				// A null or empty page leaves the adapter and hasMore unchanged.
				if (result.friendList != null && result.friendList.size() > 0) {
					friendAdapter.addFriends(result.friendList);
					friendAdapter.notifyDataSetChanged();

					hasMore = true;
				}
				// With no friends at all, the footer always shows a full sentence, with one branch
				// per flag pair: both set shows only invite; contacts only shows bind Sina; Sina
				// only shows contacts; neither shows both buttons.
				if (friendAdapter.getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					if (currentUser.isSyncContacts && currentUser.isBindSina) {
						emptyText.setText("您还没有好友，现在就去邀请好友吧");
						emptyText.setVisibility(View.VISIBLE);
						inviteButton.setVisibility(View.VISIBLE);
						contactButton.setVisibility(View.GONE);
						bindSinaButton.setVisibility(View.GONE);
					} else if (currentUser.isSyncContacts) {
						emptyText.setText("您还没有好友，绑定新浪微博获取更多好友");
						emptyText.setVisibility(View.VISIBLE);
						inviteButton.setVisibility(View.GONE);
						contactButton.setVisibility(View.GONE);
						bindSinaButton.setVisibility(View.VISIBLE);
					} else if (currentUser.isBindSina) {
						emptyText.setText("您还没有好友，启用通讯录获取更多好友");
						emptyText.setVisibility(View.VISIBLE);
						inviteButton.setVisibility(View.GONE);
						contactButton.setVisibility(View.VISIBLE);
						bindSinaButton.setVisibility(View.GONE);
					} else {
						emptyText.setText("您还没有好友，绑定新浪微博、启用通讯录获取更多好友");
						emptyText.setVisibility(View.VISIBLE);
						inviteButton.setVisibility(View.GONE);
						contactButton.setVisibility(View.VISIBLE);
						bindSinaButton.setVisibility(View.VISIBLE);
					}
				} else {
					// With friends present, the user is re-read so that flags changed elsewhere
					// (e.g. setSyncContacts in onClick) are seen; the footer is hidden when both
					// steps are done, otherwise invite is hidden and only the missing actions are
					// offered.
					currentUser = LoginUserManager.getInstance().getCurrentUser();
					emptyView.setVisibility(View.VISIBLE);
					if (currentUser.isSyncContacts && currentUser.isBindSina) {
						emptyView.setVisibility(View.GONE);
					} else {
						inviteButton.setVisibility(View.GONE);
						if (currentUser.isSyncContacts) {
							contactButton.setVisibility(View.GONE);
						} else {
							contactButton.setVisibility(View.VISIBLE);
						}
						if (currentUser.isBindSina) {
							bindSinaButton.setVisibility(View.GONE);
						} else {
							bindSinaButton.setVisibility(View.VISIBLE);
						}
						// The prompt names only what is still missing; e.g. contacts synced but
						// Sina unbound shows the bind-Sina text.
						if (currentUser.isSyncContacts) {
							if (currentUser.isBindSina) {
								emptyView.setVisibility(View.GONE);
							} else {
								emptyText.setText("绑定新浪微博获取更多好友");
							}
						} else {
							if (currentUser.isBindSina) {
								emptyText.setText("启用通讯录获取更多好友");
							} else {
								emptyText.setText("启用通讯录、绑定新浪微博获取更多好友");
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Registers the activity as scroll listener so onScroll can drive prefetching.
	 */
	private void bindViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.my_friend_root);
		friendListView = (PullToRefreshListView) findViewById(R.id.friend_list);
		friendListView.setOnScrollListener(this);
	}

	private void initTitleBar() {
		titleBar = (YmTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftVisiable(View.VISIBLE);
		titleBar.setLeftDrawable(R.drawable.back_icon);
		titleBar.setBackgroundColor(0xFFFFFFFF);
		titleBar.setRightVisible(View.VISIBLE);
		titleBar.setTitle("我的关注");

		titleBar.setLeftBtnListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});
		// The right title button opens the same invite screen as the footer's invite button.
		titleBar.setRightBtnListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(MyFriendActivity.this, InviteFriendListActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Both pull directions clear the rows and reload from offset 0, so a pull replaces the list
	 * instead of appending to it.
	 */
	private void setRefreshListener() {
		friendListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				friendAdapter.clearFriends();
				loadFriends();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				friendAdapter.clearFriends();
				loadFriends();
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initList() {
		// Must be read before the first load, because handleFriends reads its flags when the list
		// is empty.
		currentUser = LoginUserManager.getInstance().getCurrentUser();
		friendAdapter = new FriendAdapter();
		// reset creates the backing list; it must run before setAdapter because getCount
		// dereferences it.
		friendAdapter.reset();
		friendListView.setAdapter(friendAdapter);

		emptyView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.invite_friend_layout, null);
		emptyView.setVisibility(View.GONE);
		emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		inviteButton = (Button) emptyView.findViewById(R.id.invite_friend);
		contactButton = (Button) emptyView.findViewById(R.id.start_use_contact);
		bindSinaButton = (Button) emptyView.findViewById(R.id.bind_sina);
		inviteButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		bindSinaButton.setOnClickListener(this);
		// Being a footer, the panel appears below any rows and also when there are none.
		friendListView.getRefreshableView().addFooterView(emptyView);

		loadFriends();
	}

	private void loadFriends() {
		// Offset equals rows already held; e.g. after two full pages of 20 the request starts at
		// 40.
		MyApis.requestMyFriend(friendAdapter.getCount(), pageSize, friendsCallback);
	}

	/**
	 * Holds loaded friends in memory; addFriends does not notify the list, so callers must call
	 * notifyDataSetChanged, while clearFriends notifies by itself.
	 */
	class FriendAdapter extends BaseAdapter {
		private ArrayList<BaseUser> friends;

		public void reset() {
			friends = new ArrayList<BaseUser>();
		}

		public void addFriends(ArrayList<BaseUser> users) {
			friends.addAll(users);
		}

		public void clearFriends() {
			friends.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendViewHolder viewHolder;

			// Inflates the row and caches its child views in a tag only when no recycled view is
			// supplied.
			if (convertView == null) {
				viewHolder = new FriendViewHolder();

				convertView = LayoutInflater.from(MyFriendActivity.this).inflate(R.layout.my_friend_item, null);
				viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.my_friend_item);
				viewHolder.avatarView = (WebImageView) convertView.findViewById(R.id.my_friend_avatar);
				viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.my_friend_nickname);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.my_friend_name);
				viewHolder.stateView = (TextView) convertView.findViewById(R.id.my_friend_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FriendViewHolder) convertView.getTag();
			}

			// Final so the click and long-click listeners below capture this row's user.
			final BaseUser user = friends.get(position);
			viewHolder.avatarView.setImageUrl(user.avatar.getImageUrl(), R.drawable.default_avatar_70px,
					ImageProcesserFactory.ProcessType.CIRCLE);
			viewHolder.nicknameView.setText(user.nickname);
			// isFriend true shows the "关注" label with the symbol drawable; otherwise "已关注" without
			// a drawable. The drawable is cleared explicitly because recycled rows may still carry
			// it.
			if (user.isFriend()) {
				viewHolder.stateView.setText("关注");
				viewHolder.stateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_friend_symbol, 0, 0, 0);
			} else {
				viewHolder.stateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				viewHolder.stateView.setText("已关注");
			}
			// userType 100 shows nameView with the contact icon and the description text when name
			// is non-null; 200 shows the name with the Weibo icon; any other type hides nameView.
			if (user.userType == 100) {
				viewHolder.nameView.setVisibility(View.VISIBLE);
				if (user.name != null) {
					viewHolder.nameView.setText(user.description);
				} else {
					viewHolder.nameView.setText("");
				}
				viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_contact, 0, 0, 0);
			} else if (user.userType == 200) {
				viewHolder.nameView.setVisibility(View.VISIBLE);
				if (user.name != null) {
					viewHolder.nameView.setText(user.name);
				} else {
					viewHolder.nameView.setText("");
				}
				viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_weibo, 0, 0, 0);
			} else {
				viewHolder.nameView.setVisibility(View.GONE);
			}

			// Listeners are set again on every bind so that recycled rows act on the user now
			// shown.
			viewHolder.itemLayout.setOnClickListener(new NoDoubleClickListener() {

				@Override
				public void onNoDoubleClick(View v) {
					UserProfileActivity.startActivity(MyFriendActivity.this, user.id);
				}
			});

			// A long press asks for confirmation before unfollowing; the cancel listener is empty,
			// and only the confirm listener calls deleteFriend.
			viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					};

					DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							FriendApis.deleteFriend(user.id, new ResponseCallbackImpl<BaseResponse>() {

								@Override
								public Object getContextOrFragment() {
									return MyFriendActivity.this;
								}

								@Override
								public void onSuccess(BaseResponse baseResponse) {
									handleResponse(baseResponse);
								}

								@Override
								public void onFailed(Throwable error, int retryCount) {
									showToast("操作失败，请重试");
								}

								// After a successful unfollow, the list is cleared and reloaded
								// from offset 0 so the removed user disappears; a failure only
								// shows a toast.
								public void handleResponse(BaseResponse response) {
									if (response.isSucceeded()) {
										friendAdapter.clearFriends();
										friendAdapter.notifyDataSetChanged();
										loadFriends();
									}
								}
							});
						}
					};

					DialogUtils.showDialog(MyFriendActivity.this, "取消关注", "取消关注后，您的关注中将不再出现TA的好友的发布", "确认", listener2, "取消",
							listener1);
					// Returning true consumes the long press, so the row's normal click does not
					// also fire.
					return true;
				}
			});

			return convertView;
		}
	}

	/**
	 * Child views of one row, stored as the row's tag by getView.
	 */
	class FriendViewHolder {
		LinearLayout itemLayout;
		WebImageView avatarView;
		TextView nicknameView;
		TextView nameView;
		TextView stateView;
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, MyFriendActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Sums each row's height measured with unspecified size plus one divider between each pair of
	 * rows; e.g. 3 rows of 50px with 1px dividers give 152. Returns 0 when there is no adapter.
	 */
	public int getListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return 0;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);

		return totalHeight;
	}

	/**
	 * On RESULT_OK, e.g. after the Sina binding screen, it loads at the current offset without
	 * clearing the rows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			loadFriends();
		}
	}

	/**
	 * Handles the three footer buttons registered in initList.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.invite_friend:
				startActivity(new Intent(this, InviteFriendListActivity.class));
				break;
			case R.id.start_use_contact:
				// Progress stays visible until the upload fails, reports failure, or the delayed
				// reload runs.
				showLoadingProgress();
				InviteApis.readContactsAndUpload(new ResponseCallbackImpl<BaseResponse>() {

					@Override
					public Object getContextOrFragment() {
						return MyFriendActivity.this;
					}

					public void handleResponse(BaseResponse baseResponse) {
						if (baseResponse.isSucceeded()) {
							User currentUser = LoginUserManager.getInstance().getCurrentUser();
							// Marks the cached user as synced, so the next handleFriends picks the
							// matching footer state.
							currentUser.setSyncContacts(true);

							// Waits 5000 ms before clearing and reloading from offset 0, keeping
							// the progress indicator up meanwhile.
							YmApp.getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									hideLoadingProgress();
									friendAdapter.clearFriends();
									loadFriends();
								}
							}, 5000L);
						} else {
							hideLoadingProgress();
						}
					}

					@Override
					public void onFailed(Throwable error, int retryCount) {
						hideLoadingProgress();
						showToast(getString(R.string.network_error));
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(BaseResponse baseResponse) {
						handleResponse(baseResponse);
					}
				});
				break;
			case R.id.bind_sina:
				// The result comes back through onActivityResult, which reloads on success.
				ThirdpartyLoginActivity.startActivityForResult(this, 4,
						10007);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friend);

		// bindViews must run first because the later steps use friendListView; initList is last
		// because it starts the first request.
		bindViews();
		initTitleBar();
		setRefreshListener();
		initList();
	}

	/**
	 * Called from onScroll; skipped while a request is marked in flight or when hasMore is false.
	 */
	public void onPreLoad() {
		if (loading || !hasMore) {
			return;
		}
		loading = true;
		loadFriends();
	}

	@Override
	public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a forward scroll (first visible position increasing) may trigger a prefetch.
		if (lastFirstVisibleItem < firstVisibleItem) {
			// Rows below the viewport; totalItemCount comes from the ListView, so the added footer
			// is counted too.
			int loadingItem = totalItemCount - (firstVisibleItem + visibleItemCount);
			// Zero means the end is already on screen, so no prefetch is fired.
			if (loadingItem > 0 && loadingItem <= preloadThreshold) {
				onPreLoad();
			}
		}

		// Updated on every callback so the next comparison uses this position.
		lastFirstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
