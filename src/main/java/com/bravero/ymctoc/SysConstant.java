/*
 * Holds app-wide constants and a few mutable statics: integer request codes, storage keys, page
 * addresses, broadcast action names, intent extra keys and list and size limits. The constants are
 * fixed when the class loads. The mutable fields (device id, MAC address, channel, screen metrics,
 * version) stay null or zero until YmApp.onCreate calls initDeviceInfo, which fills them. Code
 * that reads them before the application is created sees those defaults.
 */
package com.bravero.ymctoc;

import android.os.Environment;

public class SysConstant {
    /**
     * Copies the flag parsed in BuildConfig, which is false in this release build, so the two
     * cannot differ at runtime.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * Request codes are not in numeric order (10002 sits after 10005), and other blocks of codes
     * appear below (1–11, 1006, 1025, 10013–10014, 20001–20014). Check a new value against all of
     * them. Today no two request codes here share a value.
     */
    public static final int REQUEST_BANK = 10003;
    public static final int REQUEST_LOGISTIC_COMPANY = 10004;
    public static final int REQUEST_SEND_SMS = 10005;
    public static final int REQUEST_SMS_VERIFY = 10002;
    public static final int REQUEST_SettingActivity = 10006;
    public static final int REQUEST_THIRD_PARTY_LOGIN = 10007;
    public static final int REQUEST_LOGON_FROM_SHOPPING_CART = 10009;
    public static final int REQUEST_LOGON_FROM_MESSAGE = 10010;
    public static final int REQUEST_LOGON_FROM_MY = 10011;
    public static final int REQUEST_MODIFY_NICKNAME = 10016;
    public static final int REQUEST_THIRD_PARTY_BIND_WEIBO = 10017;
    public static final int REQUEST_THIRD_PARTY_BIND_QQ = 10018;
    public static final int REQUEST_THIRD_PARTY_BIND_WEIXIN = 10027;
    public static final int REQUEST_OPERATION_ORDER = 10015;
    public static final int REQUEST_PUBLIC = 10020;
    public static final int REQUEST_LOGOUT = 10021;
    public static final int REQUEST_MY_REGISTER = 10022;
    public static final int REQUEST_CODE_ORDER_CHANGED = 10024;
    public static final int REQUEST_CODE_BARGAIN_CHANGED = 10023;
    public static final int REQUEST_CODE_UNBOUND = 10025;//我的卖家页面解除关注抵用券
    public static final int REQUEST_CODE_UNBOUND_VERIFY = 10026;//解除关注成功对话框
    /**
     * These two use four-digit values, outside the five-digit range the codes around them use.
     */
    public static final int REQUEST_CODE_TO_PIC_VIEW_PAGER = 1025;
    public static final int REQUEST_CODE_TO_SELECT_DIALOG = 1006;
    public static final int REQUEST_CODE_TO_PUBLIC_TOPIC = 10028;//发布话题页面

    /**
     * The prefix of this action differs from the application id, so senders and receivers must use
     * this constant rather than build the name from PACKAGE_NAME.
     */
    public static final String BROADCAST_WECHAT_PAY = "com.bravero.ym.broadcast_wechat_pay";
    /**
     * qq平台分享
     */
    public static final String QQ = "qq";

    /**
     * Keys for the last located position and city name. Whoever reads a value must use the same
     * constant that wrote it.
     */
    public final static String SP_LATITUDE = "lat";
    public final static String SP_LONGITUDE = "lon";
    public final static String SP_LOCATION_CITY_NAME = "localName";
    //定位父区域
    public final static String SP_LOCATION_PARENT_NAME = "location_parent_Name";

    /**
     * A key separate from SP_LOCATION_CITY_NAME, so storing a chosen city leaves the located city
     * untouched, and the other way round.
     */
    public final static String SP_SELECT_CITY_NAME = "cityName";
    //token
    public final static String SP_QINIU_IMAGE_UPLOAD_TOKEN = "upload_image_token";
    //是否过期
    public final static String SP_QINIU_IMAGE_CURRENT_TIME = "image_current_time";

    //token
    public final static String SP_QINIU_VOICE_UPLOAD_TOKEN = "upload_voice_token";
    //是否过期
    public final static String SP_QINIU_VOICE_CURRENT_TIME = "voice_current_time";
    /**
     * Paired keys. The _LAST_DAY entry is stored beside SP_DETAIL_SHARE_HONGBAO under its own key,
     * so each can be read or cleared on its own.
     */
    public final static String SP_DETAIL_SHARE_HONGBAO_LAST_DAY = "detail_share_hongbao_last_day";
    public final static String SP_DETAIL_SHARE_HONGBAO = "detail_share_hongbao";

