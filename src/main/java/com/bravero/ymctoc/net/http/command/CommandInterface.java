/*
 * Declares string constants that name commands, one constant per command key, with values written
 * in lower-case snake case except for a single mixed-case key. There is no logic, state or call
 * order here; each value is a compile-time constant usable in switch labels. Because the interface
 * extends DeprecatedCommand, every constant declared there is also reachable through
 * CommandInterface and through any class that implements it. Several keys come in families that
 * differ only by a suffix such as _two, _three or _v33, and each member of a family is a separate
 * string, so picking one selects a different command.
 */
package com.bravero.ymctoc.net.http.command;

/**
 * Every field here is implicitly public, static and final, so no instance is needed and values
 * cannot be reassigned. A field declared here with the same name as one inherited from
 * DeprecatedCommand would hide the inherited one for code that reads it through this interface.
 */
public interface CommandInterface extends DeprecatedCommand {

    /**
     * LOG_IN and LOGIN_FROM_OTHER_PLATFORM are different keys, so a login path must choose one
     * explicitly.
     */
    String LOG_IN = "log_in";

    String LOGIN_FROM_OTHER_PLATFORM = "login_from_other_platform";

    String LOG_OUT = "log_out";

    String GET_USER_CATEGORY = "get_user_category";

    String REGISTER_COMPLETE_INFORMATION = "register_complete_information";

    String BIND_MOBILE_CHECK_ACCOUNT = "bind_mobile_check_account";

    String REGISTER_SEND_VERIFICATION_CODE = "register_send_verification_code";

    String BIND_MOBILE = "bind_mobile";

    String GET_USER_SALT = "get_user_salt";

    String SM_DEVICE_ID = "sm_device_id";

    String GET_BANNER_INFO = "get_banner_info";

    String GET_MY_FRIEND = "get_my_friend";

    /**
     * The constant name and its value are spelled differently, so code matching incoming keys must
     * compare against upload_contacts, the value, rather than anything derived from the name.
     */
    String UOLOAD_CONTACTS = "upload_contacts";

    String UPDATE_INFO = "update_info";

    String CHECK_VERSION = "check_version";

    String UPDATE_ADDRESS = "update_address";

    String GET_ADDRESS_LIST = "get_address_list";

    String ADD_ADDRESS = "add_address";

    String DELETE_ADDRESS = "delete_address";

    String INVITE_USER = "invite_user";

    String GET_BANK_LIST = "get_bank_list";

    String GET_ACCOUNT = "get_account";

    String EXCHANGE_COUPON = "exchange_coupon";

    String GET_COUPON = "get_coupon";

    String GET_COUPONS = "get_coupons";

    String GET_CATEGORY_INFO = "get_category_info";

    String GET_AREA_INFO = "get_area_info";

    String BANNER_PRODUCTS = "banner_products";

    String GET_CATEGORY_BY_TITLE = "get_category_by_title";

    String GET_PRODUCT_BY_ID = "get_product_by_id" ;

    String GET_PRODUCT_SKU_INFO = "get_product_sku_info";

    String ADD_SHOPPINGCART_ITEM = "add_shoppingcart_item";

    String GET_SHOPPINGCART = "get_shoppingcart";

    String REMOVE_SHOPPINGCART_ITEMS = "remove_shoppingcart_items";

    String MODIFY_SHOPPINGCART_ITEMS = "modify_shoppingcart_items";

    String BUY_PRODUCT = "buy_product";

    String SEARCH_PRODUCT = "search_product";

    String SEARCH_BRAND = "search_brand";

    String SEARCH_TOPIC = "search_topic";

    String SET_REFEREE = "set_referee";

    String GET_SHARE_INFO = "get_share_info";

    String GET_MY_HOME = "get_my_home";

    String GET_DETAIL_MORE = "get_detail_more";

    String ADD_MYFAVORITE = "add_myfavorite";

    String GET_MYFAVORITE = "get_myfavorite";

    String PUBLISHED_GOODS = "published_goods";

    String PUBLISHED_TOPIC = "published_topic";

    String ALL_CATEGORY = "all_category";

    /**
     * This value mixes upper and lower case; String.equals is case-sensitive, so lower-casing keys
     * before comparing would stop it from matching.
     */
    String MOVE_SCITEM_TO_FAVORITES = "move_SCItem_to_favorites";

    String BIND_ALIPAY = "bind_alipay";

    String UN_BIND_ALIPAY = "un_bind_alipay";

    String GET_DEALRECORD = "get_dealrecord";

