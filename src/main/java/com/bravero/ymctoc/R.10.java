package com.bravero.ymctoc;

public final class R {

    public static final class drawable {
        public static final int btn_blue_bottom_pressed = 2130837567;

        public static final int btn_blue_bottom_selector = 2130837568;

        public static final int btn_blue_translucentred_selector = 2130837569;

        public static final int btn_border3 = 2130837570;

        public static final int btn_clear_history_pressed_border = 2130837571;

        public static final int btn_common_radio_selector = 2130837572;

        public static final int btn_crop_operator = 2130837573;

        public static final int btn_crop_pressed = 2130837574;

        public static final int btn_edit_normal = 2130837575;

        public static final int btn_ee_border = 2130837576;

        public static final int btn_f12_alpha_50 = 2130837577;

        public static final int btn_f12_border_ffd7d7_fill = 2130837578;

        public static final int btn_f12_border_selector = 2130837579;

        public static final int btn_f12_border_white_fill = 2130837580;

        public static final int btn_f5_border_white_fill = 2130837581;

        public static final int btn_filter_normal = 2130837582;

        public static final int btn_filter_pressed = 2130837583;

        public static final int btn_filter_selector = 2130837584;

        public static final int btn_find_friend_contact_normal = 2130837585;

        public static final int btn_find_friend_qq_normal = 2130837586;

        public static final int btn_find_friend_sina_weibo_normal = 2130837587;

        public static final int btn_find_friend_weixin_normal = 2130837588;

        public static final int btn_go_back_selector = 2130837589;

        public static final int btn_gray_border = 2130837590;

        public static final int btn_gray_border2 = 2130837591;

        public static final int btn_gray_border2_down = 2130837592;

        public static final int btn_gray_border_edit = 2130837593;

        public static final int btn_gray_bottom_disable = 2130837594;

        public static final int btn_gray_bottom_normal = 2130837595;

        public static final int btn_gray_bottom_pressed = 2130837596;

        public static final int btn_gray_bottom_selector = 2130837597;

        public static final int btn_invite_selector = 2130837598;

        public static final int btn_keyboard_key = 2130837599;

        public static final int btn_keyboard_key_ok = 2130837600;

        public static final int btn_large_mode_normal = 2130837601;

        public static final int btn_large_mode_pressed = 2130837602;

        public static final int btn_large_mode_selector = 2130837603;

        public static final int btn_message_normal = 2130837604;

        public static final int btn_message_pressed = 2130837605;

        public static final int btn_message_selector = 2130837606;

        public static final int btn_my_groupon_normal = 2130837607;

        public static final int btn_my_groupon_selector = 2130837608;

        public static final int btn_n = 2130837609;

        public static final int btn_p = 2130837610;

        public static final int btn_press_red_radius_px1 = 2130837611;

        public static final int btn_publish_bargin_selector = 2130837612;

        public static final int btn_publish_type_selector = 2130837613;

        public static final int btn_qq_logon_selector = 2130837614;

        public static final int btn_rate_bg = 2130837615;

        public static final int btn_red_radius_px1 = 2130837616;

        public static final int btn_red_selector = 2130837617;

        public static final int btn_red_translucentred_selector = 2130837618;

        public static final int btn_red_white_selector = 2130837619;

        public static final int btn_redframe_redbg_selector = 2130837620;

        public static final int btn_reduce_normal = 2130837621;

        public static final int btn_remind_normal = 2130837622;

        public static final int btn_remind_pressed = 2130837623;

        public static final int btn_remind_selector = 2130837624;

        public static final int btn_search_normal = 2130837625;

        public static final int btn_search_pressed = 2130837626;

        public static final int btn_search_selector = 2130837627;

        public static final int btn_select = 2130837628;

        public static final int btn_selector_reg = 2130837629;

        public static final int btn_shape_auth_f12 = 2130837630;

        public static final int btn_shape_white_c_ee = 2130837631;

