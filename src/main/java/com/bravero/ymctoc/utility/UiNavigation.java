/*
 * Turns deep-link strings from pushes and banners into screen launches, and gathers the Intent
 * builders the rest of the app uses to open its pages. The four-argument handlUri overloads fill
 * in defaults and pass everything to the five-argument version. That version parses the URI and
 * reads its query parameters. It then matches the host against the UriDirctPage constants, starts
 * the matching activity, and returns whether the link was taken. The other static starters each
 * put their extras into an Intent. Some pick a fixed request code that the caller's
 * onActivityResult must match. No state is shared between calls.
 */
package com.bravero.ymctoc.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.request.SearchKeyword;
import com.bravero.ymctoc.net.http.response.CheckoutResult;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.BargainMessage;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.PayInstallmentInfo;
import com.bravero.ymctoc.net.model.Payment;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.net.model.YMCtoCAddress;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.ui.activity.ActivityFloorActivity;
import com.bravero.ymctoc.ui.activity.AddressAddActivity;
import com.bravero.ymctoc.ui.activity.AddressesActivity;
import com.bravero.ymctoc.ui.activity.AuthPostCertificateActivity;
import com.bravero.ymctoc.ui.activity.AuthVerifiedActivity;
import com.bravero.ymctoc.ui.activity.BannerIntentActivity;
import com.bravero.ymctoc.ui.activity.BannerProductActivity;
import com.bravero.ymctoc.ui.activity.BargainTalkActivity;
import com.bravero.ymctoc.ui.activity.DiscountStageActivity;
import com.bravero.ymctoc.ui.activity.EnrollActivity;
import com.bravero.ymctoc.ui.activity.GroupOnDetailActivity;
import com.bravero.ymctoc.ui.activity.GrouponActivity;
import com.bravero.ymctoc.ui.activity.InviteFriendsActivity;
import com.bravero.ymctoc.ui.activity.LaunchActivity;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.activity.MessageRemindActivity;
import com.bravero.ymctoc.ui.activity.MyCouponsActivity;
import com.bravero.ymctoc.ui.activity.NearbyActivity;
import com.bravero.ymctoc.ui.activity.OrderConfirmActivity;
import com.bravero.ymctoc.ui.activity.OrderDetailActivity;
import com.bravero.ymctoc.ui.activity.OrderPayActivity;
import com.bravero.ymctoc.ui.activity.OrderPaySuccessActivity;
import com.bravero.ymctoc.ui.activity.PrivateMsgTalkingActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.activity.ProductResultActivity;
import com.bravero.ymctoc.ui.activity.RateListActivity;
import com.bravero.ymctoc.ui.activity.RefundDetailActivity;
import com.bravero.ymctoc.ui.activity.UserProfileActivity;
import com.bravero.ymctoc.ui.activity.WebViewActivity;
import com.bravero.ymctoc.ui.adapter.MessageAdapter;
import com.bravero.ymctoc.ui.widget.UploadCardPhotoItemView;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.minofen.finance.business.FinanceWebMainActivity;
import com.minofen.finance.common.FinanceInitor;

import java.io.File;
import java.io.Serializable;

public class UiNavigation implements SysConstant.Constants {

	/** 处理推送消息信息 */
	private static void routePushMessage(Context mContext, String pushuri, MessageAdapter.MyMessageType type) {
		// When the process is already running, a logged-out user is sent to the login screen and a
		// logged-in one straight to the message list of the given type. Otherwise the raw push URI
		// is handed to LaunchActivity unchanged, so the app starts from its launch screen.
		if (YmApp.getInstance().isAppAlive()) {
			if (!LoginUserManager.getInstance().isLogin()) {
				LogonActivity.startActivityFromPush(mContext);
			} else {
				MessageRemindActivity.startActivityFromPush(mContext, type);
			}
		} else {
			LaunchActivity.startActivityFromPush(mContext, pushuri);
		}
	}

	public static boolean handlUri(Context mContext, String pushUri) {
		// Defaults used by this overload and its siblings: bannerEvent false, search origin
		// HOME_TAG and an empty district. An empty district makes the category branch add no
		// district filter.
		return handlUri(mContext, pushUri, false, Search.SEARCH_FROM.HOME_TAG, "");
	}

	public static boolean handlUri(Context mContext, String pushUri, Search.SEARCH_FROM searchFrom) {
		return handlUri(mContext, pushUri, false, searchFrom, "");
	}

