package com.minofen.finance;

public final class R {
    public static final class anim {
        public static final int liveness_leftout = 2131034124;
        public static final int liveness_rightin = 2131034125;
    }

    public static final class array {
        public static final int detect_result = 2131361793;
        public static final int detect_type = 2131361794;
    }

    public static final class attr {
        public static final int ratio = 2130772009;
        public static final int prefer = 2130772010;
        public static final int progress_unreached_color2 = 2130772059;
        public static final int progress_reached_color2 = 2130772060;
        public static final int progress_reached_bar_height2 = 2130772061;
        public static final int progress_unreached_bar_height2 = 2130772062;
        public static final int progress_text_size2 = 2130772063;
        public static final int progress_text_color2 = 2130772064;
        public static final int progress_text_offset2 = 2130772065;
        public static final int za_progress_text_visibility2 = 2130772066;
        public static final int qrcv_topOffset = 2130772108;
        public static final int qrcv_cornerSize = 2130772109;
        public static final int qrcv_cornerLength = 2130772110;
        public static final int qrcv_cornerColor = 2130772111;
        public static final int qrcv_rectWidth = 2130772112;
        public static final int qrcv_barcodeRectHeight = 2130772113;
        public static final int qrcv_maskColor = 2130772114;
        public static final int qrcv_scanLineSize = 2130772115;
        public static final int qrcv_scanLineColor = 2130772116;
        public static final int qrcv_scanLineMargin = 2130772117;
        public static final int qrcv_isShowDefaultScanLineDrawable = 2130772118;
        public static final int qrcv_customScanLineDrawable = 2130772119;
        public static final int qrcv_borderSize = 2130772120;
        public static final int qrcv_borderColor = 2130772121;
        public static final int qrcv_animTime = 2130772122;
        public static final int qrcv_isCenterVertical = 2130772123;
        public static final int qrcv_toolbarHeight = 2130772124;
        public static final int qrcv_isBarcode = 2130772125;
        public static final int qrcv_qrCodeTipText = 2130772126;
        public static final int qrcv_barCodeTipText = 2130772127;
        public static final int qrcv_tipTextSize = 2130772128;
        public static final int qrcv_tipTextColor = 2130772129;
        public static final int qrcv_isTipTextBelowRect = 2130772130;
        public static final int qrcv_tipTextMargin = 2130772131;
        public static final int qrcv_isShowTipTextAsSingleLine = 2130772132;
        public static final int qrcv_isShowTipBackground = 2130772133;
        public static final int qrcv_tipBackgroundColor = 2130772134;
        public static final int qrcv_isScanLineReverse = 2130772135;
        public static final int qrcv_isShowDefaultGridScanLineDrawable = 2130772136;
        public static final int qrcv_customGridScanLineDrawable = 2130772137;
        public static final int title_text = 2130772174;
        public static final int title_btn_right_text = 2130772175;
        public static final int title_btn_right_text_2 = 2130772176;
        public static final int title_btn_left_text = 2130772177;
        public static final int title_bg = 2130772178;
        public static final int title_height = 2130772179;
        public static final int title_popupTheme = 2130772180;
        public static final int title_btn_text_padding = 2130772181;
        public static final int title_show_left_btn = 2130772182;
        public static final int title_show_right_btn = 2130772183;
        public static final int title_show_right_btn_2 = 2130772184;
        public static final int title_btn_right_icon = 2130772185;
        public static final int title_btn_right_icon_2 = 2130772186;
        public static final int title_text_appearance = 2130772187;
        public static final int title_btn_right_text_appearance = 2130772188;
        public static final int title_btn_right_text_appearance_2 = 2130772189;
        public static final int color = 2130772190;
    }

    public static final class color {
        public static final int action_bar_green = 2131427336;
        public static final int base_middle_gray = 2131427337;
        public static final int bg_color = 2131427338;
        public static final int white = 2131427517;
        public static final int dark = 2131427470;
        public static final int light_gray = 2131427483;
        public static final int line_color = 2131427484;
        public static final int color_white = 2131427465;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296256;
        public static final int activity_vertical_margin = 2131296257;
        public static final int dim15 = 2131296259;
        public static final int dim60 = 2131296260;
        public static final int title_hight = 2131296497;
    }