        public static final int btn_shape_white_white_60 = 2130837632;

        public static final int btn_share_wx_selector = 2130837633;

        public static final int btn_sina_logon_selector = 2130837634;

        public static final int btn_talk_record_normal = 2130837635;

        public static final int btn_talk_record_press = 2130837636;

        public static final int btn_text_black_black_60 = 2130837637;

        public static final int btn_text_f12_white = 2130837638;

        public static final int btn_text_red_white = 2130837639;

        public static final int btn_verify_phone_enable_border = 2130837640;

        public static final int btn_verify_phone_unable_border = 2130837641;

        public static final int btn_vertical_arrow_selector = 2130837642;

        public static final int btn_weixin_logo_selector = 2130837643;

        public static final int btn_white_border = 2130837644;

        public static final int btn_white_border_e95858_fill = 2130837645;

        public static final int btn_white_border_f8736c_fill = 2130837646;

        public static final int btn_white_border_red_selector = 2130837647;

        public static final int btn_white_red_selector = 2130837648;

        public static final int btn_white_selector = 2130837649;

        public static final int btn_whiteframe_whitebg_selector = 2130837650;

        public static final int bubble_left = 2130837651;

        public static final int bubble_right = 2130837652;

        public static final int bussiness_policy = 2130837653;

        public static final int button_focus = 2130837654;

        public static final int button_normal = 2130837655;

        public static final int c_cc = 2130838447;

        public static final int c_white_da_selector = 2130837656;

        public static final int calendar_next_arrow = 2130837657;

        public static final int calendar_prev_arrow = 2130837658;

        public static final int camera_add_pic = 2130837659;

        public static final int camera_crop_height = 2130837660;

        public static final int camera_crop_width = 2130837661;

        public static final int camera_del_pic = 2130837662;

        public static final int camera_inactive = 2130837663;

        public static final int camera_touch = 2130837664;

        public static final int camera_turn = 2130837665;

        public static final int category = 2130837666;

        public static final int category_symbol = 2130837667;

        public static final int category_touch = 2130837668;

        public static final int categoryselector = 2130837669;

        public static final int cell_bg = 2130837670;

        public static final int cell_bg_dark = 2130837671;

        public static final int center_corner_rectangle = 2130837672;

        public static final int check_service_icon = 2130837673;

        public static final int check_service_icon_1 = 2130837674;

        public static final int check_service_mask = 2130837675;

        public static final int check_service_mask2 = 2130837676;

        public static final int check_service_phone_icon = 2130837677;

        public static final int check_service_report = 2130837678;

        public static final int check_service_report_gray = 2130837679;

        public static final int check_servie_mask = 2130837680;

        public static final int checkbox_checked = 2130837681;

        public static final int checkbox_checked_34 = 2130837682;

        public static final int checkbox_coupon_selector = 2130837683;

        public static final int checkbox_selector = 2130837684;

        public static final int checkbox_selector_34 = 2130837685;

        public static final int checkbox_style = 2130837686;

        public static final int checkbox_unchecked = 2130837687;

        public static final int checkbox_unchecked_34 = 2130837688;

        public static final int circle_bg = 2130837689;

        public static final int circle_bg_bcbcbc = 2130837690;

        public static final int circle_bg_ff9402 = 2130837691;

        public static final int circle_ff1122 = 2130837692;

        public static final int city_close = 2130837693;

        public static final int city_close_press = 2130837694;

        public static final int city_close_selector = 2130837695;

        public static final int city_down = 2130837696;

        public static final int city_down_press = 2130837697;

        public static final int city_down_selector = 2130837698;

        public static final int city_refresh = 2130837699;

        public static final int city_refresh_press = 2130837700;

        public static final int city_refresh_selector = 2130837701;

        public static final int cmd_separate_line = 2130837702;

        public static final int code_btn_selector = 2130837703;