	public static boolean handlUri(Context mContext, String pushUri, Search.SEARCH_FROM searchFrom, String distinct) {
		return handlUri(mContext, pushUri, false, searchFrom, distinct);
	}

	public static boolean handlUri(Context mContext, String pushUri, boolean bannerEvent) {
		return handlUri(mContext, pushUri, bannerEvent, Search.SEARCH_FROM.HOME_TAG, "");
	}

	public static boolean isDiscountPush(String pushUri) {
		// A null or empty string counts as not a discount push, so Uri.parse is never reached with
		// it.
		if (TextUtils.isEmpty(pushUri)) return false;

		Uri uri = Uri.parse(pushUri);
		String uType = uri.getHost();

		// Only the plain discount host matches here. The notify variant, which handlUri also
		// routes to the discount stage, returns false.
		return UriDirctPage.PAGE_DISCOUNT_ACTIVITY.equals(uType);
	}

	/** 处理push 或 banner uri信息 */
	// 推送中消息中心的消息统计在此处。。
	@SuppressWarnings("deprecation")
	public static boolean handlUri(Context mContext, String pushUri, boolean bannerEvent, Search.SEARCH_FROM searchFrom,
								   String distinct) {
		// Result rules: true means a branch ran without being marked false. The not_accessible
		// host returns true at once. Empty input, an unknown host, the hosts explicitly marked
		// false and any exception thrown while parsing or launching all give false.
		String code = "";
		String msg = "";
		String user_id = "";
		String type = "";
		String url = "";
		boolean result = true;
		try {
			if (TextUtils.isEmpty(pushUri)) return false;
			Uri uri = Uri.parse(pushUri);
			// The host picks the page and the query carries its arguments. For example, a link
			// with host category and query id=5&level=2 sets code to "5" and leaves msg null.
			// getQueryParameter returns null for any missing key, so every later use must tolerate
			// null.
			String uType = uri.getHost();
			String scheme = uri.getScheme();
			code = uri.getQueryParameter("id");
			user_id = uri.getQueryParameter("user_id");
			type = uri.getQueryParameter("tab_idx");
			msg = uri.getQueryParameter("name");
			url = uri.getQueryParameter("url");

			// Any scheme starting with "http" (so https as well) opens the whole link in the web
			// view, with the name parameter as the title. The host is not looked at in that case.
			if (scheme != null && scheme.startsWith("http")) {
				WebViewActivity.startActivity(mContext, msg, pushUri);
			} else if (UriDirctPage.PAGE_HOME.equals(uType)) {
				result = false;
			} else if (UriDirctPage.PAGE_NEARBY.equals(uType)) {
				startNearyActivityFromPush(mContext);
			} else if (UriDirctPage.PAGE_PUBLISH.equals(uType)) {
				result = false;
			} else if (UriDirctPage.PAGE_MESSAGE.equals(uType)) {
				result = false;
			} else if (UriDirctPage.PAGE_PROFILE.equals(uType)) {
				result = false;
			} else if (UriDirctPage.PAGE_CATEGORY_LIST.equals(uType)) {
				String level = uri.getQueryParameter("level");
				String parentId = uri.getQueryParameter("parent_id");
				Category category = new Category();
				category.setId(code);

				// With no parent_id the category becomes its own parent. For example, id=5 alone
				// gives id 5 and parentId 5, while id=5&parent_id=2 gives parentId 2.
				if (!TextUtils.isEmpty(parentId)) {
					category.setParentId(parentId);
				} else {
					category.setParentId(code);
				}

				category.setName(msg);
				// A missing or non-numeric level makes Integer.valueOf throw. The error is
				// swallowed here so the category keeps its default level and the search still
				// opens, instead of the outer catch turning the whole link into false.
				try {
					category.level = Integer.valueOf(level);
				} catch (Exception e) {
				}
				FilterOptions filterOptions = new FilterOptions();
				filterOptions.setCategory(category);
				// The district is matched by name only; no id or code is set on the area object.
				if (!TextUtils.isEmpty(distinct)) {
					YMCtoCArea district = new YMCtoCArea();
					district.setName(distinct);
					filterOptions.setDistrict(district);
				}

				ProductResultActivity.startActivity(mContext, searchFrom, filterOptions, 0);

			} else if (UriDirctPage.PAGE_TAG_LIST.equals(uType)) {
				Label label = new Label();
				label.id = code;
				label.setLabelName(msg);
				// The full link is stored on the label as its URL, along with its id and display
				// name.
				label.setUrl(pushUri);
				SearchKeyword labelSearchKeyword = new SearchKeyword();
				labelSearchKeyword.setLabel(label);
				ProductResultActivity.startActivity(mContext, searchFrom, labelSearchKeyword, 0);
			} else if (UriDirctPage.PAGE_BRAND_LIST.equals(uType)) {
				result = false;
			} else if (UriDirctPage.PAGE_ACTIVITY.equals(uType)) {
				BannerIntentActivity.startActivityFromPush(mContext, code);
			} else if (UriDirctPage.PAGE_GROUPON.equals(uType)) {
				GrouponActivity.startActivityFromPush(mContext);
			} else if (UriDirctPage.PAGE_NATIVE_ACTIVITY.equals(uType)) {
				String shareInfo = uri.getQueryParameter("share_info");
				// A missing share_info is turned into an empty string, so the floor activity
				// always receives a non-null value.
				if(TextUtils.isEmpty(shareInfo))
					shareInfo = "";

				ActivityFloorActivity.startActivityFromPush(mContext, code, msg, shareInfo);
			} else if (UriDirctPage.PAGE_USER.equals(uType)) {
				UserProfileActivity.startActivityFromPush(mContext, code);
			} else if (UriDirctPage.PAGE_PRODUCT_DETAIL.equals(uType)) {
				// start product detail page.
				String tracking = uri.getQueryParameter("tracking");
				// The detail page is opened with FLAG_ACTIVITY_NEW_TASK, so this also works when
				// the context is not an Activity. A missing groupon_id or tracking parameter
				// arrives as a null extra.
				UiNavigation.startDetailActivity(mContext, code, uri.getQueryParameter("groupon_id"), tracking);
			} else if (UriDirctPage.PAGE_EVALUATE_LIST.equals(uType)) {
				RateListActivity.start(mContext, code, false);
			} else if (UriDirctPage.PAGE_SHOPPING_CART.equals(uType)) {
				result = false;
			} else if (UriDirctPage.PAGE_REFUND_LIST.equals(uType)) {
			} else if (UriDirctPage.PAGE_REFUND_DETAIL.equals(uType)) {
				RefundDetailActivity.startRefundDetailActivity(mContext, code);
			} else if (UriDirctPage.PAGE_ORDER_DETAIL.equals(uType)) {
				String orderType = uri.getQueryParameter("order_type");
				// Only order_type=seller opens the seller view. A missing value or any other
				// value, such as order_type=buyer, opens the buyer view.
				boolean isBuyer = (orderType == null || !orderType.equals("seller"));
				// Only the id is set on the Order; the detail screen receives nothing else about
				// it.
				Order order = new Order();
				order.setId(code);
				OrderDetailActivity.startActivity(mContext, order, isBuyer);
			} else if (UriDirctPage.PAGE_ORDER_LIST.equals(uType)) {
				result = false;
			} else if (UriDirctPage.PAGE_PRIVATE_MESSAGE_SESSION.equals(uType)) {
				// A logged-out user gets the login screen, and the result stays true.
				if (!LoginUserManager.getInstance().isLogin()) {
					LogonActivity.startActivity(mContext);
				} else {
					User userModel = new User();
					userModel.setId(code);
					userModel.setNickname(msg);

					String isGuanfang = uri.getQueryParameter("guanfang");
					// The official flag is set only when guanfang is present: "1" gives true and
					// any other value gives false. When the parameter is absent, the User keeps
					// its default.
					if (!TextUtils.isEmpty(isGuanfang)) {
						userModel.setOfficialAccount("1".equals(isGuanfang));
					}

					PrivateMsgTalkingActivity.startActivity(mContext, userModel);
					// The chat is started, yet the call still reports false to its caller.
					result = false;
				}
			} else if (UriDirctPage.PAGE_ACTIVITY_ENROLL.equals(uType)) {
				EnrollActivity.startActivityFromPush(mContext, code);
			} else if (UriDirctPage.PAGE_WEB.equals(uType)) {
				// Unlike the http branch, only the url query parameter is loaded, not the link
				// itself.
				WebViewActivity.startActivityFromPush(mContext, msg, url);
			} else if (UriDirctPage.PAGE_MESSAGE_REMIND.equals(uType)) {
				// The name parameter chooses the message type through MyMessageType.fromString.
				// The full link is passed on as well, for the case where the app is not running.
				routePushMessage(mContext, pushUri, MessageAdapter.MyMessageType.fromString(msg));
			} else if (UriDirctPage.PAGE_NOT_ACCESSIBLE.equals(uType)) {
                return true;
            } else if (UriDirctPage.PAGE_MY_COUPON.equals(uType)) {
				// bannerEvent only chooses which analytics label is recorded under the same event
				// id. The coupon screen opens the same way either way.
				if(bannerEvent) {
					YmAnalysisUtils.customEventWithLable(mContext, "97", "消息入口");
				} else {
					YmAnalysisUtils.customEventWithLable(mContext, "97", "通知（PUSH）点击");
				}

				startMyCouponsActivityFromPush(mContext);
			} else if (UriDirctPage.PAGE_DISCOUNT_ACTIVITY.equals(uType) ||
					UriDirctPage.PAGE_DISCOUNT_ACTIVITY_NOTIFY.equals(uType)) {

				// Both discount hosts log the event under id 91, with a label chosen by
				// bannerEvent, and then open the same discount stage screen.
				if (bannerEvent) {
					YmAnalysisUtils.customEventWithLable(mContext, "91", "push点击入口");
				} else {
					YmAnalysisUtils.customEventWithLable(mContext, "91", "通知");
				}

				DiscountStageActivity.startActivityFromPush(mContext);
			} else if (UriDirctPage.PAGE_GROUPON_DETAIL.equals(uType)) {
				GroupOnDetailActivity.start(mContext, code);
			}  else {
                result = false;
            }
		} catch (Exception e) {
            // Any exception is turned into false; none reaches the caller. A link that fails
            // halfway through may already have started an activity.
            result = false;
        }
		return result;
	}