    String UPDATE_CONFIRM_ORDER = "update_confirm_order";

    String QUERY_FREIGHT = "query_freight";

    String BUY_BARGAIN_PRODUCT = "buy_bargain_product";

    String GET_ORDER_INFO = "get_order_info";

    String CANCEL_ORDER = "cancel_order";

    String GET_ORDER_SETTLEMENT_INFO = "get_order_settlement_info";

    String REFRESH_ORDER_PAYMENT = "refresh_order_payment";

    String BUY_PROLONG_ORDER = "buy_prolong_order";

    /**
     * DELETE_ORDER and DEL_ORDER further down hold different values, delete_order and del_order,
     * and are not interchangeable.
     */
    String DELETE_ORDER = "delete_order";

    String APPLY_REFUND = "apply_refund";
    
    String APPLY_RECEIVE_GOODS = "apply_receive_goods";

    String REQUEST_ID_CERT_INFO = "request_id_cert_info";

    String REGISTER_ID_CERT_INFO = "register_id_cert_info";

    String BUY_PERMUTE_PRODUCT = "buy_permute_product";

    String PERMUTE = "permute";

    String BIND_BANK = "bind_bank"; //绑定银行卡

    String UN_BIND_BANK = "un_bind_bank"; //解绑银行卡

    String WITH_DRAW = "with_draw";

    String PAY_ORDER = "pay_order";

    String REJECT_REFUND ="reject_refund";

    String ACCEPT_CANCEL_ORDER ="accept_cancel_order";

    /**
     * ACCEPT_REFUND and ACCEPT_REFUND_V33 are two distinct keys that coexist; nothing in this
     * interface chooses between them, that is left to the caller.
     */
    String ACCEPT_REFUND ="accept_refund";

    String ACCEPT_REFUND_V33 = "accept_refund_v33";

    String CANCEL_REFUND = "cancel_refund";

    String GET_BUY_ORDER_LIST = "get_buy_order_list";

    String GET_CANCEL_ORDER_REASON_LIST = "get_cancel_order_reason_list";

    String GET_SELL_ORDER_LIST = "get_sell_order_list";

    String GET_BUYER_REFUND_LIST = "get_buyer_refund_list";

    String GET_SELLER_REFUND_LIST = "get_seller_refund_list";

    String GET_REFUND_DETAIL = "get_refund_detail";

    String MODIFY_PRICE_ORDER = "modify_price_order";

    String ACCEPT_PRODUCT_MODIFIED_PRICE = "accept_product_modified_price";

    String GET_CANCEL_ORDER_TIPS = "get_cancel_order_tips";

    String BARGAIN_SELLER_AGREE = "bargain_seller_agree";

    String BARGAIN_SELLER_REJECT = "bargain_seller_reject";

    String REJECT_REFUND_V33 = "reject_refund_v33";

    String PERMUTE_SELLER_AGREE = "permute_seller_agree";

    String PERMUTE_SELLER_REJECT = "permute_seller_reject";

    /**
     * The region lookups come in pairs per level, province, city and district, each with a plain
     * key and a _for_address key; every one of the eight values is distinct.
     */
    String GET_LINKED_PROVINCE = "get_linked_province";

    String GET_LINKED_PROVINCE_FOR_ADDRESS = "get_linked_province_for_address";

    String GET_PROVINCE = "get_province";

    String GET_PROVINCE_FOR_ADDRESS = "get_province_for_address";

    String GET_CITY = "get_city";

    String GET_CITY_FOR_ADDRESS = "get_city_for_address";

    String GET_DISTRICT = "get_district";

    String GET_DISTRICT_FOR_ADDRESS = "get_district_for_address";

    String CANCEL_MYFAVORITE = "cancel_myfavorite";

    String ADD_FEEDBACK = "add_feedback";

    String GET_ACTIVITY_INFO = "get_activity_info";

    String GET_GROUPON_INFO = "get_groupon_info";

    String REQUEST_SMS_VERIFY = "request_sms_verify";

    String MOBILE_BIND_BANK = "mobile_bind_bank";

    String RESET_PWD = "reset_pwd";

    String UPDATE_PWD = "update_pwd";

    String SEND_REFUND_GOODS = "send_refund_goods";

    String SEND_GOODS = "send_goods";

    String SEND_GOODS_BY_BRAVERO = "send_goods_by_bravero";

    String GET_LOGISTIC_INFO = "get_logistic_info";