        public static final int common_arrow_right = 2130837704;

        public static final int common_close = 2130837705;

        public static final int common_edittext_bg_selector = 2130837706;

        public static final int common_msg_selector = 2130837707;

        public static final int common_progress_current_point = 2130837708;

        public static final int common_radio_close = 2130837709;

        public static final int common_radio_open = 2130837710;

        public static final int common_right_normal = 2130837711;

        public static final int common_right_pressed = 2130837712;

        public static final int common_right_selector = 2130837713;

        public static final int common_search_tag = 2130837714;

        public static final int contact_seller_normal = 2130837715;

        public static final int contact_seller_press = 2130837716;

        public static final int contact_seller_selector = 2130837717;

        public static final int coupon_select_icon = 2130837718;

        public static final int coupon_selected_icon = 2130837719;

        public static final int customer_avatar = 2130837720;

        public static final int d_5f = 2130838448;

        public static final int d_69 = 2130838449;

        public static final int danbao = 2130837721;

        public static final int dash = 2130837722;

        public static final int dashed_vertical = 2130837723;

        public static final int data_reload_border = 2130837724;

        public static final int default_avatar_200px = 2130837725;

        public static final int default_avatar_70px = 2130837726;

        public static final int default_ptr_flip = 2130837727;

        public static final int default_ptr_rotate = 2130837728;

        public static final int detail_bargain_disable = 2130837729;

        public static final int detail_bargain_normal = 2130837730;

        public static final int detail_bargain_selector = 2130837731;

        public static final int detail_comment_normal = 2130837732;

        public static final int detail_comment_pressed = 2130837733;

        public static final int detail_comment_selector = 2130837734;

        public static final int detail_contact_disable = 2130837735;

        public static final int detail_contact_normal = 2130837736;

        public static final int detail_contact_selector = 2130837737;

        public static final int detail_dot = 2130837738;

        public static final int detail_pic_dot_checked = 2130837739;

        public static final int detail_pic_dot_normal = 2130837740;

        public static final int detail_select_close = 2130837741;

        public static final int detail_share_hongbao = 2130837742;

        public static final int detail_view_dot_selector = 2130837743;

        public static final int dialog_bg = 2130837744;

        public static final int dialog_item_checked = 2130837745;

        public static final int disable_cell = 2130837746;

        public static final int disable_red_color = 2130837747;

        public static final int disabled_cell_dark = 2130837748;

        public static final int discount_limit_price = 2130837749;

        public static final int discount_limit_time = 2130837750;

        public static final int discount_protocol_selector = 2130837751;

        public static final int discount_title = 2130837752;

        public static final int down_arrow = 2130837753;

        public static final int drop_down_selected_icon = 2130837754;

        public static final int drop_down_unselected_icon = 2130837755;

        public static final int edit_back = 2130837756;

        public static final int edit_blank_shape = 2130837757;

        public static final int edit_circlecorner_white_bg = 2130837758;

        public static final int edit_pic = 2130837759;

        public static final int edit_pic_press = 2130837760;

        public static final int edit_whiteframe_whitebg_circlecorner = 2130837761;

        public static final int empty_activity_tag = 2130837762;

        public static final int empty_coupon = 2130837763;

        public static final int empty_remind_tag = 2130837764;

        public static final int express = 2130837765;

        public static final int fav_pressed = 2130837766;

        public static final int fav_topic = 2130837767;

        public static final int fav_unpressed = 2130837768;

        public static final int favorite_icon = 2130837769;

        public static final int favorited_icon = 2130837770;

        public static final int filter_btn_red_line = 2130837771;

        public static final int filter_hidden = 2130837772;

        public static final int filter_show = 2130837773;

        public static final int finance_back_icon = 2130837774;

        public static final int finance_bg_back_selector = 2130837775;

        public static final int finance_icon_wifi = 2130837776;

        public static final int finance_top_back = 2130837777;