	/**
	 * A plain serializable holder for a product id, a spec id and a count. Being Serializable lets
	 * it travel in Intent extras or bundles.
	 */
	public static class ShoppingCartItemParam implements Serializable {

		/**
		 * A fixed serialVersionUID keeps serialized copies readable after the class is recompiled.
		 */
		private static final long serialVersionUID = 2009618458577828782L;

		public int count;
		public String productId;
		public String specId;

	}

	/**
	 * 选择图片
	 *
	 * @param activity
	 * @param requestCode
	 */
	public static void pickPicture(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startAddressEdtorActivity(Activity mActivity) {
		Intent mIntent = new Intent(mActivity, AddressAddActivity.class);
		// Request code 0 and no result_flag extra. The two-argument overload sets result_flag to
		// true and lets the caller choose the code.
		mActivity.startActivityForResult(mIntent, 0);
	}

	public static void startAddressEdtorActivity(Activity mActivity, int postionFrom) {
		Intent mIntent = new Intent(mActivity, AddressAddActivity.class);
		mIntent.putExtra("result_flag", true);
		mActivity.startActivityForResult(mIntent, postionFrom);
	}

	public static void startAddressEdtorActivity1(Context context, YMCtoCAddress model) {
		Intent intent = new Intent(context, AddressAddActivity.class);
		// Passes an existing address to the editor. Because it uses startActivity, no result comes
		// back to the caller.
		intent.putExtra("address", model);
		context.startActivity(intent);
	}

	public static void startAddressesActivity(Activity activity, String addressId, int fromFlag, String fromPage) {
		Intent intent = new Intent(activity, AddressesActivity.class);
		intent.putExtra("address_id", addressId);
		// result_flag is always false here. fromFlag serves as the request code, so callers tell
		// returns apart by the value they passed.
		intent.putExtra("result_flag", false);
		intent.putExtra("fromPage", fromPage);
		activity.startActivityForResult(intent, fromFlag);
	}

	/**
	 * 启动 id验证 页.
	 *
	 * @param activity
	 */
	public static void startAuthPostCertificatePage(Activity activity, UploadCardPhotoItemView.PhotoType idCardType) {
		Intent intent = new Intent(activity, AuthPostCertificateActivity.class);
		intent.putExtra("photo_type_key", idCardType);
		// Request code 20001 is fixed, so the caller's onActivityResult must check for that value.
		activity.startActivityForResult(intent, 20001);
	}

	/**
	 * 启动认证页.
	 *
	 * @param activity   fragment/activity
	 * @param verifyType 验证类型
	 * @param requestCode 请求code
	 */
	public static void startAuthVerifiedPage(Activity activity, AuthVerifiedActivity.VerifiedType verifyType, String
			renewVerifiedKey, int requestCode) {
		Intent intent = new Intent(activity, AuthVerifiedActivity.class);
		intent.putExtra("verified_type_key", verifyType);
		intent.putExtra("renew_verified_key", renewVerifiedKey);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startAuthVerifiedPage(Activity activity, String renewVerifiedKey, int requestCode) {
		// Defaults the verification type to unverified.
		startAuthVerifiedPage(activity, AuthVerifiedActivity.VerifiedType.unverified, renewVerifiedKey,
				requestCode);
	}

	/**
	 * 启动banner类型Activity.
	 *
	 * @param mContext
	 * @param banner   对象
	 */
	public static void startBannerTypeActivity(Context mContext, Banner banner) {
		int bannerType = banner.getBannerType();
		// Type 1 casts the context to Activity to get a result under request code 1111, so it
		// fails when given a non-Activity context. Types other than 1, 2 and 4 do nothing.
		if (bannerType == 1) {
			BannerProductActivity.startActivity((Activity) mContext, banner, 1111);
		} else if (bannerType == 2) {
			WebViewActivity.startActivity(mContext, banner, 2);
		}
		else if(bannerType == 4) {
			String url = banner.getH5Url();

			// When the banner has share info with a URL, that info is serialised to JSON,
			// URI-encoded and appended as share_info. handlUri later reads it in its
			// native_activity branch. Appending with & assumes the H5 URL already has a query
			// string.
			if(banner.getShareInfo() != null && !TextUtils.isEmpty(banner.getShareInfo().getUrl()))
				url += "&share_info=" + Uri.encode(GsonManager.getGson().toJson(banner.getShareInfo()));

			UiNavigation.handlUri(mContext, url);
		}
	}

	/**
	 * 启动交易沟通界面.
	 *
	 * @param activity
	 * @param bargainMessage 会话对象
	 */
	public static void startBargainTalkActivity(Activity activity, BargainMessage bargainMessage) {
		Intent intent = new Intent(activity, BargainTalkActivity.class);
		intent.putExtra("bargain_list_obj", bargainMessage);
		// The fixed request code 10023 lets the caller recognise this screen's result.
		activity.startActivityForResult(intent, 10023);
	}

	/**
	 * <p/>
	 * 描述 : 启动商品详情页.
	 */
	public static void startDetailActivity(Context context, String productId, String groupon_id, String tracking) {
		Intent intent = new Intent(context, ProductDetailActivity.class);
		// The new-task flag allows a start from an application or service context, as the push
		// path in handlUri does.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString("productId", productId);
		bundle.putString("grouponId", groupon_id);
		bundle.putString("tracking", tracking);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startInviteContactFriend(Context context) {
		// The 0 and 1 passed by these two helpers choose the invite mode inside
		// InviteFriendsActivity.
		InviteFriendsActivity.startActivity(context, 0);
	}

	public static void startInviteWeiboFriend(Context context) {
		InviteFriendsActivity.startActivity(context, 1);
	}

	public static void startMyCouponsActivity(Context context) {
		// Logs analytics and starts without FLAG_ACTIVITY_NEW_TASK, so the context must be able to
		// start activities in its own task. The push variant below skips the logging and adds the
		// flag.
		YmAnalysisUtils.customEventWithLable(context, "97", "我的优惠券");

		Intent intent = new Intent(context, MyCouponsActivity.class);
		context.startActivity(intent);
	}

	public static void startMyCouponsActivityFromPush(Context context) {
		Intent intent = new Intent(context, MyCouponsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * <p/>
	 * 描述 : 启动附近产品页.
	 */
	public static void startNearyActivityFromPush(Context context) {
		Intent intent = new Intent(context, NearbyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * <p/>
	 * 描述 : 启动订单确认页.
	 */
	public static void startOrderConfirmActivity(Context context, CheckoutResult result, String placeId) {
		Intent intent = new Intent(context, OrderConfirmActivity.class);
		intent.putExtra("order_confirm_obj", result);
		// The place id travels under the extra key "0", which OrderConfirmActivity must read under
		// the same key.
		intent.putExtra("0", placeId);
		context.startActivity(intent);
	}

	public static void startOrderPayActivity(Activity activity, Payment payment, boolean goToOrder) {
		Intent intent = new Intent(activity, OrderPayActivity.class);
		intent.putExtra("order_payment_obj", payment);
		intent.putExtra("go_to_order", goToOrder);
		// The fixed request code 10024 comes back to the caller. go_to_order is passed through to
		// the pay screen unchanged.
		activity.startActivityForResult(intent, 10024);
	}

	public static void startOrderPaySuccessActivity(Context context, Payment payment) {
		Intent intent = new Intent(context, OrderPaySuccessActivity.class);
		intent.putExtra("order_payment_obj", payment);
		context.startActivity(intent);
	}

	public static void startPrivateTalking(Activity context, Order orderParam) {
		Intent intent = new Intent(context, PrivateMsgTalkingActivity.class);
		intent.putExtra("order_confirm_param", orderParam);
		context.startActivity(intent);
	}

	public static void startUserProfileActivity(Context context, String uid) {
		Intent intent = new Intent(context, UserProfileActivity.class);
		intent.putExtra("uid", uid);
		// The new-task flag lets this start from contexts that are not activities.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startWebviewActivity(Context context, String url) {
		WebViewActivity.startActivity(context, "", url);
	}

	public static void startZaInstallmentActivity(Context context, String business, PayInstallmentInfo info) {

		// A null info starts nothing. An empty third-party user number is filled in with the
		// current user id, which changes the caller's object.
		if (info != null) {
			if (TextUtils.isEmpty(info.getThirdUserNo())) {
				info.setThirdUserNo(LoginUserManager.getInstance().getCurrentUserId());
			}
			// The installment data goes to the finance module as JSON through FinanceInitor, and
			// that happens before the activity starts. Only the business string is put in the
			// Intent.
			String json = GsonManager.getGson().toJson(info);
			FinanceInitor.setBusinessInfo(json);
			Intent intent = new Intent(context, FinanceWebMainActivity.class);
			intent.putExtra("business", business);
			context.startActivity(intent);
		}
	}

	/**
	 * 发送intent至设备拍照.
	 *
	 * @param activity
	 * @param requestCode
	 */
	public static void takePicture(Activity activity, int requestCode, File outputFile) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT tells the camera app to write the full-size image to outputFile. The result
		// intent then usually carries no image data, and the caller reads the file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
		intent.putExtra("orientation", 0);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Host names that handlUri compares with uri.getHost(). They are matched exactly, with equals,
	 * so a host differing only in case falls through to false.
	 */
	public interface UriDirctPage {
		String PAGE_HOME = "home";
		String PAGE_NEARBY = "nearby";
		String PAGE_PUBLISH = "publish";
		String PAGE_MESSAGE = "message";
		String PAGE_PROFILE = "profile";
		String PAGE_CATEGORY_LIST = "category";
		String PAGE_TAG_LIST = "tag_list";
		String PAGE_BRAND_LIST = "brand_list";
		String PAGE_CATEGORY = "home_category";
		String PAGE_ACTIVITY = "activity";
		String PAGE_NATIVE_ACTIVITY = "native_activity";
		String PAGE_GROUPON = "groupon_product_list";
		String PAGE_USER = "user";
		String PAGE_PRODUCT_DETAIL = "product_detail";
		String PAGE_EVALUATE_LIST = "evaluate_list";
		String PAGE_SHOPPING_CART = "shopping_cart";
		String PAGE_REFUND_LIST = "refund_list";
		String PAGE_REFUND_DETAIL = "refund_detail";
		String PAGE_ORDER_DETAIL = "order_detail";
		String PAGE_ORDER_LIST = "order_list";
		String PAGE_PRIVATE_MESSAGE_SESSION = "private_message_session";
		String PAGE_ACTIVITY_ENROLL = "activity_enroll";
		String PAGE_WEB = "web";
		String PAGE_MESSAGE_REMIND = "message_remind";
		String PAGE_NOT_ACCESSIBLE = "not_accessible";
		String PAGE_MY_COUPON = "my_coupon";
		String PAGE_DISCOUNT_ACTIVITY = "discount_activity";
		String PAGE_DISCOUNT_ACTIVITY_NOTIFY = "discount_activity_notify";
		String PAGE_GROUPON_DETAIL = "groupon_detail";
	}
}