    String GET_LOGISTIC_INFO_REFUND = "get_logistic_info_refund";

    String LOGISTIC_COMPANY_LIST = "logistic_company_list";

    String GET_EXPRESS_NAME_BY_NUM = "get_express_name_by_num";

    String CONFIRM_RECEIVED_GOODS = "confirm_received_goods";

    String GET_FRIEND_SINA = "get_friend_sina";

    String ADD_FRIEND = "add_friend";

    String DELETE_FRIEND = "delete_friend";

    String ENROLL_DISCOUNT_ACTIVITY = "enroll_discount_activity";

    String GET_DISCOUNT_ACTIVITY = "get_discount_activity";

    String CANCEL_ACTIVITY_ENROLL = "cancel_activity_enroll";

    String GET_ENROLL = "get_enroll";

    String CONFIRM_ORDER = "confirm_order";

    /**
     * PUBLIC_PRODUCT_THREE and PUBLIC_PRODUCT_FOUR end in words rather than digits, and their
     * values follow the same spelling.
     */
    String PUBLIC_PRODUCT_THREE = "public_product_three";

    String EDIT_REFUND = "edit_refund";
    
    String EDIT_REFUND_INSTANT = "edit_refund_instant";

    String GET_TOPICS_BY_TAG = "get_topics_by_tag";

    String GET_TAGS = "get_tags";

    String PUBLIC_PIC = "public_pic";

    String PUBLIC_PRODUCT_FOUR = "public_product_four";

    String PUBLIC_TOPIC = "public_topic";

    String GET_TOPIC_DETAIL = "get_topic_detail";

    String GET_TOPIC_COMMENT = "get_topic_comment";

    String SEND_TOPIC_COMMENT = "send_topic_comment";

    String GET_TOPICS = "get_topics";

    String GET_CITY_PRODUCT_RESULT = "get_city_product_result";

    String GET_NEARBY_RESULT = "get_nearby_result";

    String GET_NEARBY_RESULT_WITHOUT_SELLER = "get_nearby_result_without_seller";

    String CITY_RESULT_FILTER = "city_result_filter";

    String CITY_SEARCH_TAG = "city_search_tag";

    String NEARBY_SEARCH_HOT = "nearby_search_hot";

    /**
     * GET_CITY_NAME and GET_CITYNAME differ only by one underscore, get_city_name against
     * get_cityname, yet they are different strings and never compare equal.
     */
    String GET_CITY_NAME = "get_city_name";

    String GET_CITYNAME = "get_cityname";

    String SCENE_TRADE_GOODS = "scene_trade_goods";

    String BARGAIN_CHAT = "bargain_chat";

    String PERMUTE_TALK = "permute_talk";

    String SCENE_TRADE_CONFIRM = "scene_trade_confirm";

    /**
     * Keys ending in _two form a family alongside plain keys of the same stem, for example
     * SEARCH_PRODUCT and SEARCH_PRODUCT_TWO; each pair holds two separate values.
     */
    String GET_POLICY_TWO = "get_policy_two";

    String GET_PRODUCT_BY_FILTER_TWO = "get_product_by_filter_two";

    String GET_MY_PUB_TWO =  "get_my_pub_two";

    String SUGGEST_TWO = "suggest_two";

    String SUGGEST_BRAND_TWO = "suggest_brand_two";

    String SEARCH_PRODUCT_TWO = "search_product_two";

    String GET_PRODUCT_BY_BRAND_ID_TWO = "get_product_by_brand_id_two";

    /**
     * This constant is named in lower case, unlike the rest, and must be referenced exactly as
     * get_sys_config.
     */
    String get_sys_config = "get_sys_config";

    String CHECKOUT_SHOPPINGCART_ITEMS = "checkout_shoppingcart_items";

    String SEND_PERMUTE_MESSAGE = "send_permute_message";

    String GET_OTHER_USER_INFO = "get_other_user_info";

    String UPLOAD_VOICE = "upload_voice";

    String GET_GOODS_COMMENT_LIST = "get_goods_comment_list";

    String SEND_MESSAGE = "send_message";

    String SEND_MESSAGE_LQ = "send_message_lq";

    /**
     * The constant name spells the word differently from its value, add_myfavorite_topic, which
     * shares its stem with CANCEL_MYFAVORITE_TOPIC below.
     */
    String ADD_MYFACORITETOPIC = "add_myfavorite_topic";

    String CANCEL_MYFAVORITE_TOPIC = "cancel_myfavorite_topic";