    public static final String SP_CHECK_SERVICE_MASK = "check_service_mask";
    /**
     * h5的自定义地址前缀
     */
    public final static String APP_SCHEME = "liequ";

    /**
     * The query string of this address fixes the view mode and partner number. Changing either
     * means editing this literal.
     */
    public static final String H5_ZA_AGREEMENT = "https://one.minofen.com/fcp/fcp-sdk/useragreement?view=only&partnerNo=1";
    /**
     * 运营-商家认证-授权-特权
     */
    public static final String H5_AUTH_PRIVILEGE = "http://shop.example/Help/problem/platform/mobile/item/after/more/7";
    /**
     * 运营-会员相关-会员等级 -权限信息
     */
    public static final String H5_AUTH_USER_LEVEL = "http://shop.example/H5/do/name/gradeinfo";

    /**
     * 招商政策H5地址
     */
    public static final String H5_BUSSINESS_POLICY = "http://shop.example/H5/do/name/zhaoshang";

    /**
     * 运营-保障-验货真相
     */
    public static final String H5_CHECK_SERVICE_DESC = "http://shop.example/H5/do/name/inspectiondesc";

    /**
     * The extra key under which a message count travels with the broadcast named by
     * INTENT_FILTER_FOR_MESSAGECOUNT_NAME.
     */
    public final static String INTENT_KEY_FOR_MESSAGECOUNT_NAME = "msg_count";
    public final static String INTENT_FILTER_FOR_MESSAGECOUNT_NAME = SysConstant.PACKAGE_NAME + ".action.messagecount";
    /** Local broadcast asking the message lists to reload (a push of a new message arrived). */
    public final static String INTENT_FILTER_FOR_REFRESH = SysConstant.PACKAGE_NAME + ".action.refresh";
    /**
     * Unlike the action strings above, this name has no package prefix. Incoming notification
     * actions must equal it exactly.
     */
    public static final String ZA_SDK_NOTIFICATION_ACTION = "ZAFSDKNotification";
    /**
     * Error codes share the int type with request codes but form a separate value space: 97 here
     * and 6000 in ERROR_CODE_USER_BLOCK. Compare them only with response error codes.
     */
    public static final int ERROR_CODE_DISCOUNT_NOT_ENROLL = 97;

    /**
     * Codes for resuming an action after login use small values from 1 to 11. Each value names one
     * pending action, so a result can be matched back to the step that asked for login.
     */
    public static final int REQUEST_CODE_TO_COMMENT_SUECCES = 9;
    public static final int REQUEST_CODE_TO_LOGON_ADD_TO_SHOPPING_CART = 11;
    public static final int REQUEST_CODE_TO_LOGON_BARGAIN = 1;
    public static final int REQUEST_CODE_TO_LOGON_BUY_NOW = 2;
    public static final int REQUEST_CODE_WEB_VIEW_CONSULT = 20003;

    //登录后收藏或者取消收藏
    public static final int REQUEST_CODE_TO_LOGON_ADD_FAVORITE = 3;

    //登录后评论
    public static final int REQUEST_CODE_TO_LOGON_COMMENT = 4;

    //登录后使用回复功能
    public static final int REQUEST_CODE_TO_LOGON_COMMENT_REPLY = 5;

    //登录后与卖家联系
    public static final int REQUEST_CODE_TO_LOGON_CONNECT_SELLER = 6;
    //登录后讨价还价
    public static final int REQUEST_CODE_TO_LOGON_PERMUTE = 7;

    public static final int REQUEST_CODE_TO_LOGON_INSTALLMENT = 8;

    /**
     * Codes from 20001 to 20014 form a second block, spread over the lines below out of order.
     */
    public final static int REQUEST_CODE_REPLY_RATE = 20006; // 请求回复率H5网页
    public final static int REQUEST_CODE_TO_LOGON_SHOPPING_CART = 10; // 登录后前往购物车页面
    public static final int REQUEST_CODE_TO_LOGON_WEBVIEW = 20007; // 登陆后前往网页
    //地址管理
    public static final int REQUEST_CODE_ADDRESS_MANAGER = 20005;
    //拉黑用户
    public static final int REQUEST_CODE_BLOCK_USER = 20004;

    public static final int REQUEST_CODE_TO_LOGON_REMIND = 20008;