    public static final class drawable {
        public static final int edit_back = 2130837756;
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
        public static final int retunimage = 2130838141;
        public static final int btn_n = 2130837609;
        public static final int btn_p = 2130837610;
        public static final int bg_return_p = 2130837539;
        public static final int bg_return_select = 2130837540;
        public static final int bg_nothing = 2130837537;
        public static final int finance_bg_back_selector = 2130837775;
        public static final int finance_back_icon = 2130837774;
        public static final int finance_icon_wifi = 2130837776;
        public static final int finance_top_back = 2130837777;
        public static final int ic_launcher = 2130837822;
        public static final int za_id_cancel = 2130838445;
        public static final int btn_backselect = 2130837564;
        public static final int red = 2130838454;
        public static final int za_logo = 2130838446;
    }

    public static final class id {
        public static final int end = 2131492914;
        public static final int invisible = 2131492922;
        public static final int visible = 2131492923;
        public static final int loading_text = 2131493927;
        public static final int progressbar = 2131493926;
        public static final int error_text = 2131493928;
        public static final int main_pos_layout = 2131494338;
        public static final int detection_step_linear = 2131494339;
        public static final int detection_step_image = 2131494340;
        public static final int detection_step_name = 2131494341;
        public static final int detection_circle = 2131494342;
        public static final int detection_step_timeout = 2131494343;
        public static final int liveness_layout_rootRel = 2131494344;
        public static final int liveness_layout_textureview = 2131494345;
        public static final int liveness_layout_facemask = 2131494346;
        public static final int liveness_layout_head_mask = 2131494347;
        public static final int liveness_layout_first_layout = 2131494348;
        public static final int liveness_layout_second_layout = 2131494349;
        public static final int liveness_layout_bottom_tips_head = 2131494350;
        public static final int liveness_layout_promptText = 2131494351;
        public static final int liveness_layout_progressbar = 2131494352;
        public static final int idcardscan_layout_surface = 2131494142;
        public static final int idcardscan_layout_indicator = 2131494143;
        public static final int pbHeaderProgress = 2131494145;
        public static final int progressBar_layout = 2131494144;
        public static final int finish = 2131494146;
        public static final int result_bankcard_editText = 2131493432;
        public static final int result_bankcard_image = 2131493431;
        public static final int result_bankcard_text = 2131493433;
        public static final int result_bankcard_confidencetext = 2131493434;
        public static final int result_layout_sureBtn = 2131493435;
        public static final int bankcardscan_layout__indicator = 2131493702;
        public static final int left_title_button = 2131493903;
        public static final int right_title_button = 2131493921;
        public static final int progress_bar = 2131493923;
        public static final int zxingview = 2131493902;
        public static final int progress_layout = 2131493925;
        public static final int loadingLayout = 2131493924;
        public static final int search_button = 2131493462;
        public static final int right_text_title_button = 2131493922;
        public static final int start_Scan = 2131493904;
        public static final int stop_Scan = 2131493905;
        public static final int open_flashlight = 2131493906;
        public static final int close_flashlight = 2131493907;
        public static final int fragment = 2131493909;
        public static final int choose_qrcde_from_gallery = 2131493908;
        public static final int btn_card = 2131493918;
        public static final int web_title_bar = 2131493919;
        public static final int pc_net_work_error = 2131493912;
        public static final int msgImg = 2131493913;
        public static final int msgLL = 2131493914;
        public static final int btn = 2131493916;
        public static final int btn_demo = 2131493917;
        public static final int txt_result = 2131493910;
        public static final int input = 2131493915;
        public static final int icon = 2131494875;
        public static final int title = 2131493450;
        public static final int checkbox = 2131494231;
        public static final int bankcardscan_layout_surface = 2131493701;
        public static final int resutl_layout_rootRel = 2131493428;
        public static final int result_bankcard_titleText = 2131493430;
        public static final int resutl_layout_titleRel = 2131493429;
        public static final int image = 2131493830;
        public static final int activity_loading_rootRel = 2131493911;
        public static final int resutl_layout_title = 2131494847;
        public static final int title_layout_returnRel = 2131494846;
        public static final int title_bar_left_view_container = 2131493920;
        public static final int webview = 2131492886;
        public static final int close = 2131493475;
        public static final int bankcardscan_layout_titleRel = 2131493703;
    }