    /**
     * As with the add key above, the value is get_myfavorite_topic despite the spelling of the
     * constant name.
     */
    String GET_MYFACORITETOPIC = "get_myfavorite_topic";

    String SEND_SUGGESTION = "send_suggestion";

    String SET_MESSAGES_READ = "set_messages_read";

    String PRODUCT_REFRESH = "product_refresh";

    String GET_PRIVACY_SET = "get_privacy_set";

    String PRIVACY_SETTING = "privacy_setting";

    String GET_NOTIFICATION_SET = "get_notification_set";

    String NOTIFICATION_SETTING = "notification_setting";

    String GET_UNREAD_MSG = "get_unread_msg";

    String POLLING_MSG = "polling_msg";

    String GET_MY_PUB_TOPIC = "get_my_pub_topic";

    String REMOVE_SESSION = "remove_session";

    String GET_TRANSACTION_REMIND_LIST = "get_transaction_remind_list";

    String REMOVE_TRANSACTION_REMIND = "remove_transaction_remind";

    String SUGGEST = "suggest";

    String GET_NOTIFICATION_LIST = "get_notification_list";

    String REMOVE_NOTIFICATION = "remove_notification";

    String GET_PRODUCT_ACTIVITY_ENROLL_INFO = "get_product_activity_enroll_info";

    String GET_CONFIG_BY_KEY = "get_config_by_key";

    String REQUEST_CUSTOMER_SERVICE = "request_customer_service";

    String DELETE_MYPUB_PRODUCT = "delete_mypub_product";

    String DELETE_MYPUB_TOPIC = "delete_mypub_topic";

    /**
     * DELETE_COMMENT and DEL_COMMENT further down both hold delete_comment, so they compare equal
     * and cannot both appear as case labels in the same switch, which would be a duplicate label.
     */
    String DELETE_COMMENT = "delete_comment";

    String NEARBY_FILTER_OPTIONS = "nearby_filter_options";

    /**
     * NEARBY_FILTER_OPTIONS and its _TWO variant are separate keys, and FILTER_OPTIONS below is a
     * third, unrelated value.
     */
    String NEARBY_FILTER_OPTIONS_TWO = "nearby_filter_options_two";

    String NEARBY_GET_PRODUCT_BY_FILTER = "nearby_get_product_by_filter";

    String GET_RECOMMAND_PRICE = "get_recommand_price";

    String FILTER_OPTIONS = "filter_options";

    String SUGGEST_NEARBY = "suggest_nearby";

    String GET_IDLE_GOODS_LIST = "get_idle_goods_list";

    String GET_MARKERS_BY_DISTANCE = "get_markers_by_distance";

    String GET_MARKERS_BY_LEVEL = "get_markers_by_level";

    String GET_PRODUCTS_BY_MARKER = "get_products_by_marker";

    String GET_MARKERS_BY_GESTURE = "get_markers_by_gesture";

    String GET_MARKERS_BY_GESTURE_TWO = "get_markers_by_gesture_two";

    String GET_MY_GROUPONS = "get_my_groupons";

    String GET_MY_CHANGE_ABLE_PRODUCTS = "get_my_change_able_products";

    /**
     * Three cash-account checks exist, plain, _two and _three, each a separate value;
     * CHECK_WITH_DRAW_MONEY below is a fourth, distinct key.
     */
    String CHECK_CASH_ACCOUNT = "check_cash_account";

    String CHECK_CASH_ACCOUNT_TWO = "check_cash_account_two";

    String CHECK_CASH_ACCOUNT_THREE = "check_cash_account_three";

    String CHECK_WITH_DRAW_MONEY = "check_with_draw_money";

    String SMS_NOTIFY_SETTING = "sms_notify_setting";

    String GET_SMS_NOTIFY_SET = "get_sms_notify_set";

    /**
     * Refund escalation has four keys, buyer and seller each with a plain and a _v33 form, so a
     * handler covering both roles and both forms must list all four.
     */
    String REFUND_NEED_SERVICE_BUYER = "refund_need_service_buyer";

    String REFUND_NEED_SERVICE_BUYER_V33 = "refund_need_service_buyer_v33";

    String REFUND_NEED_SERVICE_SELLER = "refund_need_service_seller";

    String REFUND_NEED_SERVICE_SELLER_V33 = "refund_need_service_seller_v33";

    String GET_GROUPON_LIST = "get_groupon_list";

    String WITHDRAW_DETAIL = "withdraw_detail";

    String REPORT_USER = "report_user";