    public static final int REQUEST_CODE_DISCOUNT = 20009;

    public static final int REQUEST_CODE_TO_LOGON_MY_REMIND = 20010;//点我的提醒

    public static final int REQUEST_CODE_TO_LOGON_SELLER_ENROLL = 20011;//卖家报名

    public static final int REQUEST_CODE_TO_LOGON_GET_COUPON = 20012;//异步返回领取抵用券

    public static final int REQUEST_CODE_PAY_SUCCESS = 20013;//支付成功

    /**
     * These two are in the 10000 block even though they are declared among the 20000 codes.
     */
    public static final int REQUEST_WITHDRAW = 10014;//提现
    public static final int REQUEST_BIND_WITHDRAW_ACCOUNT = 10013;//绑定账号
    public static final int REQUEST_CODE_AUTH_POST_PHOTO = 20001;//发送图片用于提交认证申请
    public static final int REQUEST_CODE_AUTH_RENEW_VERIFIED = 20002;//请求续期
    public final static int REQUEST_CODE_TO_LOGON_REPORT = 20014;//点击举报或提交举报
    public static final int ERROR_CODE_USER_BLOCK = 6000;

    /**
     * Literal labels for the "all" choices. FULL_TAG is the one-character prefix that the other
     * three strings begin with, so a check with startsWith(FULL_TAG) matches all four.
     */
    public static final String FULL_TAG = "全";
    public static final String FULL_COUNTRY_TAG = "全国";
    public static final String FULL_ALL_CATEGORY_TAG = "全部分类";
    public static final String FULL_CATEGORY_TAG = "全部";

    /**
     * Null until YmApp.initDeviceInfo runs: it sets MAC_ADDRESS and DEVICEID, and initChannel sets
     * CHANNEL. If no market channel is found, CHANNEL falls back to a fixed string and is never
     * left empty.
     */
    public static String MAC_ADDRESS;
    public static String DEVICEID;
    public static String SM_DEVICEID;
    public static String CHANNEL;

    /**
     * Screen size in the units DeviceInfoUtils returns. Both are 0 until initDeviceInfo has run,
     * so layout code using them before startup would divide or scale by zero.
     */
    public static int SCREENWIDTH;
    public static int SCREENHEIGHT;

    /**
     * Density values, also filled by initDeviceInfo and 0 before that.
     */
    public static float SCREENDENSITY;
    public static float SCREENDENSITYDPI;
    public static float SCREENSCALEDDENSIT;

    /**
     * Read at runtime from the installed package by initDeviceInfo, not copied from BuildConfig.
     */
    public static String VERSION_NAME;
    public static int VERSION_CODE;
    /**
     * Starts as the application id and is replaced in initDeviceInfo with the package name
     * reported at runtime. ConfigUtils.initPreferences then receives that value.
     */
    public static String PACKAGE_NAME = "com.bravero.ymctoc";

    /**
     * Computed once when the class first loads, from the external storage root. Because it ends
     * with a slash, PIC_PATH appends its folder directly, giving <root>/liequ/image/.
     */
    public static final String SAVE_PATH_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/liequ/";
    public static final String PIC_PATH = SAVE_PATH_SDCARD + "image/";

    /**
     * Fields of an interface are implicitly public static final, so these act as shared keys and
     * limits, reachable as SysConstant.Constants.NAME.
     */
    public static interface Constants {
        public static final int LIST_AT_LEAST = 3;
        public static final String EXTRA_IS_FORM_SMS_SETTING = "is_from_sms_setting";
        public static final String EXTRA_IS_FROM_PUSH = "isFromPush";
        /**
         * The flag value is the string "0", not a number, so whoever reads the extra must compare
         * it as a string.
         */
        public static final String EXTR_FOR_RESULT = "result_flag";
        public static final String EXTR_FLAG_FROM_SHOPPING_PAGE = "0";

        public static final String EXTR_ORDER_OBJ = "order";
        public static final String EXTR_ORDER_PAYMENT_OBJ = "order_payment_obj";
        public static final String EXTR_ADDRESS_OBJ = "address";
        public static final String EXTR_REFUND_DETAIL = "refund_detail_page";
        public static final String EXTR_ADDRESS_ID = "address_id";
        public static final String EXTR_GROUP_ID = "group_id";

