/*
 * Shows one user's profile as a list. The header holds the avatar, ratings, follow, chat and edit
 * buttons and a title bar, and the rows come from a Loader chosen by Type. onCreate reads the user
 * id from the "uid" extra, wires the views, requests the user, then activates the product loader.
 * The user response fills the header through bindUserView and rebuilds the title-bar menu.
 * Scrolling fades the fixed title bar in as the header background leaves the screen, and asks the
 * active loader for more rows when few remain. Login, edit, publish and report screens are started
 * for results, and onActivityResult maps their request codes back to a reload, a follow, a block
 * toggle or a report.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.FriendApis;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.liequnet.api.UserOtherApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.StoreInfoResult;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.IDCertInfo;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.ui.adapter.HotAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.TitleBarMorePopupWindow;
import com.bravero.ymctoc.ui.widget.UserDialogUtils;
import com.bravero.ymctoc.ui.widget.UserLevelView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.ClickUtils;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;

/**
 * Listens both to header clicks registered with this and to list scrolling; the scroll callback
 * drives the title-bar fade and the preloading.
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	
	@From(R.id.title_bar)
	private TextView titleBarText;
	
    /**
     * Request code for the edit screen; onActivityResult compares against it and reloads the user
     * on RESULT_OK.
     */
    private int editRequestCode = 10002;

	@From(R.id.listview)
	private PullToRefreshListView listView;
	
	/**
	 * Inflated in initViews and added to the list as a header; most profile widgets are looked up
	 * inside it, so initActionLayout and bindUserView need it set first.
	 */
	private View headerView;
	
	/**
	 * Loading footer; its inner layout stays hidden until updatePubBtn or updateFooterViewState
	 * changes it.
	 */
	private View footerView;
	private LinearLayout actionLayout;

	private HotAdapter hotAdapter;
	private String userId;
	private User user;
	private TextView emptyProductText;
	private TextView emptyPubButton;
	private LinearLayout loadingFooterLayout;
	private LinearLayout emptyFooterLayout;
	private View emptyFooterView;
	/**
	 * Loader currently feeding the list; null until switchLoader runs, and onScroll skips
	 * preloading while it is null.
	 */
	private Loader activeLoader;
	/**
	 * switchLoader compares the requested type against this value to decide whether to activate a
	 * loader.
	 */
	private Type currentType;
	/**
	 * Threshold of remaining rows below the visible ones at or under which onScroll asks for more;
	 * initViews sets it to 8.
	 */
	private int preloadLineNum;

	/**
	 * First visible position from the previous onScroll call; preloading fires only when the new
	 * first position is larger, i.e. the list moved down.
	 */
	private int lastFirstVisibleItem = 0;
	
	private ImageView bgImage;
	/**
	 * Cache of loaders indexed by Type ordinal, sized in onCreate; each loader is created on its
	 * first switch and reused after that.
	 */
	private Loader[] loaders;

	@SuppressLint("InflateParams")
	private void initFooterView() {
		LayoutInflater layoutInflater = LayoutInflater.from(YmApp
				.getInstance().getApplicationContext());
		footerView = layoutInflater.inflate(R.layout.common_footer, null);
		loadingFooterLayout = (LinearLayout) footerView
				.findViewById(R.id.ll_footer);
		listView.getRefreshableView().addFooterView(footerView);
		loadingFooterLayout.setVisibility(View.GONE);
	}
	
	private void initActionLayout() {
		// Found inside the header, so this must run after initViews; handleStoreInfo makes it
		// visible once a user arrives.
		actionLayout = (LinearLayout) headerView.findViewById(R.id.action_layout);
	}
	
	private TextView reliableInfoText;
	private TextView evaluatePercentText;
	private TextView reliableText;
	private TextView reliableNotText;
	private TextView reliableGenerallyText ;
	private LinearLayout authLayout;
	private ImageView guaranteeImage;
	private LinearLayout reliableInfoLayout;
	private UserLevelView userLevelView;

	private RelativeLayout userBgLayout;
	private LinearLayout contentLayout;
	/**
	 * Top edge of the header background on screen, refreshed on each onScroll; it turns negative
	 * once the background has scrolled above the screen top.
	 */
	private int screenY;
	private int absScreenY;
	/**
	 * Title bar inside the header, so it scrolls with the list, unlike titleLayout and
	 * titleBarText, which come from the activity layout.
	 */
	private YmTitleBar titleBar39;
	private ImageView nickAuthedIcon;
	TextView profileLocationText;
	private TextView profileIntroText;
	private LinearLayout desLayout;
	@From(R.id.titleLayout)
	private RelativeLayout titleLayout;

	private Button friendButton;
	/**
	 * Observer of contentLayout's view tree, replaced on each registerPreDrawListener call.
	 */
	ViewTreeObserver preDrawObserver;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void initViews() {
		titleBarText.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});
		headerView = LayoutInflater.from(this).inflate(R.layout.activity_user_profile_header, null);

		bgImage = (ImageView) headerView.findViewById(R.id.iv_bg);
		// Runs before any image is bound; it scales whatever the layout puts in the view.
		scaleBgImage();
		
		authLayout = (LinearLayout) headerView.findViewById(R.id.auth_layout);
		guaranteeImage = (ImageView) headerView.findViewById(R.id.iv_user_guarantee);
		guaranteeImage.setOnClickListener(this);
		
		reliableInfoLayout = (LinearLayout) headerView.findViewById(R.id.reliable_info_layout);
		reliableInfoText = (TextView) headerView.findViewById(R.id.reliable_info_id);
		evaluatePercentText = (TextView) headerView.findViewById(R.id.evaluate_percent_id);
		reliableText = (TextView) headerView.findViewById(R.id.reliable_id);
		reliableGenerallyText = (TextView) headerView.findViewById(R.id.reliable_generally_id);
		reliableNotText = (TextView) headerView.findViewById(R.id.reliable_not_id);

		userLevelView = (UserLevelView) headerView.findViewById(R.id.view_user_level);
		
		// The header is added before setAdapter below; on older platform versions ListView rejects
		// header views added after an adapter is set.
		listView.getRefreshableView().addHeaderView(headerView);
		// Pull-down does nothing and pull-up only ends the refresh indicator, so a pull never
		// loads rows itself; more rows come from onScroll preloading.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				});
			}
		});
		titleBar39 = (YmTitleBar) headerView.findViewById(R.id.headerView_title_bar);
		// Makes the nickname title selectable so it can be copied.
		titleBar39.getTitleTv().setTextIsSelectable(true);
		showRightMore(titleBar39);
		profileLocationText = (TextView) headerView
				.findViewById(R.id.profile_location);
		desLayout = (LinearLayout) headerView.findViewById(R.id.deslayout);
		
		userBgLayout = (RelativeLayout) headerView.findViewById(R.id.user_bg_layout);
		contentLayout = (LinearLayout) headerView.findViewById(R.id.contentlayout);
		nickAuthedIcon = (ImageView)headerView.findViewById(R.id.nick_authed);
		nickAuthedIcon.setOnClickListener(this);
		profileIntroText = (TextView) headerView.findViewById(R.id.profile_intro);
		reliableInfoLayout.setOnClickListener(this);
		
		hotAdapter = new HotAdapter(this);
		listView.setAdapter(hotAdapter);
		// Only pulling from the end is allowed; updateFooterViewState switches the list to
		// DISABLED once loading has ended.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnScrollListener(this);
		// With 8, preloading starts when eight or fewer rows remain below the last visible one.
		setPreloadLineNum(8);
		titleBar39.setVisibility(View.VISIBLE);
		titleBar39.setLeftVisiable(View.VISIBLE);
		titleBar39.setRightVisible(View.VISIBLE);
		titleBar39.setLeftBtnListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});
	}

    /**
     * Measure spec that lets a view take its natural size; the size argument is ignored in
     * UNSPECIFIED mode.
     */
    int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	/**
	 * Scales the background uniformly so its natural width fills the screen width. Example: a
	 * 1080-pixel screen and a natural width of 720 give a factor of 1.5 on both axes. The image's
	 * current matrix is edited and set back.
	 */
	private void scaleBgImage() {
		if (bgImage != null) {
		    Matrix matrix= bgImage.getImageMatrix();
			int width = DeviceInfoUtils.getScreenWidth(this);
			bgImage.measure(unspecifiedSpec, unspecifiedSpec);
			float factor = width * 1.0f / bgImage.getMeasuredWidth();
			matrix.setScale(factor, factor);
			bgImage.setImageMatrix(matrix);
		}
	}

	/**
	 * Sends BLOCK or UNBLOCK depending on the user's current flag, so the same call works as a
	 * toggle. It refuses on one's own profile and does nothing before the user has loaded. Only a
	 * successful response shows the server message; failures are silent. onFinish hides the
	 * progress and reloads the user, so the block flag and the title-bar menu reflect the server
	 * state.
	 */
	private void blockUser() {
		if (isSelfProfile()) {
			showToast(R.string.block_self_cannot);
		} else if (user != null) {
		    showLoadingProgress();
			UserApis.blockUser(user.getId(),
					(user.getBlockFlag() ? BaseUser.Block.UNBLOCK : BaseUser.Block.BLOCK),
					new ResponseCallbackImpl(BaseResponse.class) {
                        @Override
                        public Object getContextOrFragment() {
                            return UserProfileActivity.this;
                        }

                        @Override
                        public void onSuccess(Object responseObject) {
                            handleBlockResult((BaseResponse) responseObject);
                        }

                        @Override
                        public void onFailed(Throwable cause, int errorCode) {
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            hideLoadingProgress();
                            refreshUser();
                        }

                        public void handleBlockResult(BaseResponse result) {
                            if (result != null && result.isSucceeded()) {
                                showToast(result.getServerMsg());
                            }
                        }
                    });
		}
	}

	@SuppressLint("InlinedApi")
	private void bindUserView() {
		bgImage.setVisibility(View.VISIBLE);
		//设置用户头像
		WebImageView icon = (WebImageView) headerView.findViewById(R.id.profile_avatar);
		String imgLink = user.getAvatar().getImageUrl();
		int defaultResId = R.drawable.default_avatar_200px;
		ImageProcesserFactory.ProcessType proceType = ImageProcesserFactory.ProcessType.CIRCLE;
		
		icon.setImageUrl(imgLink, defaultResId, proceType);
		
		// The badge area shows for authenticated users or direct-sale shops; shops get the shop
		// icon and everyone else the name icon.
		if (user.authStatus == IDCertInfo.AuthStatus.AUTHED || user.isDirectSaleShop()) {
			authLayout.setVisibility(View.VISIBLE);
			nickAuthedIcon.setVisibility(View.VISIBLE);
			if (null != user && user.isDirectSaleShop()) {
				nickAuthedIcon.setImageResource(R.drawable.icon_official_direct_sale_shop);
			} else {
				nickAuthedIcon.setImageResource(R.drawable.nick_name);
			}
		} else {
			authLayout.setVisibility(View.GONE);
			nickAuthedIcon.setVisibility(View.GONE);
		}
		// The guarantee badge shows only for users with a paid guarantee who are not direct-sale
		// shops.
		if (user.paidGuarantee && !user.isDirectSaleShop() ) {
			guaranteeImage.setVisibility(View.VISIBLE);
		} else {
			guaranteeImage.setVisibility(View.GONE);
		}
		
		icon.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View pV) {
				ArrayList<BaseImage> pics = new ArrayList<BaseImage>();
				// The avatar opens in the big-picture screen as a one-image list starting at index
				// 0.
				pics.add(user.avatar);
				ProductBigPicActivity.start(UserProfileActivity.this, pics, 0);
			}
		});
		
	
		
		//信誉
		this.reliableInfoText.setText(String.valueOf(user.saleOrderCount));
		this.evaluatePercentText.setText(String.valueOf(user.evaluatePercent));
		this.reliableText.setText(String.valueOf(user.goodEvaluate.getCount()));
		this.reliableGenerallyText .setText(String.valueOf(user.normalEvaluate.getCount()));
		this.reliableNotText.setText(String.valueOf(user.badEvaluate.getCount()));

		// When logged out, the follow flag is cleared before login (request 2001), so returning
		// from login only reloads the profile; when logged in it opens the chat.
		Button chatButton = (Button) headerView.findViewById(R.id.btn_message_btn);
		chatButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				YmAnalysisUtils.customEventWithLable(UserProfileActivity.this, "33", "个人空间私信");
				if (LoginUserManager.getInstance().getCurrentUser()==null) {
					followAfterLogin = false;
					LogonActivity.startActivityForResult(UserProfileActivity.this, 2001, 4);
				}else{
					startPrivateChat();
				}
				
			}
		});

		friendButton = (Button) headerView.findViewById(R.id.btn_friend);
		// Logged-out viewers get a button that sets followAfterLogin and opens login with request
		// 2001, so the follow happens after the reload. Logged-in viewers see mutual, following or
		// not-following; the first two unfollow and the last follows.
		if (LoginUserManager.getInstance().getCurrentUser()==null) {
			friendButton.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					followAfterLogin = true;
					LogonActivity.startActivityForResult(UserProfileActivity.this, 2001, 4);
				}
			});
		}else{
			if (user.isFriend()) {
				friendButton.setText("相互关注");
				friendButton.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						deleteFriend();
					}
				});
			} else { 
				if (user.isFollowedByMe) {
					friendButton.setText("已关注");
					friendButton.setOnClickListener(new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							deleteFriend();
						}
					});
				}else{
					friendButton.setText("关注");
					friendButton.setOnClickListener(new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							addFriend();
						}
					});
				}
			}
		}
		

		Button editButton = (Button) headerView.findViewById(R.id.btn_edit);
		editButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				EditUserInfoActivity.startActivityForResult(UserProfileActivity.this, editRequestCode);
			}
		});
		
		// On one's own profile, chat and follow are hidden and edit is shown; for other profiles
		// the edit button keeps its layout visibility.
		if (LoginUserManager.getInstance().getCurrentUser() != null && user.id.equals(LoginUserManager.getInstance().getCurrentUser().id)){
			chatButton.setVisibility(View.GONE);
			friendButton.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
		}

		// 性别、所在地、简介
		ImageView profileGenderImage = (ImageView) headerView.findViewById(R.id.profile_gender);
		ImageView profileGenderBg = (ImageView) headerView.findViewById(R.id.profile_gender_bg);
		// -1 clears the icon and hides its background, 0 and 1 pick the two icons, and any other
		// value leaves the previous state.
		switch (user.gender) {
		case -1:
			profileGenderImage.setImageDrawable(null);
			profileGenderBg.setVisibility(View.GONE);
			break;
		case 0:
			profileGenderImage.setImageResource(R.drawable.my_m);
			profileGenderBg.setVisibility(View.VISIBLE);
			break;
		case 1:
			profileGenderImage.setImageResource(R.drawable.my_w);
			profileGenderBg.setVisibility(View.VISIBLE);
			break;
		}
 
		if (TextUtils.isEmpty(user.getLocation())){
			profileLocationText.setVisibility(View.GONE);
		}else{
			profileLocationText.setVisibility(View.VISIBLE);
			profileLocationText.setText(user.getLocation());
		}
		
		if (TextUtils.isEmpty(user.description)){
			profileIntroText.setVisibility(View.GONE);
		}else{
			profileIntroText.setText(user.description);
			profileIntroText.setVisibility(View.VISIBLE);
		}
		
		// The description block is hidden only when both texts are empty after trimming; it reads
		// the TextViews, not the user fields.
		if ( TextUtils.isEmpty(profileIntroText.getText().toString().trim())  &&
				TextUtils.isEmpty(profileLocationText.getText().toString().trim())) {
			desLayout.setVisibility(View.GONE);
		}else {
			desLayout.setVisibility(View.VISIBLE);
		}
		
		// The level view is set only for users who are not direct-sale shops.
		if(!user.isDirectSaleShop())userLevelView.setUserLevel(user.level,"个人中心等级说明");

		registerPreDrawListener();
		if(user.goodEvaluate.count==0 && user.normalEvaluate.count==0 && user.badEvaluate.count==0){
			reliableInfoLayout.setVisibility(View.VISIBLE);
		}else{
			reliableInfoLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	// Keeps the header background as tall as the header content
	private class HeaderHeightSyncListener implements ViewTreeObserver.OnPreDrawListener {
		/**
		 * Always returns true so the pending draw goes ahead. Example: content measures 600 while
		 * the container is 400, so both become 600; on the next pass the heights match and it
		 * returns early. The image's params are edited in place, and the layout request from
		 * setLayoutParams applies them.
		 */
		@Override
		public boolean onPreDraw() {
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) userBgLayout.getLayoutParams();
			// Both the background container and the image take the measured height of the content
			// block. Once they have it, nothing is set again: setting it asks for another layout.
			if (layoutParams.height == contentLayout.getMeasuredHeight()) {
				return true;
			}
			layoutParams.height = contentLayout.getMeasuredHeight();
			userBgLayout.setLayoutParams(layoutParams);
			bgImage.getLayoutParams().height = contentLayout.getMeasuredHeight();
			return true;
		}
	}

	/**
	 * Adds a new listener instance on each call; since the listener does nothing once heights
	 * match, repeated instances repeat the same check.
	 */
	private void registerPreDrawListener() {
		preDrawObserver = contentLayout.getViewTreeObserver();
		preDrawObserver.addOnPreDrawListener(new HeaderHeightSyncListener());
	}

	/**
	 * Reloads the profile from the server.
	 */
	private void refreshUser() {
		loadUser(0);
	}

	/**
	 * On success it stores the user and copies it into the login manager when it is the logged-in
	 * user. It then rebuilds the menu, which depends on block state, sets the title, and marks
	 * userLoaded so onScroll starts the fade. Finally it binds the header. followOnLoad is
	 * consumed once, after login, and follows only if the viewer is not already following.
	 */
	private void loadUser(int loadingType) {
		UserOtherApis.requestUserById(userId, new ResponseCallbackImpl(StoreInfoResult.class) {
			@Override
			public Object getContextOrFragment() {
				return UserProfileActivity.this;
			}

			@Override
			public void onSuccess(Object responseObject) {
				handleStoreInfo((StoreInfoResult) responseObject);
			}

			@Override
			public void onFailed(Throwable cause, int errorCode) {

			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoadingProgress();
			}

			public void handleStoreInfo(StoreInfoResult result) {
				// A failed result shows the server message and keeps any previously loaded user.
				if (result.isSucceeded()) {
					user = result.user;
					if (LoginUserManager.getInstance().isLogin()
							&& user.id.equals(LoginUserManager.getInstance()
									.getCurrentUserId())) {
						LoginUserManager.getInstance().setCurrentUser(user);
					}
					setupTitleBarMenu();
					titleBar39.setTitle(user.nickname);
					actionLayout.setVisibility(View.VISIBLE);
					userLoaded=true;
					bindUserView();
					if (followOnLoad) {
						followOnLoad = false;
						if (!user.isFriend() && !user.isFollowedByMe) {
							addFriend();
						}
					}
				} else {
					showToast(result.serverMsg);
				}
			}

		});
	}

	/**
	 * The whole User goes under the "user" extra, so User must be Serializable or Parcelable for
	 * this putExtra overload.
	 */
	private void startPrivateChat() {
		Intent intent = new Intent(this, PrivateMsgTalkingActivity.class);
		intent.putExtra("user", user);
		startActivity(intent);
	}

	/**
	 * On success it sets isFollowedByMe locally and rebinds instead of reloading, so isFriend
	 * keeps its old value until the next load.
	 */
	private void addFriend() {
		if (user != null) {
			showLoadingProgress();
			FriendApis.addFriend(user.getId(),
					new ResponseCallbackImpl(BaseResponse.class) {
						@Override
						public Object getContextOrFragment() {
							return UserProfileActivity.this;
						}

						@Override
						public void onSuccess(Object responseObject) {
							handleFriendAdded((BaseResponse) responseObject);
						}

						@Override
						public void onFailed(Throwable cause, int errorCode) {
							hideLoadingProgress();
							showToast(R.string.operate_failed);
						}

						public void handleFriendAdded(BaseResponse result) {
							hideLoadingProgress();
							if (result.isSucceeded()){
								user.isFollowedByMe = true;
								bindUserView();
							}else{
								showToast(result.serverMsg);
							}
						}

					});
		}
	}

	/**
	 * Clears the local follow flag and rebinds whatever the response reports.
	 */
	private void deleteFriend() {
		if (user != null) {
			FriendApis.deleteFriend(user.getId(),
					new ResponseCallbackImpl(BaseResponse.class) {
						@Override
						public Object getContextOrFragment() {
							return UserProfileActivity.this;
						}

						@Override
						public void onSuccess(Object responseObject) {
							handleFriendDeleted((BaseResponse) responseObject);
						}

						@Override
						public void onFailed(Throwable cause, int errorCode) {
							hideLoadingProgress();
							showToast(R.string.operate_failed);
						}

						public void handleFriendDeleted(BaseResponse result) {
							hideLoadingProgress();
							user.isFollowedByMe = false;
							bindUserView();
						}

					});
		}
	}

	/**
	 * Compares against the id from the intent, not the loaded user, so it works before the user
	 * arrives; it is false when logged out or when the login id is empty.
	 */
	private boolean isSelfProfile() {
		boolean result = false;
		if (LoginUserManager.getInstance().isLogin()) {
			String loginUserId = LoginUserManager.getInstance().getCurrentUserId();
			if (!TextUtils.isEmpty(loginUserId) && loginUserId.equals(userId))
				result = true;
		}
		return result;
	}

	/**
	 * A user not yet loaded counts as not blocked.
	 */
	private boolean isBlocked() {
		return user == null ? false : user.getBlockFlag();
	}

	/**
	 * The "uid" extra is the only input onCreate reads.
	 */
	public static void startActivity(Context context, String userId) {
		Intent intent = new Intent(context, UserProfileActivity.class);
		intent.putExtra("uid", userId);
		context.startActivity(intent);
	}
	/**
	 * NEW_TASK lets this start from a context that is not an activity, such as a push handler.
	 */
	public static void startActivityFromPush(Context context, String userId) {
		 Intent intent = new Intent(context, UserProfileActivity.class);
		 intent.putExtra("uid", userId);
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 context.startActivity(intent);
	}
	
	/**
	 * Only blocking asks for confirmation; toggleBlock unblocks without a dialog.
	 */
	private void showBlockConfirmDialog(){
	  DialogUtils.showDialog(this, 0, R.string.blocked_notice_desc, R.string.cancel, null, R.string.sure, new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which){
	          blockUser();
	      }
	  });
	}



	/**
	 * Its ordinal indexes the loaders array.
	 */
	public static enum Type {
		PRODUCT
	}

	/**
	 * switchLoader calls setData with the list, user id and context when the loader becomes
	 * active; onScroll calls loadMore and updateFooterViewState calls getListDataCount.
	 */
	public static interface Loader {
		public void setData(PullToRefreshListView pList, String pUserId,
				Context pContext);

		public void loadMore();

		public int getListDataCount();
	}

    public static boolean preloading = false;

    /**
     * Makes a new loader each call; a type not covered by the switch yields null.
     */
    public Loader getLoaderByType(Type pType) {
        Loader result = null;
        switch (pType) {
            case PRODUCT:
                result = new UserProductLoader();
                break;
        }
        return result;
    }

	public void logon(int requestCode) {
		startActivityForResult(new Intent(this, LogonActivity.class), requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == editRequestCode) {
			    refreshUser();
			} else if (requestCode == 2001) {
				// The follow intent is copied and then cleared, so handleStoreInfo follows once
				// after this reload.
				followOnLoad = followAfterLogin;
				followAfterLogin = false;
				refreshUser();
			}else if (requestCode == 4000) {
				needReload = 1;
			}else if (requestCode == 20004) {
				toggleBlock();
			}else if(requestCode == 20014){
				startReportActivity();
			}
		}

	}
	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.reliable_info_layout:
				if (user != null) {
					RateListActivity.start(this, user.getId(), false);
				}
				break;
			case R.id.nick_authed:
				if (user !=null && !user.isDirectSaleShop()) {
					UserDialogUtils.showAuthUserDialog(this, "个人中心实名认证");
				}
				break;
			case R.id.iv_user_guarantee:
				UserDialogUtils.showUserGuaranteeDialog(this, "");
				break;
			default:
				break;
		}
	}
 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		userId = getIntent().getStringExtra("uid");
		// Two slots, indexed by Type ordinal.
		loaders=new Loader[2];
		
		Injector.inject(this);
		initViews();
		initActionLayout();
		initFooterView();
		refreshUser();
		switchLoader(Type.PRODUCT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contentLayout != null && contentLayout.getViewTreeObserver() != null)
			contentLayout.getViewTreeObserver().removeOnPreDrawListener(new HeaderHeightSyncListener());
		listView.setOnScrollListener(null);
		listView = null;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Set to 1 after a publish result; onResume, which the platform runs after onActivityResult,
	 * then calls switchLoader again.
	 */
	int needReload = 0;
	private boolean userLoaded=false;
	private boolean followAfterLogin = false;
	private boolean followOnLoad = false;
	@Override
	protected void onResume() {
		super.onResume();
		if (needReload == 1) {
			switchLoader(Type.PRODUCT);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int[] location = new int[2];
		userBgLayout.getLocationOnScreen(location);
		screenY = location[1]; //view 的绝对左上角纵坐标
		Display display = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		
	    Rect rect= new Rect();  
	    Window window = getWindow();  
	    window.findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(rect);  
		absScreenY = Math.abs(screenY);
		// Before the user loads, or while the background has no height, the title bars keep their
		// current state.
		if (userLoaded && userBgLayout.getHeight() != 0){
			if (absScreenY <= userBgLayout.getHeight()) {
				titleBar39.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.GONE);
				if (screenY>0) {
					titleBarText.getBackground().setAlpha(0);
					titleLayout.setVisibility(View.GONE);
				} else {
					int relAlpha = (int) (absScreenY*1.0d/userBgLayout.getHeight()*255);
					titleBarText.getBackground().setAlpha(relAlpha);
					titleLayout.setVisibility(View.VISIBLE);
				}
			}else{
				titleBarText.getBackground().setAlpha(255);
				titleLayout.setVisibility(View.VISIBLE);
				titleBar39.setVisibility(View.VISIBLE);
			}
		}
		// Only a downward move triggers preloading, and only while at least one row remains unseen
		// below.
		if (lastFirstVisibleItem < firstVisibleItem) {
			if ((totalItemCount - (firstVisibleItem + visibleItemCount)) > 0
					&& (totalItemCount - (firstVisibleItem + visibleItemCount)) <= preloadLineNum
					&& activeLoader != null) {
				activeLoader.loadMore();
			}
		}
		lastFirstVisibleItem = firstVisibleItem;
	}

	  
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void setPreloadLineNum(int pPreloadLineNum) {
		preloadLineNum = pPreloadLineNum;
	}

	/**
	 * Returns true when a loader was activated; a cached loader is reused, but setData runs on
	 * every activation.
	 */
	private boolean switchLoader(Type pType) {
		boolean changed = false;

		if (pType != currentType) {
			changed = true;
			Loader newLoader = loaders[pType.ordinal()];
			if (newLoader == null) {
				newLoader = getLoaderByType(pType);
				loaders[pType.ordinal()] = newLoader;
			}

			activeLoader = newLoader;
			activeLoader.setData(listView, userId, this);
		}

		return changed;
	}

	/**
	 * Blocks reporting oneself; otherwise opens the report screen for this user.
	 */
	public void startReportActivity() {
		if(user!=null && LoginUserManager.getInstance().isCurrentUser(user)){
			YmToastUtils.showToast(this, "不能举报自己");
		}else{
			ReportActivity.startActivity(this, user.id, ReportActivity.ReportType.USER);
		}
	}
	
	/**
	 * The menu type depends on self and block state, so this runs after every user load. Button 2
	 * toggles the block, going through login with 20004 first when logged out, and button 3
	 * reports.
	 */
	private void setupTitleBarMenu() {
		showRightMore(titleBar39,getMoreMenuType(),YmTitleBar.ShowDrawableType.white);
		titleBar39.setOnClickPopWindowListener(new YmTitleBar.OnClickPopWindowListener() {
            @Override
            public void onClick(int pButtonIndex) {
                if (pButtonIndex == 2) {
                    if (!LoginUserManager.getInstance().isLogin()) {
                        LogonActivity.startActivityForResult(UserProfileActivity.this, 20004, 0);
                    } else {
                        toggleBlock();
                    }
                } else if (pButtonIndex == 3) {
                    reportUser();
                }
            }
        });
	}
	
	/**
	 * Logs the event first; when logged out, login with 20014 leads back to startReportActivity
	 * through onActivityResult.
	 */
	private void reportUser() {
		YmAnalysisUtils.customEventWithLable(this, "84", "举报");
	    if (!LoginUserManager.getInstance().isLogin()) {
            startLogon();
        } else {
        	startReportActivity();
        }
	}

	private void startLogon() {
		Intent intent = new Intent(this, LogonActivity.class);
		startActivityForResult(intent, 20014);
	}
	
	/**
	 * Blocking goes through the confirmation dialog, while unblocking calls blockUser at once;
	 * each path logs its own event label.
	 */
	private void toggleBlock(){
		if (!isBlocked()) {
			showBlockConfirmDialog();
			YmAnalysisUtils.customEventWithLable(this, "85", "屏蔽用户");
		} else {
			YmAnalysisUtils.customEventWithLable(this, "85", "个人空间取消屏蔽");
			blockUser();
		}
	}

	/**
	 * One's own profile gets the common menu; others get an unblock or block entry matching the
	 * current flag.
	 */
	private TitleBarMorePopupWindow.ShowMoreType getMoreMenuType() {
		if (isSelfProfile()) {
			return TitleBarMorePopupWindow.ShowMoreType.common;
		} else {
			return isBlocked() ? TitleBarMorePopupWindow.ShowMoreType.userProfileUnBlock
					: TitleBarMorePopupWindow.ShowMoreType.userProfileBlock;
		}
	}

	@SuppressLint("InflateParams")
	public void updatePubBtn(Type pType, boolean pListIsEmpty, int pCommonListSize) {
		if (pListIsEmpty) {
			loadingFooterLayout.setVisibility(View.GONE);
			if (emptyFooterView == null) {
				emptyFooterView = LayoutInflater.from(
						YmApp.getInstance().getApplicationContext())
						.inflate(R.layout.pub_topic_empty, null);
				listView.getRefreshableView().addFooterView(emptyFooterView);
				emptyFooterView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			emptyFooterLayout = (LinearLayout) emptyFooterView.findViewById(R.id.footerlayout);
			emptyFooterLayout.setVisibility(View.VISIBLE);
			emptyProductText = (TextView) emptyFooterView.findViewById(R.id.pub_product);
			emptyPubButton = (TextView) emptyFooterView.findViewById(R.id.pub_button);
			emptyProductText.setVisibility(View.VISIBLE);
			if (LoginUserManager.getInstance().isLogin()) {
				if (LoginUserManager.getInstance().getCurrentUserId().equals(userId)) {
					emptyPubButton.setVisibility(View.VISIBLE);
					emptyProductText.setText(pType == Type.PRODUCT ? R.string.pub_empty_product : R.string.pub_empty_topic);
					emptyPubButton.setText("发布商品");
					emptyPubButton.setOnClickListener(new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							if (!LoginUserManager.getInstance().isLogin()) {
								logon(10028);
							} else {
								Intent intent = new Intent(UserProfileActivity.this, PublicProductActivity.class);
								intent.putExtra("isUserProfile", true);
								startActivityForResult(intent, 4000);
							}
						}
					});
				} else {
					emptyPubButton.setVisibility(View.GONE);
					emptyProductText.setText(pType == Type.PRODUCT ? 
							getString(R.string.pub_empty_product).replace("您", String.valueOf("Ta")) : getString(R.string.pub_empty_topic).replace("您", String.valueOf("Ta")));
				}
			} else {
				emptyPubButton.setVisibility(View.GONE);
				emptyProductText.setText(pType == Type.PRODUCT ? 
						getString(R.string.pub_empty_product).replace("您", String.valueOf("Ta")) : getString(R.string.pub_empty_topic).replace("您", String.valueOf("Ta")));
			}
		} else {
			if (emptyFooterView != null) {
				emptyFooterLayout.setVisibility(View.GONE);
			}
			if (pCommonListSize == 0) {
				loadingFooterLayout.setVisibility(View.VISIBLE);
			}else {
				loadingFooterLayout.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * Does nothing while loading continues. When loading has ended it disables pulling and shows
	 * the end footer, unless the active loader holds fewer than 3 rows, in which case the footer
	 * is hidden.
	 */
	public void updateFooterViewState(boolean pIsLoadingEnd) {
		if (pIsLoadingEnd) {
			if (emptyFooterView != null) {
				emptyFooterLayout.setVisibility(View.GONE);
			}
			if (pIsLoadingEnd) {
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			loadingFooterLayout.setVisibility(pIsLoadingEnd ? View.VISIBLE : View.GONE);
			
			if (activeLoader!=null && activeLoader.getListDataCount()<3) {
				loadingFooterLayout.setVisibility(View.GONE);
			}
		}
	}

}