    public static final class layout {
        public static final int activity_resutl = 2130968673;
        public static final int bankcardscan_layout = 2130968709;
        public static final int dialog_layout = 2130968767;
        public static final int finance_activity_qr_scan = 2130968776;
        public static final int finance_activity_web = 2130968777;
        public static final int finance_error_no_network_result = 2130968780;
        public static final int finance_test_layout = 2130968781;
        public static final int finance_web = 2130968783;
        public static final int finance_widget_loading_layout = 2130968784;
        public static final int finance_bottom_title_layout = 2130968779;
        public static final int finance_title_bar = 2130968782;
        public static final int idcardscan_layout = 2130968838;
        public static final int liveness_detection_step = 2130968891;
        public static final int liveness_layout = 2130968892;
        public static final int title_layout = 2130969066;
    }

    public static final class menu {
        public static final int main = 2131623936;
    }

    public static final class mipmap {
        public static final int finance_item_arrow = 2130903041;
        public static final int finance_back_btn = 2130903040;
        public static final int finance_qrcode_default_grid_scan_line = 2130903042;
        public static final int finance_qrcode_default_scan_line = 2130903043;
    }

    public static final class raw {
        public static final int meglive_eye_blink = 2131165627;
        public static final int meglive_mouth_open = 2131165628;
        public static final int meglive_pitch_down = 2131165629;
        public static final int meglive_well_done = 2131165630;
        public static final int meglive_yaw = 2131165631;
        public static final int model = 2131165632;
        public static final int model_for_liveness = 2131165633;
        public static final int rsa_public_key = 2131165634;
    }

    public static final class string {
        public static final int action_settings = 2131558424;
        public static final int app_name = 2131558478;
        public static final int aufail = 2131558491;
        public static final int authok = 2131558546;
        public static final int blink_detection = 2131558589;
        public static final int connect_failed = 2131558697;
        public static final int facelost = 2131558818;
        public static final int hidden_money = 2131558904;
        public static final int liveness_detection_failed = 2131558938;
        public static final int liveness_detection_failed_action_blend = 2131558939;
        public static final int liveness_detection_failed_not_video = 2131558940;
        public static final int liveness_detection_failed_timeout = 2131558941;
        public static final int liveness_detection_failed_user_cancel = 2131558942;
        public static final int loading_confirm = 2131558944;
        public static final int loading_text = 2131558945;
        public static final int mouth_detection = 2131558982;
        public static final int net_error_tips = 2131559010;
        public static final int netowrk_parse_failed = 2131559011;
        public static final int network_error = 2131559012;
        public static final int none_money = 2131559033;
        public static final int novalidframe = 2131559048;
        public static final int pls_reload_again = 2131559175;
        public static final int pos_detection = 2131559176;
        public static final int result_msg_action_not_match = 2131559365;
        public static final int result_msg_action_over_time = 2131559366;
        public static final int result_msg_face_lost_too_many = 2131559367;
        public static final int result_msg_face_no_continus = 2131559368;
        public static final int result_msg_failure = 2131559369;
        public static final int result_msg_init_error = 2131559370;
        public static final int result_msg_param_illegal = 2131559371;
        public static final int result_msg_param_start_camera_error = 2131559372;
        public static final int result_msg_success = 2131559373;
        public static final int steps = 2131559536;
        public static final int timeout = 2131559577;
        public static final int tipblink = 2131559578;
        public static final int tippose = 2131559579;
        public static final int tipsmouth = 2131559580;
        public static final int verify_error = 2131559625;
        public static final int verify_success = 2131559627;
    }

    public static final class style {
        public static final int loading_dialog = 2131230894;
        public static final int NoDisplay = 2131230845;
        public static final int AppBaseTheme = 2131230720;
        public static final int FinanceAppTheme = 2131230721;
        public static final int AppThemeParent = 2131230746;
        public static final int AppTheme = 2131230743;
        public static final int AppTheme_AppBarOverlay = 2131230744;
        public static final int AppTheme_PopupOverlay = 2131230745;
    }