        /**
         * Source markers are compared as plain strings. FROM_SEND_GOODS holds an activity-style
         * name, while the others use short camel-case names, so the exact literal matters.
         */
        public static final String FROM_SETTINGACTIVITY = "settingActivity";
        public static final String FROM_ORDERDETAIL = "orderDetail";
        public static final String FROM_REFUNDDETAIL = "refundDetail";
        public static final String FROM_SEND_GOODS = "WriteLogisticActivity";
        public static final String EXTRA_CATEGORY_ID = "category_id";
        public static final String EXTRA_LABEL = "label";
        public static final String EXTRA_SEARCH_KEY_WORD = "search_key_word";
        public static final String EXTRA_EVALUATE_OBJ = "evaluate";
        public static final String EXTRA_IS_SCROLL_TO_COMMENT = "is_scroll";
        public static final String EXTRA_IS_GO_TO_ORDER = "go_to_order";//进入评价页面后，返回商同时进入订单列表
        public static final String EXTRA_PHONE_DESC = "phone_desc";
        public static final String EXTRA_PRICE = "extra_price";
        public static final String EXTR_BARGAIN_LIST_OBJ = "bargain_list_obj";//议价列表
        public static final String EXTR_MSG_OBJ = "msgtype";
        public static final String EXTRA_SHARE_INFO = "share_info";
        /**
         * Generic extras that several screens reuse to pass an object, name, count, enum or id
         * without defining keys of their own.
         */
        public static final String EXTRA_COMMON_OBJ = "common_obj";//用以取得父页面的某种特定类型数据的实例
        public static final String EXTRA_COMMON_NAME = "common_name";//名称
        public static final String EXTRA_COMMON_COUNT = "common_count";//数量
        public static final String EXTRA_COMMON_ENUM = "common_enum";//枚举
        public static final String EXTRA_COMMON_UNIQUE_ID = "common_unique_id";//唯一id
        public static final String EXTRA_ACTIVITY_ID = "activity_id";//话题id
        public static final String EXTRA_ACTIVITY_NAME = "activity_name";//话题名称

        public static final int CONTENT_LIMIT = 140;

        public static final String EXTR_ORDER_CONFIRM_OBJ = "order_confirm_obj";
        public static final String EXTR_ORDER_CHECK_ADDRESS = "order_check_address";
        public static final String EXTR_ORDER_CONFIRM_PARAM = "order_confirm_param";
        public static final String EXTRA_TRACING = "tracing";
        public static final String EXTRA_PRODUCT_OBJ = "product_obj"; // 用以取得产品详情页的产品实例
        public static final String EXTRA_NEED_ORI_PRODUCT = "need_ori_product"; // 是否需要得到产品详情页的原产品实例
        public static final String EXTRA_SEARCH_FROM = "search_from";
        public static final String EXTRA_DATE_STR = "date_str";
        public static final String EXTRA_NEARBY_CITY = "nearby_city";

        //筛选
        public static final String EXTRA_FILTER_OPTION = "filter_option";
        //广告
        public static final String EXTRA_BANNER = "banner";
        public static final String EXTRA_BASE_OPTIONS = "base_options";
        //跟踪页面
        public static final String EXTRA_TRACKING = "tracking";
        public static final String EXTRA_FROM = "from";

        //举报类型
        public static final String EXTRA_REPORT_TYPE = "report_type";
        //回调请求
        public static final String EXTRA_REQUEST_CODE = "request_code";
        //是否支持验货
        public static final String EXTRA_IS_SUPPORT_CHECK = "is_support_check";
        public static final String EXTRA_NO_PROBLEM = "no_problem";

        /**
         * 8 rows for the back-to-top button; the list-view variant below doubles it: 8 * 2 = 16.
         */
        public static final int LIST_COUNT_OF_SHOW_BACK_TOP = 8;
        public static final int LIST_VIEW_SHOW_BACK_TOP_COUNT = LIST_COUNT_OF_SHOW_BACK_TOP * 2;
        /**
         * Page size for list requests. A page that returns fewer than 20 items is a sign that no
         * more pages follow.
         */
        public static final int REQUEST_COUNT = 20; //每次请求的条数
        /**
         * 99999999 has eight digits and fits well inside an int, whose maximum is 2147483647.
         */
        public static final int PRICE_MAX_VALUE = 99999999;//价格最大值
        /**
         * Counts above 99 are meant to be shown capped at this value.
         */
        public static final int MESSAGE_COUNT_MAX_VALUE = 99;//消息个数最大值
        public static final int IMG_MAX_HEIGHT = 1280;//图片的最大高度

        /**
         * Extra key for the URI carried by a push that opens a screen.
         */
        public static final String EXTRA_PUSH_URI = "push_uri";

    }
}