        public static final int goback = 2130837778;

        public static final int goback_touch = 2130837779;

        public static final int gray_border_gray_fill = 2130837780;

        public static final int gray_border_selector = 2130837781;

        public static final int gray_border_white = 2130837782;

        public static final int gray_radius = 2130837783;

        public static final int gridview_text_selector = 2130837784;

        public static final int group_on_failed = 2130837785;

        public static final int group_on_success = 2130837786;

        public static final int groupon_join = 2130837787;

        public static final int guide01 = 2130837788;

        public static final int guide02 = 2130837789;

        public static final int guide03 = 2130837790;

        public static final int guide04 = 2130837791;

        public static final int guide_line = 2130837792;

        public static final int guide_pub_image = 2130837793;

        public static final int head_background = 2130837794;

        public static final int head_default_150 = 2130837795;

        public static final int header_shadow = 2130837796;

        public static final int help = 2130837797;

        public static final int help_background = 2130837798;

        public static final int hit_blackframe_color = 2130837799;

        public static final int hit_blueframe_color = 2130837800;

        public static final int hit_grayframe_color = 2130837801;

        public static final int hit_red_color = 2130837802;

        public static final int hit_redframe_color = 2130837803;

        public static final int hit_tint_red_color = 2130837804;

        public static final int hit_white_color = 2130837805;

        public static final int home_discount_product_more = 2130837806;

        public static final int home_layer_close = 2130837807;

        public static final int home_money = 2130837808;

        public static final int home_msg_bottom_bar_normal = 2130837809;

        public static final int home_msg_bottom_bar_pressed = 2130837810;

        public static final int home_msg_normal = 2130837811;

        public static final int home_msg_pressed = 2130837812;

        public static final int home_msg_scroll_normal = 2130837813;

        public static final int home_search_scroll_selector = 2130837814;

        public static final int home_search_selector = 2130837815;

        public static final int home_search_tag = 2130837816;

        public static final int home_search_touch = 2130837817;

        public static final int home_serach = 2130837818;

        public static final int home_title_search_selector = 2130837819;

        public static final int hot_search = 2130837820;

        public static final int html_close = 2130837821;

        public static final int ic_launcher = 2130837822;

        public static final int ic_launcher2 = 2130837823;

        public static final int ic_rotate_left = 2130837824;

        public static final int ic_rotate_right = 2130837825;

        public static final int ic_shopping_cart_empty = 2130837826;

        public static final int icon_abnormal_option = 2130837827;

        public static final int icon_arrow_black = 2130837828;

        public static final int icon_arrow_normal = 2130837829;

        public static final int icon_arrow_pressed = 2130837830;

        public static final int icon_bargin_remain = 2130837831;

        public static final int icon_call_express = 2130837832;

        public static final int icon_call_express_red_720 = 2130837833;

        public static final int icon_captain = 2130837834;

        public static final int icon_check_service_desc = 2130837835;

        public static final int icon_clear = 2130837836;

        public static final int icon_close = 2130837837;

        public static final int icon_comment_remain = 2130837838;

        public static final int icon_complete = 2130837839;

        public static final int icon_courier_number = 2130837840;

        public static final int icon_discount = 2130837841;

        public static final int icon_female = 2130837842;

        public static final int icon_keyboard = 2130837843;

        public static final int icon_location = 2130837844;

        public static final int icon_logistic_company = 2130837845;

        public static final int icon_male = 2130837846;

        public static final int icon_merchant = 2130837847;

        public static final int icon_message = 2130837848;

        public static final int icon_my_groupon = 2130837849;

        public static final int icon_navigation_shadow = 2130837850;

        public static final int icon_no_problem_selector = 2130837851;

        public static final int icon_normal_option = 2130837852;

        public static final int icon_normal_option_red = 2130837853;

        public static final int icon_notify_remain = 2130837854;

        public static final int icon_official_direct_sale_shop = 2130837855;