    public static final class styleable {
        public static final int[] AutoRatioImageView = new int[]{2130772009, 2130772010};
        public static final int AutoRatioImageView_ratio = 0;
        public static final int AutoRatioImageView_prefer = 1;
        public static final int[] HorizontalProgressBarWithNumber = new int[]{2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066};
        public static final int HorizontalProgressBarWithNumber_progress_unreached_color2 = 0;
        public static final int HorizontalProgressBarWithNumber_progress_reached_color2 = 1;
        public static final int HorizontalProgressBarWithNumber_progress_reached_bar_height2 = 2;
        public static final int HorizontalProgressBarWithNumber_progress_unreached_bar_height2 = 3;
        public static final int HorizontalProgressBarWithNumber_progress_text_size2 = 4;
        public static final int HorizontalProgressBarWithNumber_progress_text_color2 = 5;
        public static final int HorizontalProgressBarWithNumber_progress_text_offset2 = 6;
        public static final int HorizontalProgressBarWithNumber_za_progress_text_visibility2 = 7;
        public static final int[] QRCodeView = new int[]{2130772108, 2130772109, 2130772110, 2130772111, 2130772112, 2130772113, 2130772114, 2130772115, 2130772116, 2130772117, 2130772118, 2130772119, 2130772120, 2130772121, 2130772122, 2130772123, 2130772124, 2130772125, 2130772126, 2130772127, 2130772128, 2130772129, 2130772130, 2130772131, 2130772132, 2130772133, 2130772134, 2130772135, 2130772136, 2130772137};
        public static final int QRCodeView_qrcv_topOffset = 0;
        public static final int QRCodeView_qrcv_cornerSize = 1;
        public static final int QRCodeView_qrcv_cornerLength = 2;
        public static final int QRCodeView_qrcv_cornerColor = 3;
        public static final int QRCodeView_qrcv_rectWidth = 4;
        public static final int QRCodeView_qrcv_barcodeRectHeight = 5;
        public static final int QRCodeView_qrcv_maskColor = 6;
        public static final int QRCodeView_qrcv_scanLineSize = 7;
        public static final int QRCodeView_qrcv_scanLineColor = 8;
        public static final int QRCodeView_qrcv_scanLineMargin = 9;
        public static final int QRCodeView_qrcv_isShowDefaultScanLineDrawable = 10;
        public static final int QRCodeView_qrcv_customScanLineDrawable = 11;
        public static final int QRCodeView_qrcv_borderSize = 12;
        public static final int QRCodeView_qrcv_borderColor = 13;
        public static final int QRCodeView_qrcv_animTime = 14;
        public static final int QRCodeView_qrcv_isCenterVertical = 15;
        public static final int QRCodeView_qrcv_toolbarHeight = 16;
        public static final int QRCodeView_qrcv_isBarcode = 17;
        public static final int QRCodeView_qrcv_qrCodeTipText = 18;
        public static final int QRCodeView_qrcv_barCodeTipText = 19;
        public static final int QRCodeView_qrcv_tipTextSize = 20;
        public static final int QRCodeView_qrcv_tipTextColor = 21;
        public static final int QRCodeView_qrcv_isTipTextBelowRect = 22;
        public static final int QRCodeView_qrcv_tipTextMargin = 23;
        public static final int QRCodeView_qrcv_isShowTipTextAsSingleLine = 24;
        public static final int QRCodeView_qrcv_isShowTipBackground = 25;
        public static final int QRCodeView_qrcv_tipBackgroundColor = 26;
        public static final int QRCodeView_qrcv_isScanLineReverse = 27;
        public static final int QRCodeView_qrcv_isShowDefaultGridScanLineDrawable = 28;
        public static final int QRCodeView_qrcv_customGridScanLineDrawable = 29;
        public static final int[] ZATitleView = new int[]{2130772174, 2130772175, 2130772176, 2130772177, 2130772178, 2130772179, 2130772180, 2130772181, 2130772182, 2130772183, 2130772184, 2130772185, 2130772186, 2130772187, 2130772188, 2130772189};
        public static final int ZATitleView_title_text = 0;
        public static final int ZATitleView_title_btn_right_text = 1;
        public static final int ZATitleView_title_btn_right_text_2 = 2;
        public static final int ZATitleView_title_btn_left_text = 3;
        public static final int ZATitleView_title_bg = 4;
        public static final int ZATitleView_title_height = 5;
        public static final int ZATitleView_title_popupTheme = 6;
        public static final int ZATitleView_title_btn_text_padding = 7;
        public static final int ZATitleView_title_show_left_btn = 8;
        public static final int ZATitleView_title_show_right_btn = 9;
        public static final int ZATitleView_title_show_right_btn_2 = 10;
        public static final int ZATitleView_title_btn_right_icon = 11;
        public static final int ZATitleView_title_btn_right_icon_2 = 12;
        public static final int ZATitleView_title_text_appearance = 13;
        public static final int ZATitleView_title_btn_right_text_appearance = 14;
        public static final int ZATitleView_title_btn_right_text_appearance_2 = 15;
    }

    public static final class xml {
        public static final int finance_provider_paths = 2131099648;
    }
}