    String GET_REPORT_CONTENT = "get_report_content";

    String BLOCK_USER = "block_user";

    String BLOCKED_USER_LIST = "blocked_user_list";

    String GET_QINIU_UPLOAD_TOKEN = "get_qiniu_upload_token";

    String REPORT_PRODUCT = "report_product";

    String GET_IDLE_HOT_GOODS_LIST = "get_idle_hot_goods_list";

    String GET_IDLE_HOT_GOODS_BANNER = "get_idle_hot_goods_banner";

    String GET_CHECK_SERVICE_OPTIONS = "get_check_service_options";

    String CONFIRM_CHECK_SERVICE_REPORT = "confirm_check_service_report";

    String GET_APPSTORE_REVIEW_STATUS = "get_appstore_review_status";

    String QUERY_COUPON_ORDER_INFO = "query_coupon_order_info";

    String GET_COMMENT_LIST = "get_comment_list";

    String REPLY_RATE = "reply_rate";

    String GET_PAY_SUCCESS_INFO = "get_pay_success_info";

    String RATE_SELLER = "rate_seller";

    String GET_EXERCISE_LIST = "get_exercise_list";

    String GET_INIT_REFUND_INFO = "get_init_refund_info";

    String SEARCH_HOT = "search_hot";

    /**
     * Holds the same value as DELETE_COMMENT above; either constant can be used and equality
     * checks treat them as one command. DEL_TOPIC_COMMENT below is a different value.
     */
    String DEL_COMMENT = "delete_comment";

    String DEL_TOPIC_COMMENT = "del_topic_comment";

    String CHECKOUT_SHOPPINGSELECT_ITEMS = "checkout_shoppingselect_items";
    
    String GET_SHOPPING_SELECT = "get_shopping_select";

    String UPDATE_PUSH_ID = "update_push_id";

    String REFUND_REASON = "refund_reason";

    String GET_PRIVATE_MESSAGE_LIST = "get_private_message_list";

    /**
     * The constant name has MESSAGES while the value uses the singular, get_private_message_talk.
     */
    String GET_PRIVATE_MESSAGES_TALK = "get_private_message_talk";

    String SEND_SMS_VERIFY = "send_sms_verify";

    String BARGAIN_TALK = "bargain_talk";

    String GET_SEARCH_LABEL_LIST = "get_search_label_list";

    String DEL_COMMENT_SESSION = "del_comment_session";

    /**
     * Value del_order, distinct from delete_order held by DELETE_ORDER.
     */
    String DEL_ORDER = "del_order";

    String GET_REMINDED_DISCOUNT_GOODS = "get_reminded_discount_goods";

    String SET_PRODUCT_DISCOUNT_REMIND = "set_product_discount_remind";

    /**
     * The value begins with delet_, not the spelling in the constant name, so matching on a
     * name-derived string would miss it.
     */
    String DELETE_MYFAVORITE_INVALID_GOODS = "delet_myfavorite_invalid_goods";

    String DELETE_ALL_TOPIC = "delete_all_topic";

    String GET_EVALUATES = "get_evaluates";

    String GET_TRADE_BARGAIN = "get_trade_bargain";

    String GET_EVALUATES_BY_PRODUCT_ID = "get_evaluates_by_product_id";

    String GET_EVALUATES_BY_ORDER_ID = "get_evaluates_by_order_id";

    /**
     * The value is get_stage_goods, which shares no words with the constant name beyond get and
     * goods; search by value when tracing where this key is handled.
     */
    String GET_DISCOUNT_GOODS = "get_stage_goods";

    String GET_INSTALLMENT_LIST = "get_installment_list";

    String GET_ORDER_PAY_INFO = "get_order_pay_info";

    String GET_HOME_FLOOR = "get_home_floor";

    String GET_HOME_FLOAT_LAYER = "get_home_float_layer";

    /**
     * The two change_detail keys name separate entry points, one from the changeable-products list
     * and one from talk, with distinct values.
     */
    String CHANGE_DETAIL_FROM_MY_CHANGE_ABLE_PRODUCTS = "change_detail_from_my_change_able_products";

    String CHANGE_DETAIL_FROM_TALK = "change_detail_from_talk";

    String GET_USER_INFO = "get_user_info";

    String GET_NEARBY_CITY = "get_nearby_city";

    /**
     * GET_CONTACTS is distinct from the upload_contacts key held by UOLOAD_CONTACTS; one cannot
     * stand in for the other.
     */
    String GET_CONTACTS = "get_contacts";

}