        public static final int icon_other_logistic = 2130837856;

        public static final int icon_pay_installment = 2130837857;

        public static final int icon_permute = 2130837858;

        public static final int icon_private_pic = 2130837859;

        public static final int icon_product_time_out = 2130837860;

        public static final int icon_red_navigation = 2130837861;

        public static final int icon_refund_address = 2130837862;

        public static final int icon_search = 2130837863;

        public static final int icon_search_recommend = 2130837864;

        public static final int icon_shunfeng = 2130837865;

        public static final int icon_support_check = 2130837866;

        public static final int icon_talk_record_no = 2130837867;

        public static final int icon_time = 2130837868;

        public static final int icon_trade_remain = 2130837869;

        public static final int icon_user_guarantee = 2130837870;

        public static final int icon_vertical_arrow_hide = 2130837871;

        public static final int icon_vertical_arrow_show = 2130837872;

        public static final int img_commit_cancel = 2130837873;

        public static final int img_commit_temp = 2130837874;

        public static final int img_groupon_explanation_24 = 2130837875;

        public static final int img_groupon_explanation_48 = 2130837876;

        public static final int img_rate_bad = 2130837877;

        public static final int img_rate_bad_selected = 2130837878;

        public static final int img_rate_good = 2130837879;

        public static final int img_rate_good_selected = 2130837880;

        public static final int img_rate_normal = 2130837881;

        public static final int img_rate_normal_selected = 2130837882;
        public static final int index_weixin_layer = 2130837883;

        public static final int indicator_arrow = 2130837884;

        public static final int indicator_autocrop = 2130837885;

        public static final int indicator_bg_bottom = 2130837886;

        public static final int indicator_bg_top = 2130837887;

        public static final int label_group_horizontal_line = 2130837888;

        public static final int label_group_vertical_line = 2130837889;

        public static final int label_icon = 2130837890;

        public static final int label_left = 2130837891;

        public static final int label_left_pressed = 2130837892;

        public static final int label_right = 2130837893;

        public static final int label_right_pressed = 2130837894;

        public static final int launch = 2130837895;

        public static final int left_arrow = 2130837896;

        public static final int left_bottom_corner_rectangle = 2130837897;

        public static final int left_top_corner_rectangle = 2130837898;

        public static final int letter_shape = 2130837899;

        public static final int line_left = 2130837900;

        public static final int line_right = 2130837901;

        public static final int line_ver = 2130837902;

        public static final int liveness_eye = 2130837903;

        public static final int liveness_eye_open_closed = 2130837904;

        public static final int liveness_head = 2130837905;

        public static final int liveness_head_down = 2130837906;

        public static final int liveness_head_left = 2130837907;

        public static final int liveness_head_pitch = 2130837908;

        public static final int liveness_head_right = 2130837909;

        public static final int liveness_head_up = 2130837910;

        public static final int liveness_head_yaw = 2130837911;

        public static final int liveness_layout_bottom_tips = 2130837912;

        public static final int liveness_layout_camera_mask = 2130837913;

        public static final int liveness_layout_gradient_back = 2130837914;

        public static final int liveness_layout_head_mask = 2130837915;

        public static final int liveness_mouth = 2130837916;

        public static final int liveness_mouth_open_closed = 2130837917;

        public static final int liveness_phoneimage = 2130837918;

        public static final int liveness_shake_head = 2130837919;

        public static final int liveness_surfacemask = 2130837920;

        public static final int loading_background = 2130837921;

        public static final int loading_img = 2130837922;

        public static final int location_city_tag = 2130837923;

        public static final int location_order_confirm = 2130837924;

        public static final int login = 2130837925;

        public static final int login_button = 2130837926;

        public static final int login_logo = 2130837927;

        public static final int login_unpress = 2130837928;

        public static final int logistic_current_icon = 2130837929;

        public static final int logistic_post_icon = 2130837930;

