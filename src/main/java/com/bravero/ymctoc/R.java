package com.bravero.ymctoc;

public final class R {
    public static final class styleable {
        public static final int[] AutoRatioImageView = {
                0x7f010029,
                0x7f01002a
        };
        public static final int AutoRatioImageView_prefer = 1;
        public static final int AutoRatioImageView_ratio = 0;
        public static final int[] BGAIndicator = {
                0x7f01002b,
                0x7f01002c,
                0x7f01002d,
                0x7f01002e,
                0x7f01002f,
                0x7f010030,
                0x7f010031,
                0x7f010032,
                0x7f010033,
                0x7f010034,
                0x7f010035,
                0x7f010036
        };
        public static final int BGAIndicator_indicator_dividerColor = 7;
        public static final int BGAIndicator_indicator_dividerWidth = 8;
        public static final int BGAIndicator_indicator_dividerVerticalMargin = 9;
        public static final int BGAIndicator_indicator_hasDivider = 6;
        public static final int BGAIndicator_indicator_textColor = 0;
        public static final int BGAIndicator_indicator_textSizeNormal = 1;
        public static final int BGAIndicator_indicator_textSizeSelected = 2;
        public static final int BGAIndicator_indicator_triangleHorizontalMargin = 3;
        public static final int BGAIndicator_indicator_triangleColor = 4;
        public static final int BGAIndicator_indicator_triangleHeight = 5;
        public static final int BGAIndicator_indicator_underline_height = 10;
        public static final int BGAIndicator_indicator_underline_color = 11;
        public static final int[] Cell = {
                0x01010098,
                0x010100d4
        };
        public static final int Cell_android_background = 1;
        public static final int Cell_android_textColor = 0;
        public static final int[] ChatImageView = {
                0x7f010037,
                0x7f010038
        };
        public static final int ChatImageView_mask_res = 0;
        public static final int ChatImageView_max_rect = 1;
        public static final int[] CommonTabLayout = {
                0x7f010009,
                0x7f01000a,
                0x7f01000b,
                0x7f01000c,
                0x7f01000d,
                0x7f01000e,
                0x7f01000f,
                0x7f010010,
                0x7f010011,
                0x7f010012,
                0x7f010013,
                0x7f010014,
                0x7f010015,
                0x7f010016,
                0x7f010017,
                0x7f010018,
                0x7f01001a,
                0x7f01001b,
                0x7f01001c,
                0x7f01001d,
                0x7f01001e,
                0x7f01001f,
                0x7f010020,
                0x7f010021,
                0x7f010026,
                0x7f010027,
                0x7f010028,
                0x7f010039,
                0x7f01003a,
                0x7f01003b,
                0x7f01003c,
                0x7f01003d
        };
        public static final int CommonTabLayout_tl_divider_color = 0;
        public static final int CommonTabLayout_tl_divider_width = 2;
        public static final int CommonTabLayout_tl_divider_padding = 1;
        public static final int CommonTabLayout_tl_indicator_anim_duration = 3;
        public static final int CommonTabLayout_tl_indicator_anim_enable = 4;
        public static final int CommonTabLayout_tl_indicator_bounce_enable = 5;
        public static final int CommonTabLayout_tl_indicator_color = 6;
        public static final int CommonTabLayout_tl_indicator_corner_radius = 7;
        public static final int CommonTabLayout_tl_indicator_gravity = 8;
        public static final int CommonTabLayout_tl_indicator_height = 9;
        public static final int CommonTabLayout_tl_indicator_margin_left = 11;
        public static final int CommonTabLayout_tl_indicator_margin_top = 13;
        public static final int CommonTabLayout_tl_indicator_margin_right = 12;
        public static final int CommonTabLayout_tl_indicator_margin_bottom = 10;
        public static final int CommonTabLayout_tl_indicator_width = 15;
        public static final int CommonTabLayout_tl_indicator_style = 14;
        public static final int CommonTabLayout_tl_tab_padding = 16;
        public static final int CommonTabLayout_tl_tab_space_equal = 17;
        public static final int CommonTabLayout_tl_tab_width = 18;
        public static final int CommonTabLayout_tl_textSelectColor = 21;
        public static final int CommonTabLayout_tl_textUnselectColor = 22;
        public static final int CommonTabLayout_tl_textsize = 23;
        public static final int CommonTabLayout_tl_textBold = 20;
        public static final int CommonTabLayout_tl_textAllCaps = 19;
        public static final int CommonTabLayout_tl_iconWidth = 27;
        public static final int CommonTabLayout_tl_iconHeight = 28;
        public static final int CommonTabLayout_tl_iconVisible = 29;
        public static final int CommonTabLayout_tl_iconGravity = 30;
        public static final int CommonTabLayout_tl_iconMargin = 31;
        public static final int CommonTabLayout_tl_underline_color = 24;
        public static final int CommonTabLayout_tl_underline_gravity = 25;
        public static final int CommonTabLayout_tl_underline_height = 26;
        public static final int[] DateState = {
                0x7f01003e,
                0x7f01003f,
                0x7f010040,
                0x7f010041
        };
        public static final int DateState_state_date_today = 0;
        public static final int DateState_state_date_selected = 1;
        public static final int DateState_state_date_disabled = 2;
        public static final int DateState_state_date_prev_next_month = 3;
        public static final int[] DropDownMenu = {
                0x7f010042,
                0x7f010043,
                0x7f010044,
                0x7f010045,
                0x7f010046,
                0x7f010047,
                0x7f010048,
                0x7f010049,
                0x7f01004a
        };
        public static final int DropDownMenu_ddunderlineColor = 0;
        public static final int DropDownMenu_dddividerColor = 1;
        public static final int DropDownMenu_ddtextSelectedColor = 2;
        public static final int DropDownMenu_ddtextUnselectedColor = 3;
        public static final int DropDownMenu_ddmenuBackgroundColor = 4;
        public static final int DropDownMenu_ddmaskColor = 5;
        public static final int DropDownMenu_ddmenuTextSize = 6;
        public static final int DropDownMenu_ddmenuSelectedIcon = 7;
        public static final int DropDownMenu_ddmenuUnselectedIcon = 8;
        public static final int[] DuplicateViewSize = {
                0x7f01004b,
                0x7f01004c
        };
        public static final int DuplicateViewSize_duplicate_view_size = 0;
        public static final int DuplicateViewSize_is_show_line = 1;
        public static final int[] Gallery = {
                0x0101004c
        };
        public static final int Gallery_android_galleryItemBackground = 0;
        public static final int[] GridLayout = {
                0x7f01004d,
                0x7f01004e,
                0x7f01004f,
                0x7f010050,
                0x7f010051,
                0x7f010052,
                0x7f010053
        };
        public static final int GridLayout_orientation = 0;
        public static final int GridLayout_rowCount = 1;
        public static final int GridLayout_columnCount = 2;
        public static final int GridLayout_useDefaultMargins = 3;
        public static final int GridLayout_alignmentMode = 4;
        public static final int GridLayout_rowOrderPreserved = 5;
        public static final int GridLayout_columnOrderPreserved = 6;
        public static final int[] GridLayout_Layout = {
                0x010100f4,
                0x010100f5,
                0x010100f6,
                0x010100f7,
                0x010100f8,
                0x010100f9,
                0x010100fa,
                0x7f010054,
                0x7f010055,
                0x7f010056,
                0x7f010057,
                0x7f010058,
                0x7f010059,
                0x7f01005a
        };
        public static final int GridLayout_Layout_android_layout_width = 0;
        public static final int GridLayout_Layout_android_layout_height = 1;
        public static final int GridLayout_Layout_android_layout_margin = 2;
        public static final int GridLayout_Layout_android_layout_marginLeft = 3;
        public static final int GridLayout_Layout_android_layout_marginTop = 4;
        public static final int GridLayout_Layout_android_layout_marginRight = 5;
        public static final int GridLayout_Layout_android_layout_marginBottom = 6;
        public static final int GridLayout_Layout_layout_row = 7;
        public static final int GridLayout_Layout_layout_rowSpan = 8;
        public static final int GridLayout_Layout_layout_rowWeight = 9;
        public static final int GridLayout_Layout_layout_column = 10;
        public static final int GridLayout_Layout_layout_columnSpan = 11;
        public static final int GridLayout_Layout_layout_columnWeight = 12;
        public static final int GridLayout_Layout_layout_gravity = 13;
        public static final int[] HorizontalProgressBarWithNumber = {
                0x7f01005b,
                0x7f01005c,
                0x7f01005d,
                0x7f01005e,
                0x7f01005f,
                0x7f010060,
                0x7f010061,
                0x7f010062
        };
        public static final int HorizontalProgressBarWithNumber_progress_unreached_color2 = 0;
        public static final int HorizontalProgressBarWithNumber_progress_reached_color2 = 1;
        public static final int HorizontalProgressBarWithNumber_progress_reached_bar_height2 = 2;
        public static final int HorizontalProgressBarWithNumber_progress_unreached_bar_height2 = 3;
        public static final int HorizontalProgressBarWithNumber_progress_text_size2 = 4;
        public static final int HorizontalProgressBarWithNumber_progress_text_color2 = 5;
        public static final int HorizontalProgressBarWithNumber_progress_text_offset2 = 6;
        public static final int HorizontalProgressBarWithNumber_za_progress_text_visibility2 = 7;
        public static final int[] MsgView = {
                0x7f010063,
                0x7f010064,
                0x7f010065,
                0x7f010066,
                0x7f010067,
                0x7f010068
        };
        public static final int MsgView_mv_backgroundColor = 0;
        public static final int MsgView_mv_cornerRadius = 1;
        public static final int MsgView_mv_strokeWidth = 2;
        public static final int MsgView_mv_strokeColor = 3;
        public static final int MsgView_mv_isRadiusHalfHeight = 4;
        public static final int MsgView_mv_isWidthHeightEqual = 5;
        public static final int[] MultiLineRadioGroup = {
                0x7f010069,
                0x7f01006a,
                0x7f01006b,
                0x7f01006c,
                0x7f01006d,
                0x7f01006e,
                0x7f01006f
        };
        public static final int MultiLineRadioGroup_child_margin_horizontal = 0;
        public static final int MultiLineRadioGroup_child_margin_vertical = 1;
        public static final int MultiLineRadioGroup_child_layout = 2;
        public static final int MultiLineRadioGroup_child_count = 3;
        public static final int MultiLineRadioGroup_child_values = 4;
        public static final int MultiLineRadioGroup_single_choice = 5;
        public static final int MultiLineRadioGroup_gravity = 6;
        public static final int[] PtrClassicHeader = {
                0x7f010070
        };
        public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
        public static final int[] PtrFrameLayout = {
                0x7f010071,
                0x7f010072,
                0x7f010073,
                0x7f010074,
                0x7f010075,
                0x7f010076,
                0x7f010077,
                0x7f010078
        };
        public static final int PtrFrameLayout_ptr_header = 0;
        public static final int PtrFrameLayout_ptr_content = 1;
        public static final int PtrFrameLayout_ptr_resistance = 2;
        public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
        public static final int PtrFrameLayout_ptr_duration_to_close = 4;
        public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
        public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
        public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
        public static final int[] PullToRefresh = {
                0x7f010079,
                0x7f01007a,
                0x7f01007b,
                0x7f01007c,
                0x7f01007d,
                0x7f01007e,
                0x7f01007f,
                0x7f010080,
                0x7f010081,
                0x7f010082,
                0x7f010083,
                0x7f010084,
                0x7f010085,
                0x7f010086,
                0x7f010087,
                0x7f010088,
                0x7f010089,
                0x7f01008a,
                0x7f01008b
        };
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int[] QRCodeView = {
                0x7f01008c,
                0x7f01008d,
                0x7f01008e,
                0x7f01008f,
                0x7f010090,
                0x7f010091,
                0x7f010092,
                0x7f010093,
                0x7f010094,
                0x7f010095,
                0x7f010096,
                0x7f010097,
                0x7f010098,
                0x7f010099,
                0x7f01009a,
                0x7f01009b,
                0x7f01009c,
                0x7f01009d,
                0x7f01009e,
                0x7f01009f,
                0x7f0100a0,
                0x7f0100a1,
                0x7f0100a2,
                0x7f0100a3,
                0x7f0100a4,
                0x7f0100a5,
                0x7f0100a6,
                0x7f0100a7,
                0x7f0100a8,
                0x7f0100a9
        };
        public static final int QRCodeView_qrcv_topOffset = 0;
        public static final int QRCodeView_qrcv_cornerSize = 1;
        public static final int QRCodeView_qrcv_cornerLength = 2;
        public static final int QRCodeView_qrcv_cornerColor = 3;
        public static final int QRCodeView_qrcv_rectWidth = 4;
        public static final int QRCodeView_qrcv_maskColor = 6;
        public static final int QRCodeView_qrcv_scanLineMargin = 9;
        public static final int QRCodeView_qrcv_borderSize = 12;
        public static final int QRCodeView_qrcv_borderColor = 13;
        public static final int QRCodeView_qrcv_animTime = 14;
        public static final int QRCodeView_qrcv_isCenterVertical = 15;
        public static final int QRCodeView_qrcv_toolbarHeight = 16;
        public static final int QRCodeView_qrcv_barCodeTipText = 19;
        public static final int QRCodeView_qrcv_isTipTextBelowRect = 22;
        public static final int QRCodeView_qrcv_tipTextColor = 21;
        public static final int QRCodeView_qrcv_tipTextSize = 20;
        public static final int QRCodeView_qrcv_tipTextMargin = 23;
        public static final int QRCodeView_qrcv_isShowTipTextAsSingleLine = 24;
        public static final int QRCodeView_qrcv_isShowTipBackground = 25;
        public static final int QRCodeView_qrcv_tipBackgroundColor = 26;
        public static final int QRCodeView_qrcv_isScanLineReverse = 27;
        public static final int QRCodeView_qrcv_isShowDefaultGridScanLineDrawable = 28;
        public static final int QRCodeView_qrcv_customGridScanLineDrawable = 29;
        public static final int QRCodeView_qrcv_isBarcode = 17;
        public static final int QRCodeView_qrcv_qrCodeTipText = 18;
        public static final int QRCodeView_qrcv_isShowDefaultScanLineDrawable = 10;
        public static final int QRCodeView_qrcv_customScanLineDrawable = 11;
        public static final int QRCodeView_qrcv_scanLineColor = 8;
        public static final int QRCodeView_qrcv_scanLineSize = 7;
        public static final int QRCodeView_qrcv_barcodeRectHeight = 5;
        public static final int[] RectangleButton = {
                0x7f0100aa,
                0x7f0100ab,
                0x7f0100ac,
                0x7f0100ad,
                0x7f0100ae,
                0x7f0100af,
                0x7f0100b0,
                0x7f0100b1,
                0x7f0100b2,
                0x7f0100b3
        };
        public static final int RectangleButton_normal_shape_line_color = 0;
        public static final int RectangleButton_press_shape_line_color = 1;
        public static final int RectangleButton_normal_shape_text_color = 2;
        public static final int RectangleButton_press_shape_text_color = 3;
        public static final int RectangleButton_normal_shape_background = 4;
        public static final int RectangleButton_press_shape_background = 5;
        public static final int RectangleButton_shape_solid_color = 6;
        public static final int RectangleButton_shape_stroke_width = 7;
        public static final int RectangleButton_shape_stroke_color = 8;
        public static final int RectangleButton_shape_corners_radius = 9;
        public static final int[] SegmentedButton = {
                0x7f0100b4,
                0x7f0100b5,
                0x7f0100b6
        };
        public static final int SegmentedButton_segmentedButton_backgroung = 0;
        public static final int SegmentedButton_segmentedButton_textSize = 1;
        public static final int SegmentedButton_segmentedButton_textColor = 2;
        public static final int[] SegmentedControl = {
                0x7f0100b7,
                0x7f0100b8
        };
        public static final int SegmentedControl_segmentedNames = 0;
        public static final int SegmentedControl_segmentedButtonStyle = 1;
        public static final int[] SlidingTabLayout = {
                0x7f010009,
                0x7f01000a,
                0x7f01000b,
                0x7f01000f,
                0x7f010010,
                0x7f010011,
                0x7f010012,
                0x7f010013,
                0x7f010014,
                0x7f010015,
                0x7f010016,
                0x7f010017,
                0x7f010018,
                0x7f010019,
                0x7f01001a,
                0x7f01001b,
                0x7f01001c,
                0x7f01001d,
                0x7f01001e,
                0x7f01001f,
                0x7f010020,
                0x7f010021,
                0x7f010022,
                0x7f010023,
                0x7f010024,
                0x7f010025,
                0x7f010026,
                0x7f010027,
                0x7f010028
        };
        public static final int SlidingTabLayout_tl_divider_color = 0;
        public static final int SlidingTabLayout_tl_divider_width = 2;
        public static final int SlidingTabLayout_tl_divider_padding = 1;
        public static final int SlidingTabLayout_tl_indicator_width_equal_title = 13;
        public static final int SlidingTabLayout_tl_indicator_color = 3;
        public static final int SlidingTabLayout_tl_indicator_corner_radius = 4;
        public static final int SlidingTabLayout_tl_indicator_gravity = 5;
        public static final int SlidingTabLayout_tl_indicator_height = 6;
        public static final int SlidingTabLayout_tl_indicator_width = 12;
        public static final int SlidingTabLayout_tl_indicator_margin_left = 8;
        public static final int SlidingTabLayout_tl_indicator_margin_top = 10;
        public static final int SlidingTabLayout_tl_indicator_margin_right = 9;
        public static final int SlidingTabLayout_tl_indicator_margin_bottom = 7;
        public static final int SlidingTabLayout_tl_indicator_style = 11;
        public static final int SlidingTabLayout_tl_tab_padding = 14;
        public static final int SlidingTabLayout_tl_tab_space_equal = 15;
        public static final int SlidingTabLayout_tl_tab_width = 16;
        public static final int SlidingTabLayout_tl_textSelectColor = 19;
        public static final int SlidingTabLayout_tl_textUnselectColor = 20;
        public static final int SlidingTabLayout_tl_textsize = 21;
        public static final int SlidingTabLayout_tl_textBold = 18;
        public static final int SlidingTabLayout_tl_textAllCaps = 17;
        public static final int SlidingTabLayout_tl_underline_color = 26;
        public static final int SlidingTabLayout_tl_underline_gravity = 27;
        public static final int SlidingTabLayout_tl_underline_height = 28;
        public static final int SlidingTabLayout_tl_time_select_textsize = 22;
        public static final int SlidingTabLayout_tl_time_textSelectColor = 23;
        public static final int SlidingTabLayout_tl_time_textUnselectColor = 24;
        public static final int SlidingTabLayout_tl_time_unselect_textsize = 25;
        public static final int YmTitleBar_leftBgDrawable = 0;
        public static final int YmTitleBar_leftText = 1;
        public static final int YmTitleBar_leftTextColor = 2;
        public static final int YmTitleBar_leftTextSize = 3;
        public static final int YmTitleBar_leftPadding = 4;
        public static final int YmTitleBar_rightBgDrawable = 5;
        public static final int YmTitleBar_rightText = 6;
        public static final int YmTitleBar_rightTextColor = 7;
        public static final int YmTitleBar_rightTextSize = 8;
        public static final int YmTitleBar_rightPadding = 9;
        public static final int YmTitleBar_titleBgDrawable = 10;
        public static final int YmTitleBar_titleText = 11;
        public static final int YmTitleBar_titleTextColor = 12;
        public static final int YmTitleBar_titleTextSize = 13;
        public static final int YmTitleBar_titleLeftMargin = 14;
        public static final int YmTitleBar_titleRightMargin = 15;
        public static final int YmTitleBar_tabItem1 = 16;
        public static final int YmTitleBar_tabItem2 = 17;
        public static final int YmTitleBar_tabItemSpace = 18;
        public static final int YmTitleBar_tabTextColor = 19;
        public static final int YmTitleBar_tabTextSize = 20;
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
        public static final int circle_color = 0;
        public static final int circle_radius = 1;
        public static final int public_filter_item_num = 0;
        public static final int public_filter_items_names = 1;
        public static final int tabTitle_textUnCheckedColor = 0;
        public static final int tabTitle_textCheckedColor = 1;
        public static final int tabTitle_textSize = 2;
        public static final int tabTitle_titleBackground = 3;
        public static final int tabTitle_pageBackground = 4;
        public static final int tabTitle_titleLinePadding = 5;
        public static final int tabTitle_titlePagePadding = 6;
        public static final int tabTitle_leftIco = 7;
        public static final int tabTitle_rightIco = 8;
        public static final int tabTitle_titleSum = 9;
        public static final int tabTitle_viewLeftAndRightMagin = 10;
        public static final int tabTitle_drawablePadding = 11;
        public static final int tabTitle_drawableTitlePadding = 12;
        public static final int tabTitle_squareColor = 13;
        public static final int tabTitle_squareBold = 14;
        public static final int tabTitle_squareDegree = 15;
        public static final int tabTitle_squareHeight = 16;
        public static final int tabTitle_titleBarHeight = 17;
        public static final int zxing_camera_preview_zxing_framing_rect_width = 0;
        public static final int zxing_camera_preview_zxing_framing_rect_height = 1;
        public static final int zxing_camera_preview_zxing_use_texture_view = 2;
        public static final int zxing_camera_preview_zxing_preview_scaling_strategy = 3;
        public static final int zxing_finder_zxing_viewfinder_mask = 3;
        public static final int zxing_finder_zxing_result_view = 1;
        public static final int zxing_finder_zxing_viewfinder_laser = 2;
        public static final int zxing_finder_zxing_possible_result_points = 0;
        public static final int zxing_finder_zxing_viewfinder_line = 4;
        public static final int zxing_view_zxing_scanner_layout = 0;
    }
}