        public static final int logon_arrow = 2130837931;

        public static final int logon_arrow_selector = 2130837932;

        public static final int logon_bg = 2130837933;

        public static final int logon_button_border = 2130837934;

        public static final int logon_close = 2130837935;

        public static final int logon_horizontal_line = 2130837936;

        public static final int logon_qq = 2130837937;

        public static final int logon_qq_normal = 2130837938;

        public static final int logon_qq_pressed = 2130837939;

        public static final int logon_sina = 2130837940;

        public static final int logon_weibo = 2130837941;

        public static final int logon_weibo_normal = 2130837942;

        public static final int logon_weibo_pressed = 2130837943;

        public static final int logon_weixin = 2130837944;

        public static final int logon_weixin_normal = 2130837945;

        public static final int logon_weixin_pressed = 2130837946;

        public static final int more_my_profile = 2130837947;

        public static final int msgcount_bg = 2130837948;

        public static final int my_addfriend = 2130837949;

        public static final int my_arrow = 2130837950;

        public static final int my_bg_layout = 2130837951;

        public static final int my_buy = 2130837952;

        public static final int my_collect = 2130837953;

        public static final int my_coupon_arrow = 2130837954;

        public static final int my_coupon_bg_crash = 2130837955;

        public static final int my_coupon_bg_off = 2130837956;

        public static final int my_coupon_disable = 2130837957;

        public static final int my_coupon_line = 2130837958;

        public static final int my_coupon_status_unavailable = 2130837959;

        public static final int my_coupon_used = 2130837960;

        public static final int my_discount_remind = 2130837961;

        public static final int my_express_avatar = 2130837962;

        public static final int my_friend_symbol = 2130837963;

        public static final int my_horizontal_background = 2130837964;

        public static final int my_location = 2130837965;

        public static final int my_m = 2130837966;

        public static final int my_pub_money = 2130837967;

        public static final int my_pub_topic_bg = 2130837968;

        public static final int my_refund_icon = 2130837969;

        public static final int my_separate = 2130837970;

        public static final int my_setting_pressed = 2130837971;

        public static final int my_setting_unpressed = 2130837972;

        public static final int my_w = 2130837973;

        public static final int mypub_timer = 2130837974;

        public static final int nearby_area_selector = 2130837975;

        public static final int nearby_area_selector_gray = 2130837976;

        public static final int nearby_area_selector_red = 2130837977;

        public static final int nearby_back = 2130837978;

        public static final int nearby_camera = 2130837979;

        public static final int nearby_filter_category_bg_red = 2130837980;

        public static final int nearby_filter_category_bg_selector = 2130837981;

        public static final int nearby_filter_category_bg_white = 2130837982;

        public static final int nearby_float_border = 2130837983;

        public static final int nearby_location = 2130837984;

        public static final int nearby_location_icon = 2130837985;

        public static final int nearby_map = 2130837986;

        public static final int nearby_map_pressed = 2130837987;

        public static final int nearby_marker_multi = 2130837988;

        public static final int nearby_marker_single = 2130837989;

        public static final int nearby_marker_two = 2130837990;

        public static final int nearby_nav_asc_inactive_up = 2130837991;

        public static final int nearby_nav_asc_pressed_touch_up = 2130837992;

        public static final int nearby_nav_dsc_pressed_inactive_down = 2130837993;

        public static final int nearby_nav_dsc_pressed_touch_down = 2130837994;

        public static final int nearby_product_image_border = 2130837995;

        public static final int nearby_refresh_icon = 2130837996;

        public static final int nearby_select = 2130837997;

        public static final int nearby_tag_selector = 2130837998;
        public static final int keyboard_text_normal = 2130838450;
        public static final int keyboard_text_pressed = 2130838453;
        public static final int keyboard_text_ok_normal = 2130838451;
        public static final int keyboard_text_ok_pressed = 2130838452;
    }
}
