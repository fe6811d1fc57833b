/*
 * Runs the screen for publishing a new product listing or editing an existing one, covering
 * pictures, sale and original price, title, category and brand, check-service options, address,
 * stock, bargain flag, suitable people and description. onCreate binds views and listeners through
 * initListeners, then fills the form from a passed Product, loads one by id, or starts empty and
 * asks for the device location. Pictures come back from the camera or album screens, are merged by
 * setPicItems and redrawn by refreshPicViews, then compressed on a worker thread and uploaded;
 * picHandler and onUploadResult write results back by index, so picItems and picLayouts must stay
 * index-aligned. Submitting runs publish, then the publishChecked validation chain, an optional
 * phone-binding panel, and finally doPublish.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.CategoryApis;
import com.bravero.ymctoc.liequnet.api.CheckServiceApis;
import com.bravero.ymctoc.liequnet.api.ProductApis;
import com.bravero.ymctoc.liequnet.api.PublicProdutApis;
import com.bravero.ymctoc.liequnet.api.SmsVerifyApis;
import com.bravero.ymctoc.liequnet.api.UploadApis;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.CategroyByTitleResult;
import com.bravero.ymctoc.net.http.response.DetailProductResult;
import com.bravero.ymctoc.net.http.response.PublicProductResult;
import com.bravero.ymctoc.net.http.response.RecommandPriceResult;
import com.bravero.ymctoc.net.http.response.UserInfoResult;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.BasePoi;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Brand;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.CheckServiceAttribute;
import com.bravero.ymctoc.net.model.FitPeople;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductAttr;
import com.bravero.ymctoc.net.model.ProductPicToken;
import com.bravero.ymctoc.net.model.ProductPicTokens;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.thread.WorkingThreadPool;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.event.NoSupportCheckServiceEvent;
import com.bravero.ymctoc.ui.event.SupportCheckServiceEvent;
import com.bravero.ymctoc.ui.fragment.CategoryChooseFragment;
import com.bravero.ymctoc.ui.model.PictureSetting;
import com.bravero.ymctoc.ui.model.PublicProductPicItem;
import com.bravero.ymctoc.ui.widget.NumberEditorView;
import com.bravero.ymctoc.ui.widget.PriceEditorDialog;
import com.bravero.ymctoc.ui.widget.ProductPublicRadioGroup;
import com.bravero.ymctoc.ui.widget.PublicProductPicViewGroup;
import com.bravero.ymctoc.ui.widget.PublicProductShowPicItemLayout;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymctoc.utility.NetworkUtils;
import com.bravero.ymctoc.utility.PictureSettingUtils;
import com.bravero.ymctoc.utility.PoiUtils;
import com.bravero.ymctoc.utility.PreUploadUtils;
import com.bravero.ymctoc.utility.RegUtils;
import com.bravero.ymsdk.location.LocModel;
import com.bravero.ymsdk.location.LocationManager;
import com.bravero.ymsdk.location.LocationUpdateListener;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.FileUtil;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发布商品Activity
 */
public class PublicProductActivity extends BaseActivity implements View.OnClickListener, CategoryChooseFragment.OnCategorySelectListener, PublicProductShowPicItemLayout.PublicProductPicShowListener {

    /**
     * Intent extra key under which finishWithResult returns the server's publish result to the
     * caller.
     */
    public static final String PRODUCT_INFO_KEY = "product_info";

    /**
     * Empty until a device location arrives, then "gcj02"; a manually picked address in
     * onActivityResult resets it to empty before it is sent with the publish request.
     */
    private String coordType = ""; // 坐标类型

    /**
     * A non-empty id means an existing product is being edited: it is sent with the publish
     * request, turns off the title-based category guess, and decides how the brand row looks when
     * the product has no brand.
     */
    private String productId;

    /**
     * Product shown in the form, taken from the intent or loaded by loadProductById;
     * hasUnsavedChanges compares the form against it.
     */
    private Product product;

    private String tracing;

    private String tracking;

    private FragmentManager fragmentManager;

    private CategoryChooseFragment categoryFragment;

    private PublicProductPicViewGroup picViewGroup;

    /**
     * Screen width in pixels, read once in initListeners and used by refreshPicViews to size the
     * picture tiles.
     */
    private int screenWidth;

    /**
     * Bottom-level category the listing will be published under. It drives the brand row, the
     * suitable-people options, check-service visibility and the recent-price lookup, and
     * publishChecked refuses to publish while it is null.
     */
    private Category currentCategory;

    private ArrayList<ProductAttr> baseOptions;

    private ArrayList<CheckServiceAttribute> qualityOptions;

    /**
     * True when the check-service answers report no quality problems; it is passed back into
     * CheckServiceActivity so it can show the previous answers.
     */
    private boolean noProblem;

    /**
     * Whether the listing is sent with the check service turned on; doPublish forces it to false
     * for new goods or a category without the service.
     */
    private boolean supportCheckService;

    /**
     * Set once the user picks a category in the fragment; after that, leaving the title field no
     * longer guesses a category, and onCategoryChosen reloads the recent price.
     */
    private boolean categoryChanged;

    /**
     * Number of pictures the camera or album screen may still add, computed as 8 minus the current
     * picture count when the chooser opens.
     */
    private int remainPicCount = 8;

    /**
     * Maximum title length in characters; the title watcher cuts longer input back to this length.
     */
    private int titleMaxLength = 40; // 标题最大限制长度

    /**
     * Current pictures, in display order, with the main picture first. The index of each item
     * equals the index of its tile in picLayouts.
     */
    private ArrayList<PublicProductPicItem> picItems = new ArrayList<PublicProductPicItem>();

    /**
     * Tiles built by refreshPicViews, one per picture plus a trailing add tile when fewer than 8
     * pictures exist.
     */
    private List<PublicProductShowPicItemLayout> picLayouts = new ArrayList<PublicProductShowPicItemLayout>();

    private String activityUrl = "http://www.shop-host.example/Active/mPage/activename/publishskill";

    /**
     * Seconds left before the verification code can be requested again; countdownHandler lowers it
     * once per second.
     */
    private int countdown = 60;

    /**
     * Device location; while non-null, doPublish sends its province, city and district. Picking an
     * address by hand sets it back to null.
     */
    private LocModel locModel;

    private Brand selectedBrand;

    /**
     * Point-of-interest result for the device location; when it is non-null, doPublish also sends
     * the location's latitude and longitude.
     */
    private BasePoi poi;

    /**
     * Manually picked or loaded area. doPublish reads the names of these three fields whenever
     * locModel is null.
     */
    private YMCtoCArea city;

    private YMCtoCArea province;

    private YMCtoCArea district;

    /**
     * Decides where control goes after a successful publish: my_public returns RESULT_OK, while
     * enroll either reopens the product detail or returns with a re-enroll toast.
     */
    private FromWhere fromWhere = FromWhere.my_public;

    /**
     * 从置换页面进入发布商品页面
     */
    private boolean isFromPermute;

    /**
     * 是否是发布话题的商品
     */
    private boolean isPublicTopic;

    public enum FromWhere {
        my_public, // 我的商铺，普通发布
        enroll // 报名活动跳转
    }

    @From(R.id.public_title_bar)
    private YmTitleBar titleBar;

    @From(R.id.public_brand_str_id)
    private TextView brandText;

    @From(R.id.product_title_edit)
    private EditText titleEdit;

    @From(R.id.public_desc_edit)
    private EditText descEdit;

    @From(R.id.address_str_id)
    private TextView addressText;

    /**
     * Checked means new goods (type 1 in doPublish); unchecked means second-hand (type 2), the
     * only case where the check-service row can show.
     */
    @From(R.id.public_type_group)
    private CheckBox typeCheckBox;

    @From(R.id.public_bargain_group)
    private CheckBox bargainCheckBox;

    /**
     * Shows the description length as "n/500", kept up to date by updateDescCount.
     */
    @From(R.id.left_input)
    private TextView inputCountText;

    @From(R.id.sumbit_btn)
    private TextView submitButton;

    @From(R.id.category_id)
    private TextView categoryIdText;

    @From(R.id.select_category_layout)
    private RelativeLayout selectCategoryLayout;

    @From(R.id.category_fragment_layout)
    private LinearLayout categoryFragmentLayout;

    @From(R.id.rl_check_service)
    private RelativeLayout checkServiceLayout;

    @From(R.id.tv_check_service)
    private TextView checkServiceText;

    @From(R.id.public_layout)
    private RelativeLayout publicLayout;

    @From(R.id.select_address)
    private RelativeLayout selectAddressLayout;

    @From(R.id.product_original_price_text)
    private TextView originalPriceText;

    @From(R.id.public_no_pic)
    private LinearLayout noPicLayout;

    @From(R.id.show_pic_layout)
    private LinearLayout picContainer;

    @From(R.id.public_scrollView)
    private ScrollView scrollView;

    @From(R.id.tv_recent_transaction_price)
    private TextView recentPriceText;

    @From(R.id.view_separate)
    private View separateView;

    @From(R.id.fit_people_layout)
    private RelativeLayout fitPeopleLayout;

    @From(R.id.public_fit_people_group)
    private ProductPublicRadioGroup fitPeopleGroup;

    /**
     * Stock count editor, limited to 1..999 by initListeners; an edited product with no stock
     * lowers the minimum to 0.
     */
    @From(R.id.number_editor)
    private NumberEditorView numberEditor;

    @From(R.id.ll_recent_transaction_price)
    private View recentPriceLayout;

    @From(R.id.sel_brand_layout)
    private RelativeLayout selBrandLayout;

    @From(R.id.brand_select_arrow)
    private ImageView selBrandArrow;

    /**
     * Full-screen overlay holding the one-time check-service guide images; tapping it or pressing
     * back hides it.
     */
    @From(R.id.view_mask_bg)
    private RelativeLayout maskBgLayout;

    /**
     * Panel shown instead of the publish form when the current user has no bound mobile number.
     */
    @From(R.id.bind_phone_layout)
    private LinearLayout bindPhoneLayout;

    @From(R.id.put_tell_edit)
    private EditText phoneEdit;

    @From(R.id.put_verify_code_edit)
    private EditText verifyCodeEdit;

    @From(R.id.verify_close)
    private ImageView verifyCloseView;

    @From(R.id.get_verifycode_btn)
    private TextView getCodeButton;

    @From(R.id.bind_sumbit_btn)
    private TextView bindSubmitButton;

    /**
     * 设置售价的布局
     */
    @From(R.id.rl_set_price_layout)
    private View setPriceLayout;

    /**
     * Holds the formatted sale price set by priceDismissListener; publishChecked and doPublish
     * parse this text as the price.
     */
    @From(R.id.product_sale_price_edit)
    private TextView salePriceEdit;

    /**
     * Shows either the hint string or the formatted original price; doPublish reads this text as
     * the original price, sending -1 when it is empty.
     */
    @From(R.id.tv_price)
    private TextView priceText;

    @From(R.id.product_sale_price_text)
    private TextView salePriceText;

    /**
     * Adds the second guide image so its bottom edge meets the top of the first mask image.
     * measure(0, 0) yields the drawable's natural height before layout; the params are changed
     * after addView, so requestLayout is needed to apply the new margins.
     */
    private void addCheckServiceMask(ImageView maskBg) {
        RelativeLayout.LayoutParams maskParams = (RelativeLayout.LayoutParams) maskBg.getLayoutParams();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.check_service_mask2);
        maskBgLayout.addView(imageView, params);
        imageView.measure(0, 0);
        int imageHeight = imageView.getMeasuredHeight();
        params.leftMargin = maskParams.leftMargin;
        params.topMargin = maskParams.topMargin - imageHeight;
        imageView.requestLayout();
    }

    /**
     * 调整图片宽度
     */
    private void fitImageWidth(ImageView v, int margin) {
        v.measure(0, 0);
        int imgViewHeight = v.getMeasuredHeight();
        int imgViewWidth = v.getMeasuredWidth();
        int fitWidth = DeviceInfoUtils.getScreenWidth(this) - 2 * margin;
        v.getLayoutParams().width = fitWidth;
        v.getLayoutParams().height = (int) (imgViewHeight * fitWidth * 1f / imgViewWidth);
        v.requestLayout();
    }

    private void finishWithResult(PublicProductResult result) {
        Intent intent = new Intent();
        intent.putExtra(PRODUCT_INFO_KEY, result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Keeps a brand-level category and the picked brand consistent. If the category is a BRAND and
     * the brand differs in both id and display name, the category falls back to a plain CATEGORY
     * holding only the parent id, and the brand step of the category selection is cleared. If they
     * match, the brand takes the category's id.
     */
    private void syncBrandWithCategory(Brand brand) {
        if (currentCategory != null && currentCategory.getType() == Category.CategoryType.BRAND) {
            if (!currentCategory.getId().equals(brand.getId()) && !currentCategory.getClintDisplayName().equals(brand.getName())) {
                Category category = new Category();
                category.setId(currentCategory.getParentId());
                category.setType(Category.CategoryType.CATEGORY);
                currentCategory = category;
                if (selectedCategory != null) {
                    selectedCategory.setSubCategory(null);
                } else {
                    categoryFragment.resetSelectedIndex();
                }
            } else {
                brand.setId(currentCategory.getId());
            }
        }
    }

    /**
     * Turns a brand-level or model-level category into the selected brand, using its id and
     * display name.
     */
    private void setBrandFromCategory(Category category) {
        selectedBrand = new Brand();
        selectedBrand.setId(category.getId());
        selectedBrand.setName(category.getClintDisplayName());
    }

    /**
     * Updates the category label and brand row for the chosen category. A plain CATEGORY shows
     * "parent - name", clears the brand and shows the brand row only when the category has brands.
     * A BRAND shows "top - parent" and makes the category itself the brand. A PRODUCT_MODEL shows
     * only its name and locks the brand row to the top category's brand.
     */
    private void updateCategoryViews(Category category, Category topCategory) {
        if (category.hasBrand) {
            selBrandLayout.setVisibility(View.VISIBLE);
        } else {
            selBrandLayout.setVisibility(View.GONE);
        }
        selBrandArrow.setVisibility(View.VISIBLE);
        selBrandLayout.setClickable(true);
        categoryIdText.setText(category.parentName + " - " + category.name);
        // The brand is cleared on every category change before the BRAND and PRODUCT_MODEL cases
        // may set it again, so a brand from an earlier category is not kept.
        brandText.setText("");
        selectedBrand = null;
        if (category.getType() != Category.CategoryType.CATEGORY) {
            if (category.getType() == Category.CategoryType.BRAND) {
                selBrandLayout.setVisibility(View.VISIBLE);
                categoryIdText.setText(topCategory.getName() + " - " + category.getParentName());
                brandText.setText(category.getClintDisplayName());
                setBrandFromCategory(category);
            } else if (category.getType() == Category.CategoryType.PRODUCT_MODEL) {
                selBrandLayout.setVisibility(View.VISIBLE);
                categoryIdText.setText(category.getName());
                brandText.setText(topCategory.getClintDisplayName());
                selBrandArrow.setVisibility(View.GONE);
                selBrandLayout.setClickable(false);
                setBrandFromCategory(topCategory);
            }
        }
    }

    /**
     * Category tree produced by the fragment's transformData for a loaded or guessed category;
     * used to reopen the fragment at that selection and cleared when the user picks one in the
     * fragment.
     */
    private Category selectedCategory;

    /**
     * Written by findBottomCategory as it walks down the tree: the last node on the path that
     * still had sub-categories.
     */
    Category topCategory = null;

    /**
     * Converts the category through the fragment, walks down to its bottom node and passes that
     * node and its parent to the listener; nothing is called for a null category.
     */
    private void resolveBottomCategory(Category category, OnGetBottomCategoryListener listener) {
        if (category != null) {
            selectedCategory = categoryFragment.transformData(category);
            Category bottomCategory = findBottomCategory(selectedCategory);
            if (bottomCategory != null && listener != null) {
                listener.onGetBottomCategory(bottomCategory, topCategory);
            }
        }
    }

    /**
     * Follows the first sub-category at each level until reaching a node with none. Example: A
     * with [B], and B with [C], returns C and leaves topCategory at B.
     */
    private Category findBottomCategory(Category category) {
        if (category != null) {
            List<Category> subCategories = category.getSubCategory();
            if (subCategories != null && !subCategories.isEmpty()) {
                topCategory = category;
                return findBottomCategory(subCategories.get(0));
            }
        }
        return category;
    }

    /**
     * Sets up the screen once, from onCreate. Injector.inject has to run before any view field is
     * touched. EventBus registration lets the check-service screen report its result through
     * onSupportCheck and onNoSupportCheck.
     */
    private void initListeners() {
        PreUploadUtils.stopPreupload();
        Injector.inject(this);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        selectAddressLayout.setClickable(true);
        selectAddressLayout.setOnClickListener(this);
        selBrandLayout.setClickable(true);
        selBrandLayout.setOnClickListener(this);
        noPicLayout.setClickable(true);
        noPicLayout.setOnClickListener(this);
        setPriceLayout.setClickable(true);
        setPriceLayout.setOnClickListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 控制键盘预加载
        screenWidth = DeviceInfoUtils.getScreenWidth(getApplicationContext());
        submitButton.setEnabled(true);
        submitButton.setClickable(true);
        submitButton.setOnClickListener(this);
        selectCategoryLayout.setOnClickListener(this);
        checkServiceLayout.setOnClickListener(this);
        titleBar.getLeftButton().setOnClickListener(this);
        titleBar.getRightButton().setOnClickListener(this);

        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Cuts an overlong title back to titleMaxLength and moves the cursor to the end.
            // Example: a 42-character paste shows a toast and keeps the first 40; the setText call
            // fires this watcher again, but with length 40 nothing more happens.
            @Override
            public void afterTextChanged(Editable s) {
                String str = titleEdit.getText().toString();
                if (str.length() > titleMaxLength) {
                    YmToastUtils.showToast(PublicProductActivity.this, "标题不能超出" + titleMaxLength + "个字");
                    titleEdit.setText(str.substring(0, titleMaxLength));
                    titleEdit.setSelection(str.substring(0, titleMaxLength).length());
                }
            }
        });
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The category is guessed from the title only for a new listing (no product and no
                // id) before the user has picked a category by hand, and only when the field loses
                // focus holding a non-empty title.
                if (!categoryChanged && product == null && TextUtils.isEmpty(productId)) {
                    if (!hasFocus && !TextUtils.isEmpty(titleEdit.getText().toString())) {
                        loadCategoryByTitle(titleEdit.getText().toString().trim());
                    }
                }
            }
        });

        String content = getString(R.string.public_product_des);

        SpannableStringBuilder builder = new SpannableStringBuilder(content);

        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.RED);
        // Colors the first "0" in the description hint string red.
        builder.setSpan(blackSpan, content.indexOf("0"), content.indexOf("0") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        descEdit.setHint(builder);
        numberEditor.setMinNumber(1);
        numberEditor.setMaxNumber(999);
        numberEditor.setEditTextChangedListener(new NumberEditorView.onTextChangedListener() {
            @Override
            public void onNumberChanged(int number) {
                // Enables the minus and plus buttons from the new number: minus is off at 0 or
                // below, plus is off at the maximum or above. The minimum goes back to 1 if an
                // edited product with no stock had lowered it to 0.
                if (numberEditor.getMinNumber() <= 0)
                    numberEditor.setMinNumber(1);
                if (number <= 0) {
                    numberEditor.setLeftEnable(false);
                    numberEditor.setRightEnable(true);
                } else if (number > 0 && number < numberEditor.getMaxNumber()) {
                    numberEditor.setLeftEnable(true);
                    numberEditor.setRightEnable(true);
                } else {
                    numberEditor.setLeftEnable(true);
                    numberEditor.setRightEnable(false);
                }
            }
        });
        descEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDescCount(descEdit.getText().toString());
            }
        });

        descEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down on the description, the scroll view is told not to steal
                // the touch, so the text field handles it; on release, the scroll view may
                // intercept again.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    boolean isButtonInScreen = true;
                    int[] buttonLocation = new int[2];
                    submitButton.getLocationOnScreen(buttonLocation);
                    int height = DeviceInfoUtils.getScreenHeight(getApplicationContext());
                    // The flag stays true when the screen height minus the button's top is no more
                    // than the button's height, meaning the submit button is not fully on screen;
                    // in that case the form scrolls 260 px, 200 ms later.
                    if (height - buttonLocation[1] > submitButton.getHeight())
                        isButtonInScreen = false;
                    final boolean needScroll = isButtonInScreen;
                    countdownHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (needScroll)
                                scrollView.smoothScrollBy(0, 260);
                        }
                    }, 200);
                } else
                    scrollView.requestDisallowInterceptTouchEvent(true);
                // Returning false lets the text field still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
        fragmentManager = getSupportFragmentManager();
        // The category chooser fragment comes from the layout; onCategorySelect and onCancel on
        // this activity receive its results.
        categoryFragment = (CategoryChooseFragment) fragmentManager.findFragmentById(R.id.public_category_fragment);
        categoryFragment.setOnCategorySelectListener(this);

        priceText.setLongClickable(false);
        typeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching between new and second-hand shows or hides the check-service row.
                updateCheckServiceVisibility();
            }
        });

        maskBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMask();
            }
        });
    }

    /**
     * Applies a category chosen by the user or guessed from the title. Old check-service answers
     * are cleared before visibility is worked out. The recent price reloads only after a manual
     * pick, and updateCategoryViews then resets the brand and the suitable-people choice.
     */
    private void onCategoryChosen(Category category, Category topCategory) {
        currentCategory = category;
        supportCheckService = currentCategory.isSupportCheckService();
        resetCheckServiceOptions();
        updateCheckServiceVisibility();
        if (categoryChanged)
            loadRecentPrice();

        updateCategoryViews(category, topCategory);
        resetFitPeople();
    }

    /**
     * Loads the product for editing. A transport failure, an unsuccessful result or a missing
     * product each show a toast and close the screen, so the edit form is filled only from a
     * loaded product.
     */
    private void loadProductById(String productId) {
        showLoadingProgress();
        ProductApis.getProductById(productId, tracing, tracking, new ResponseCallbackImpl(DetailProductResult.class) {
            @Override
            public Object getContextOrFragment() {
                return PublicProductActivity.this;
            }

            @Override
            public void onSuccess(Object result) {
                handleDetailResult((DetailProductResult) result);
            }

            @Override
            public void onFailed(Throwable error, int responseCode) {
                hideLoadingProgress();
                YmToastUtils.showToast(PublicProductActivity.this, "信息获取失败，再试一次吧！");
                finish();
            }

            private void handleDetailResult(DetailProductResult result) {
                hideLoadingProgress();
                if (result != null && result.isSucceeded()) {
                    product = result.product;
                    if (product == null) {
                        YmToastUtils.showToast(PublicProductActivity.this, "信息获取失败，再试一次吧！");
                        finish();
                    } else {
                        fillProductData();
                    }
                } else {
                    YmToastUtils.showToast(PublicProductActivity.this, "信息获取失败，再试一次吧！");
                    finish();
                }
            }
        });
    }

    /**
     * Maps a picture index recorded when compression started to how far it has moved since. It
     * counts recorded removals below the index and returns -1 if that index itself was removed.
     * Example: removals [1] and index 3 give 1, so picHandler uses tile 3 - 1 = 2.
     */
    private int adjustedIndex(int index) {
        int result = 0;
        for (int i = 0; i < removedPicIndexes.size(); i++) {
            if (index > removedPicIndexes.get(i)) {
                result++;
            } else if (index == removedPicIndexes.get(i)) {
                return -1;
            }
        }
        return result;
    }

    /**
     * Filled only when a still-compressing picture (no image shown yet, state 0) is deleted, and
     * cleared when a failed picture is retried or new pictures are added. picHandler reads it to
     * place or drop compression results that arrive late.
     */
    private List<Integer> removedPicIndexes = new ArrayList<Integer>();

    /**
     * Rebuilds every picture tile from picItems and restarts work by upload state. State -1
     * becomes 0 and starts compression or upload only when needUpload is true. State 2 is
     * restarted on every rebuild. States 0 and 1 are only shown.
     */
    @SuppressLint("HandlerLeak")
    private void refreshPicViews(boolean needUpload) {
        int space = DeviceInfoUtils.dip2px(getApplicationContext(), 12);
        // Tile width is the screen width minus five 12 dp gaps, split into four. Example: 1080 px
        // at 3x density gives 12 dp = 36 px and (1080 - 180) / 4 = 225 px.
        int width = (screenWidth - 4 * DeviceInfoUtils.dip2px(getApplicationContext(), 12) - DeviceInfoUtils.dip2px(getApplicationContext(), 12)) / 4;
        picContainer.removeAllViews();
        picContainer.setVisibility(View.GONE);
        noPicLayout.setVisibility(View.GONE);
        picLayouts.clear();
        if (picItems != null && picItems.size() > 0) {
            picContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < picItems.size(); i++) {
                PublicProductPicItem picItem = picItems.get(i);
                PublicProductShowPicItemLayout picItemLayout = new PublicProductShowPicItemLayout(PublicProductActivity.this, width, width, this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                params.setMargins(0, 0, space, 0);
                picItemLayout.setLayoutParams(params);
                picItemLayout.setIndex(i);
                // An item with neither a local path nor a URL can only be shown from its in-memory
                // bytes, if it has any.
                if (TextUtils.isEmpty(picItem.path) && TextUtils.isEmpty(picItem.url)) {
                    if (picItem.data != null) {
                        picItemLayout.setBitmapByByte(picItem.data, width, width);
                    }
                } else {
                    // A fromWhere 2 item that needs compression shows no image until compressPath
                    // is set; picHandler sets the image once compression finishes.
                    if (picItem.fromWhere == 2) {
                        if (picItem.isNeedComp) { // 需要压缩
                            if (!TextUtils.isEmpty(picItem.compressPath)) { // 已经被压缩了
                                picItemLayout.setImagePath(picItem.compressPath);
                            }
                        } else { // 无需压缩
                            picItemLayout.setImagePath(picItem.path);
                        }
                    } else {
                        // Pictures from other sources prefer the local file and fall back to the
                        // thumbnail URL.
                        if (TextUtils.isEmpty(picItem.path)) {
                            picItemLayout.setImagePath(picItem.url);
                        } else {
                            picItemLayout.setImagePath(picItem.path);
                        }
                    }

                    if (!TextUtils.isEmpty(picItem.imageUrl)) { // 大图
                        picItemLayout.setBigImageUrl(picItem.imageUrl);
                    }
                }
                // The first tile is marked as the main picture, so moving an item to index 0 makes
                // it the main picture.
                if (i == 0) {
                    picItemLayout.setMainPic();
                }
                picLayouts.add(picItemLayout);

                if (picItem.uploadState == -1) { // 待上传
                    picItemLayout.setUploading();
                    picItem.uploadState = 0;
                    picItemLayout.setUploadState(picItem.uploadState);
                    if (needUpload)
                        compressAndUpload(picItem, i);
                } else if (picItem.uploadState == 0) { // 正在上传
                    picItemLayout.setUploadState(picItem.uploadState);
                    picItemLayout.setUploading();
                } else if (picItem.uploadState == 2) { // 上传失败,重新上传
                    picItemLayout.setUploading();
                    picItemLayout.setUploadState(0);
                    compressAndUpload(picItem, i);
                } else {
                    picItemLayout.setUploadState(picItem.uploadState);
                }
            }

            // The add tile is appended after all pictures, so picture indexes in picLayouts still
            // match picItems.
            if (picItems.size() < 8) {
                PublicProductShowPicItemLayout picItemLayout = new PublicProductShowPicItemLayout(PublicProductActivity.this, width, width, this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                params.setMargins(0, 0, space, 0);
                picItemLayout.setLayoutParams(params);
                picItemLayout.setAsAddPic(2);
                picLayouts.add(picItemLayout);
            }
            picViewGroup = new PublicProductPicViewGroup(this, picLayouts);
            ViewGroup.LayoutParams vg = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            picViewGroup.setLayoutParams(vg);
            picContainer.addView(picViewGroup);

            picContainer.invalidate();
        } else {
            showNoPics();
        }
    }

    @Override
    public void clickImage(String url, final PublicProductShowPicItemLayout layout) {
        if (layout.isAddPic()) {
            showPicChooser();
        } else if (layout.isHasPic()) {
            if (layout.getUploadState() == 2) { // 重新上传或删除
                DialogUtils.showListDialog(this, "选择照片", getResources().getStringArray(R.array.public_edit_pic), null, null, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) { // 重新上传
                            layout.setUploadState(0);
                            // Retrying keeps the tile at its current index, so the removal record
                            // used to shift late compression results is cleared first.
                            removedPicIndexes.clear();
                            compressAndUpload(picItems.get(layout.getIndex()), layout.getIndex());
                        } else { // 删除
                            layout.setEmptyView();
                            picItems.remove(layout.getIndex());
                            refreshPicViews(false);
                        }
                    }
                });
            } else if (layout.getUploadState() == 1) {
                ProductPublicPicViewActivity.startActivityForResult(PublicProductActivity.this, !TextUtils.isEmpty(layout.getBigImageUrl()) ? layout.getBigImageUrl() : url, 3, layout.isMainPic(), layout.getIndex());
            } else if (layout.getUploadState() == 0) {
                DialogUtils.showListDialog(this, "选择照片", getResources().getStringArray(R.array.public_del_pic), null, null, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) { // 删除
                            layout.setEmptyView();
                            picItems.remove(layout.getIndex());
                            refreshPicViews(false);
                        }
                    }
                });
            }
        } else if (layout.getUploadState() == 0) {
            DialogUtils.showListDialog(this, "选择照片", getResources().getStringArray(R.array.public_del_pic), null, null, -1, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) { // 删除
                        layout.setEmptyView();
                        picItems.remove(layout.getIndex());
                        // Deleting a picture that is still compressing records its index, so
                        // picHandler can shift or drop that picture's compression result when it
                        // arrives.
                        removedPicIndexes.add(layout.getIndex());
                        refreshPicViews(false);
                    }
                }
            });
        }
    }

    /**
     * Fills the form from product. Its images become already-uploaded items (state 1, token kept,
     * fromWhere 3), so only newly added pictures are uploaded. Then the price, title, category and
     * brand, address, stock, condition, bargain flag, check service, suitable people and
     * description follow. updateCheckServiceState and updateFitPeople read currentCategory, which
     * the category step sets.
     */
    private void fillProductData() {
        ArrayList<PublicProductPicItem> picItems = new ArrayList<PublicProductPicItem>();
        if (product.images != null && product.images.size() > 0) {
            for (int i = 0; i < product.images.size(); i++) {
                PublicProductPicItem picItem = new PublicProductPicItem();
                BaseImage image = product.images.get(i);
                picItem.url = image.getThumb_url();
                picItem.token = image.getToken();
                picItem.fromWhere = 3;
                picItem.uploadState = 1;
                picItem.picWidth = image.width;
                picItem.picHeight = image.height;
                // On Wi-Fi with a picture setting other than Normal, the full-size view prefers
                // the original URL when there is one; otherwise it uses the regular image URL.
                if (NetworkUtils.isWIfi() && PictureSetting.SettingType.Normal != PictureSettingUtils.getPictureSetting()) {
                    if (!TextUtils.isEmpty(image.getOri_url()))
                        picItem.imageUrl = image.getOri_url();
                    else
                        picItem.imageUrl = image.getUrl();
                } else {
                    picItem.imageUrl = image.getUrl();
                }
                picItems.add(picItem);
            }
        }
        // The loaded list goes through setPicItems, so a picture matching one already on screen
        // keeps its upload state and token.
        setPicItems(picItems);
        refreshPicViews(false);

        // Calls the same listener the price dialog uses on dismiss, so loaded prices are formatted
        // and shown the same way.
        priceDismissListener.onPriceEdit(product.getFormatPrice(), product.getFormatOriPrice());

        if (!TextUtils.isEmpty(product.title)) {
            titleEdit.setText(product.title);
        }

        if (product.category != null) {
            resolveBottomCategory(product.category, new OnGetBottomCategoryListener() {
                @Override
                public void onGetBottomCategory(Category bottomCategory, Category topCategory) {
                    currentCategory = bottomCategory;
                    updateCategoryViews(bottomCategory, topCategory);
                }
            });
            // With a named brand the brand row shows it. Without one, a new listing hides the row,
            // while an edited product shows the no-brand text.
            if (product.brand != null && !TextUtils.isEmpty(product.brand.name)) {
                selBrandLayout.setVisibility(View.VISIBLE);
                selectedBrand = product.brand;
                brandText.setText(selectedBrand.name);
            } else {
                selectedBrand = null;
                if (TextUtils.isEmpty(productId)) { // 非编辑状态
                    selBrandLayout.setVisibility(View.GONE);
                } else {
                    selBrandLayout.setVisibility(View.VISIBLE);
                    brandText.setText(R.string.public_not_have_brand);
                }
            }
        }

        if (!TextUtils.isEmpty(product.location)) {
            addressText.setText(product.location);
            addressText.setTextColor(getResources().getColor(R.color.black));
        }

        province = product.province;
        city = product.city;
        district = product.district;

        // Address fallback: the product's location text, else the joined province, city and
        // district when all three exist, else the device location, which also sets locModel,
        // coordType and poi.
        if (TextUtils.isEmpty(product.location)) {
            if (province != null && city != null && district != null) {
                addressText.setText(province.name + city.name + district.name);
            } else {
                LocationManager.getInstance(this).getLocation(new LocationUpdateListener() {
                    @Override
                    public void OnLocationUpdateSuccess(LocModel locModel) {
                        PublicProductActivity.this.locModel = locModel;
                        addressText.setText(locModel.getLocation());
                        coordType = "gcj02";
                        PoiUtils.getPoiAsync(PublicProductActivity.this, locModel, new PoiUtils.OnLQPoiSearchListener() {
                            @Override
                            public void onPoiSearched(BasePoi basePoi) {
                                poi = basePoi;
                            }
                        });
                    }

                    @Override
                    public void OnLocationFailedWithError(String errorMsg) {
                    }
                });
            }
        }

        // A product with no stock lowers the editor's minimum to 0 so the stored count can be
        // shown; the minus button is then disabled.
        if (product.productStockCount <= 0) {
            numberEditor.setMinNumber(0);
            numberEditor.setLeftEnable(false);
        } else {
            numberEditor.setLeftEnable(true);
        }
        numberEditor.setText(product.productStockCount);
        // The condition text is matched against the second-hand and new string resources; any
        // other text leaves the checkbox as it was.
        if (product.recencyStr.equals(getString(R.string.second_hand))) {
            typeCheckBox.setChecked(false);
        } else if (product.recencyStr.equals(getString(R.string.product_new))) {
            typeCheckBox.setChecked(true);
        }
        if (product.isSupportBargain) {
            bargainCheckBox.setChecked(true);
        } else {
            bargainCheckBox.setChecked(false);
        }

        updateCheckServiceState();
        updateFitPeople(product.fitPeopleTypeId);

        if (!TextUtils.isEmpty(product.desc)) {
            descEdit.setText(product.desc);
        }
    }

    /**
     * Shows the suitable-people choice only when the category has more than one option. It
     * preselects the option whose id is a suffix of fitPeopleTypeId; the last match wins, and with
     * no match the first option is selected.
     */
    private void updateFitPeople(String fitPeopleTypeId) {
        if (currentCategory != null && currentCategory.fitPeoples != null && currentCategory.fitPeoples.size() > 1) {
            fitPeopleLayout.setVisibility(View.VISIBLE);
            List<String> strList = new ArrayList<String>();
            int checkItem = 0;
            for (int i = 0; i < currentCategory.fitPeoples.size(); i++) {
                FitPeople tFitPeople = currentCategory.fitPeoples.get(i);
                strList.add(tFitPeople.name);
                if (!TextUtils.isEmpty(fitPeopleTypeId) && fitPeopleTypeId.endsWith(tFitPeople.id)) {
                    checkItem = i;
                }
            }
            fitPeopleGroup.setViews(strList, checkItem);
        } else {
            fitPeopleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the bind-phone submit button on or off, reapplying its background and text-color
     * resources each time.
     */
    private void setSubmitEnabled(boolean enabled) {
        bindSubmitButton.setEnabled(enabled);
        bindSubmitButton.setBackgroundResource(R.drawable.bind_mobile_submit_bg);
        bindSubmitButton.setTextColor(getResources().getColor(R.color.bind_mobile_submit_selector));
    }

    /**
     * Merges a new picture list with the current one. An incoming item matches a current one when
     * their non-empty paths or non-empty URLs are equal; it then inherits an in-progress upload
     * state, or a finished upload with its token. A matched current item is removed, so it can
     * match only once. The incoming list then replaces the current one, and unmatched current
     * items are dropped.
     */
    private void setPicItems(ArrayList<PublicProductPicItem> picItems) {
        for (int i = 0; i < picItems.size(); i++) {
            PublicProductPicItem picItem1 = picItems.get(i);
            for (int j = 0; j < this.picItems.size(); j++) {
                PublicProductPicItem picItem2 = this.picItems.get(j);
                if ((!TextUtils.isEmpty(picItem1.path) && !TextUtils.isEmpty(picItem2.path) && TextUtils.equals(picItem1.path, picItem2.path)) || (!TextUtils.isEmpty(picItem1.url) && !TextUtils.isEmpty(picItem2.url) && TextUtils.equals(picItem1.url, picItem2.url))) {
                    if (picItem2.uploadState == 0)
                        picItem1.uploadState = picItem2.uploadState;
                    if (picItem2.uploadState == 1 && !TextUtils.isEmpty(picItem2.token)) {
                        picItem1.token = picItem2.token;
                        picItem1.uploadState = picItem2.uploadState;
                    }
                    this.picItems.remove(j);
                    break;
                }
            }
        }
        this.picItems = picItems;
    }

    /**
     * With allNormal, marks every quality option whose normal flag is false as checked and returns
     * those; otherwise returns the options already checked. Returns an empty list when there are
     * no quality options.
     */
    private ArrayList<CheckServiceAttribute> collectCheckServiceOptions(boolean allNormal) {
        ArrayList<CheckServiceAttribute> result = new ArrayList<CheckServiceAttribute>();
        if (qualityOptions != null && !qualityOptions.isEmpty()) {
            for (CheckServiceAttribute item : qualityOptions) {
                if (allNormal) {
                    if (!item.isNormalFlag()) {
                        item.isChecked = true;
                        result.add(item);
                    }
                } else if (item.isChecked) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Below 500 characters the counter shows the trimmed length, so "  ab  " shows "2/500". Longer
     * text is cut to 500 with a toast; the cut fires the watcher again at exactly 500, which shows
     * "500/500" without another toast.
     */
    private void updateDescCount(String descStr) {
        if (descStr.length() >= 0 && descStr.length() < 500) {
            inputCountText.setText(descStr.trim().length() + "/500");
        } else if (!TextUtils.isEmpty(descStr) && descStr.length() >= 500) {
            inputCountText.setText("500/500");
            if (descStr.length() > 500) {
                descEdit.setText(descStr.substring(0, 500));
                descEdit.setSelection(descStr.substring(0, 500).length());
                YmToastUtils.showToast(this, "最多输入500字，您输入的已经超了");
            }
        }
    }

    /**
     * Sets up the check-service row for an edited product. If both the product and the category
     * support the service, it takes the product's answers, narrows them with
     * loadCheckServiceOptions(true) and marks noProblem when no quality options remain. If only
     * the category supports it and the item is second-hand, it shows the unsupported text;
     * otherwise it hides the row. In every case it reloads the recent price.
     */
    private void updateCheckServiceState() {
        supportCheckService = product.isSupportCheckService();
        if (supportCheckService && currentCategory.isSupportCheckService()) { // 编辑商品
            baseOptions = product.getBaseOptions();
            qualityOptions = product.getQualityOptions();
            loadCheckServiceOptions(true);
            if (qualityOptions == null || qualityOptions.isEmpty())
                noProblem = true;
            checkServiceLayout.setVisibility(View.VISIBLE);
            checkServiceText.setText(R.string.support_check_service);
        } else if (currentCategory.isSupportCheckService() && !typeCheckBox.isChecked()) { // 显示不支持查验服务
            checkServiceLayout.setVisibility(View.VISIBLE);
            checkServiceText.setText(R.string.no_support_check_service);
        } else {
            checkServiceLayout.setVisibility(View.GONE);
            checkServiceText.setText("");
        }
        loadRecentPrice();
    }

    /**
     * Guesses the category from the title. Failures are ignored. On success it shows the returned
     * recent price and applies the category through onCategoryChosen, which leaves categoryChanged
     * false, so later focus changes can guess again.
     */
    private void loadCategoryByTitle(String title) {
        CategoryApis.getCategoryByTitle(title, new ResponseCallbackImpl(CategroyByTitleResult.class) {

            @Override
            public Object getContextOrFragment() {
                return PublicProductActivity.this;
            }

            @Override
            public void onSuccess(Object result) {
                handleCategoryResult((CategroyByTitleResult) result);
            }

            @Override
            public void onFailed(Throwable error, int responseCode) {
            }

            private void handleCategoryResult(CategroyByTitleResult result) {
                if (result != null && result.isSucceeded()) {
                    showRecentPrice(result.getCurrentSoldPrice());
                    resolveBottomCategory(result.getCategory(), new OnGetBottomCategoryListener() {
                        @Override
                        public void onGetBottomCategory(Category bottomCategory, Category topCategory) {
                            onCategoryChosen(bottomCategory, topCategory);
                        }
                    });
                }
            }
        });
    }

    private void showNoPics() {
        picContainer.setVisibility(View.GONE);
        noPicLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the recent-price row with the given text, or hides it and shows the separator when the
     * text is empty.
     */
    private void showRecentPrice(String recentPrice) {
        if (!TextUtils.isEmpty(recentPrice)) {
            recentPriceLayout.setVisibility(View.VISIBLE);
            separateView.setVisibility(View.GONE);
            recentPriceText.setText(recentPrice);
        } else {
            recentPriceLayout.setVisibility(View.GONE);
            separateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Narrows the stored answers: base options become only those with a selected value, and
     * quality options follow collectCheckServiceOptions(allNormal).
     */
    private void loadCheckServiceOptions(boolean allNormal) {
        baseOptions = getSelectedBaseOptionsAttrs();
        qualityOptions = collectCheckServiceOptions(allNormal);
    }

    /**
     * Price dialog, created on the first tap of the price row and reused afterwards; its dismiss
     * goes to priceDismissListener.
     */
    PriceEditorDialog priceDialog;

    /**
     * Opens the camera (request 1) or the album (request 2), passing the current pictures and how
     * many may still be added. Example: 3 pictures give a remaining count of 5. The result comes
     * back to onActivityResult as the full new list.
     */
    private void showPicChooser() {
        DialogUtils.showListDialog(this, "选择照片", getResources().getStringArray(R.array.select_pic), null, null, -1, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) { // 拍照
                    YmAnalysisUtils.customEventWithLable(PublicProductActivity.this, "1", "相机拍照");
                    Intent intent = new Intent(PublicProductActivity.this, CameraActivity.class);
                    Bundle bundle = new Bundle();
                    if (picItems != null && picItems.size() > 0) {
                        remainPicCount = 8 - picItems.size();
                        bundle.putSerializable("transfer_pics", picItems);
                    } else {
                        remainPicCount = 8;
                    }
                    bundle.putInt("REMAIN_PIC_COUNT", remainPicCount);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else if (position == 1) { // 相册添加
                    YmAnalysisUtils.customEventWithLable(PublicProductActivity.this, "2", "相册添加");
                    Intent intent = new Intent(PublicProductActivity.this, AlbumActivity.class);
                    Bundle bundle = new Bundle();
                    if (picItems != null && picItems.size() > 0) {
                        remainPicCount = 8 - picItems.size();
                        bundle.putSerializable("transfer_pics", picItems);
                    } else {
                        remainPicCount = 8;
                    }
                    bundle.putInt("REMAIN_PIC_COUNT", remainPicCount);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    private PriceEditorDialog.PriceEditorDismissListener priceDismissListener = new PriceEditorDialog.PriceEditorDismissListener() {
        @Override
        public void onPriceEdit(String amount, String originalAmount) {
            // Formats prices for display. A value with a decimal point gets two decimals, so
            // "12.5" becomes "12.50"; a value without one goes through Integer.valueOf, so "012"
            // becomes "12". A value that fails to parse, such as one too large for an int, becomes
            // "0" for the sale price and "" for the original price.
            DecimalFormat df = new DecimalFormat("######0.00");
            // With both prices empty, the sale and original rows are hidden, the hint is shown in
            // priceText, and the sale text is cleared so publishChecked asks for a price.
            if (TextUtils.isEmpty(amount) && TextUtils.isEmpty(originalAmount)) {
                salePriceEdit.setVisibility(View.GONE);
                salePriceText.setVisibility(View.GONE);
                originalPriceText.setVisibility(View.GONE);
                priceText.setText(R.string.public_product_price_hint);
                priceText.setVisibility(View.VISIBLE);
                salePriceEdit.setText("");
            } else {
                salePriceEdit.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(amount)) { // 价格清空
                    salePriceEdit.setText("0");
                } else { // 价格不为空
                    String s = "0";
                    try {
                        if (amount.contains("."))
                            s = df.format(Double.valueOf(amount));
                        else
                            s = Integer.valueOf(amount).toString();
                    } catch (Exception e) {
                    }
                    salePriceEdit.setText(s);
                }

                salePriceText.setVisibility(View.VISIBLE);
                // An empty original price clears priceText as well as hiding it, so doPublish
                // sends -1 for the original price.
                if (TextUtils.isEmpty(originalAmount)) { // 原价清空
                    originalPriceText.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);
                    priceText.setText("");
                } else {
                    originalPriceText.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.VISIBLE);
                    String s = "";
                    try {
                        if (originalAmount.contains("."))
                            s = df.format(Double.valueOf(originalAmount));
                        else
                            s = Integer.valueOf(originalAmount).toString();
                    } catch (Exception e) {

                    }
                    priceText.setText(s);
                }
            }
        }
    };

    /**
     * Hides the soft keyboard for each text field that may hold it, before switching to the
     * category panel or after returning from brand search.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(salePriceEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(descEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(priceText.getWindowToken(), 0);
    }

    /**
     * Pictures are checked first, and publishing waits while any picture is still in state 0. A
     * picture counts as failed when it has no token or is in state 2. With both failures and
     * successes, the user may retry or publish anyway. When every picture failed, only retry is
     * offered. With no failures, it goes on to publishChecked.
     */
    private void publish() {
        if (picItems == null || picItems.size() <= 0) {
            DialogUtils.showDialog(this, "商品发布", "还没上传图片呢", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            for (int i = 0; i < picItems.size(); i++) {
                PublicProductPicItem picItem = picItems.get(i);
                if (picItem.uploadState == 0) { // 还有图片在上传
                    YmToastUtils.showToast(PublicProductActivity.this, "还有图片正在上传，请等一会再发布吧!");
                    return;
                }
            }
            // Counts failures: an item with a token counts as failed only in state 2; an item
            // without a token always counts as failed. Example: three pictures, two with tokens in
            // state 1 and one without a token, give failCount 1 and successCount 2, which shows
            // the retry-or-continue dialog.
            final ArrayList<Integer> failPicIndexes = new ArrayList<Integer>();
            int failCount = 0;
            int successCount = 0;
            for (int i = 0; i < picItems.size(); i++) {
                PublicProductPicItem picItem = picItems.get(i);
                if (!TextUtils.isEmpty(picItem.token)) {
                    if (picItem.uploadState == 2) {
                        failCount++;
                        failPicIndexes.add(i);
                    }
                    if (picItem.uploadState == 1)
                        successCount++;
                } else {
                    failCount++;
                    failPicIndexes.add(i);
                }
            }
            if (failCount > 0 && successCount > 0) {  // 有上传失败的但至少有一张上传成功了
                DialogUtils.showDialog(this, "商品发布", "有" + failCount + "张图片上传失败", "重新上传", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < failPicIndexes.size(); i++) { // 重新上传
                            uploadPic(picItems.get(failPicIndexes.get(i)));
                        }
                    }
                }, "继续发布", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        publishChecked();
                    }
                });
            } else if (failCount == picItems.size()) { // 没有一张图片上传成功
                DialogUtils.showDialog(this, "商品发布", "图片上传失败", "重新上传", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < failPicIndexes.size(); i++) { // 重新上传
                            uploadPic(picItems.get(i));
                        }
                    }
                });
            } else {
                publishChecked();
            }
        }
    }

    /**
     * Swaps the publish form for the phone-binding panel with the send-code and submit buttons
     * turned off. The watchers and click listeners are added each time this runs.
     */
    private void showBindPhone() {
        setSubmitEnabled(false);
        updateSendCodeButton(false , true);
        bindPhoneLayout.setVisibility(View.VISIBLE);
        publicLayout.setVisibility(View.GONE);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = phoneEdit.getText().toString();
                String code = verifyCodeEdit.getText().toString();
                // While the phone field has text, send-code is enabled unless a countdown is
                // running. Input over 11 characters is cut to 11.
                if (!TextUtils.isEmpty(phone)) {
                    if (!isCountingDown) {
                        updateSendCodeButton(true, true);
                    } else {
                        updateSendCodeButton(false, false);
                    }
                    if (phone.length() > 11) {
                        phoneEdit.setText(phone.substring(0, 11));
                        phoneEdit.setSelection(11);
                        if (!TextUtils.isEmpty(code))
                            setSubmitEnabled(true);
                        else
                            setSubmitEnabled(false);
                    } else {
                        setSubmitEnabled(false);
                    }
                } else {
                    updateSendCodeButton(false, true);
                    setSubmitEnabled(false);
                }
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String verifyCode = verifyCodeEdit.getText().toString();
                if (TextUtils.isEmpty(verifyCode))
                    setSubmitEnabled(false);
                else
                    setSubmitEnabled(true);
            }
        });

        verifyCloseView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Closing the panel stops the countdown by removing pending what=1 messages and
                // resetting the button text, so a later open starts clean.
                bindPhoneLayout.setVisibility(View.GONE);
                countdownHandler.removeMessages(1);
                isCountingDown = false;
                getCodeButton.setText("获取验证码");
                publicLayout.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        getCodeButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String phone = phoneEdit.getText().toString();
                // A code is requested only for an 11-character number. On success the button shows
                // 60 and countdownHandler ticks it down once a second.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    SmsVerifyApis.requestSmsVerify(phone, 2, new ResponseCallbackImpl(BaseResponse.class) {
                        @Override
                        public Object getContextOrFragment() {
                            return PublicProductActivity.this;
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleSmsResult((BaseResponse) result);
                        }

                        @Override
                        public void onFailed(Throwable error, int responseCode) {
                            YmToastUtils.showToast(PublicProductActivity.this, getString(R.string.network_error));
                        }

                        private void handleSmsResult(BaseResponse result) {
                            if (result != null && result.isSucceeded()) {
                                countdown = 60;
                                updateSendCodeButton(false, false);
                                getCodeButton.setText("重新发送(" + 60 + ")");
                                countdownHandler.sendEmptyMessageDelayed(1, 1000);
                            } else {
                                YmToastUtils.showToast(PublicProductActivity.this, result.serverMsg);
                            }
                        }
                    });
                } else {
                    if (TextUtils.isEmpty(phone)) {
                        YmToastUtils.showToast(PublicProductActivity.this, "请填写您的手机号码");
                    } else {
                        YmToastUtils.showToast(PublicProductActivity.this, "请输入正确的手机号");
                    }
                }
            }
        });
        bindSubmitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String verifyCode = verifyCodeEdit.getText().toString();
                final String phone = phoneEdit.getText().toString();
                // Binding needs an 11-character number and a non-empty code. On success the
                // current user is marked bound in memory and doPublish runs directly, because
                // publishChecked has already validated the form.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    if (!TextUtils.isEmpty(verifyCode)) {
                        UserApis.bindMobile(phone, verifyCode, new ResponseCallbackImpl(UserInfoResult.class) {
                            @Override
                            public Object getContextOrFragment() {
                                return PublicProductActivity.this;
                            }

                            @Override
                            public void onSuccess(Object result) {
                                handleBindResult((UserInfoResult) result);
                            }

                            @Override
                            public void onFailed(Throwable error, int responseCode) {
                                YmToastUtils.showToast(PublicProductActivity.this, getString(R.string.network_error));
                            }

                            private void handleBindResult(UserInfoResult result) {
                                if (result != null && result.isSucceeded()) {
                                    LoginUserManager.getInstance().getCurrentUser().setMobile(phone);
                                    LoginUserManager.getInstance().getCurrentUser().setBindMobile(true);
                                    YmToastUtils.showToast(PublicProductActivity.this, "绑定成功");
                                    bindPhoneLayout.setVisibility(View.GONE);
                                    publicLayout.setVisibility(View.VISIBLE);
                                    doPublish();
                                } else {
                                    YmToastUtils.showToast(PublicProductActivity.this, result.serverMsg);
                                }
                            }
                        });
                    } else {
                        if (TextUtils.isEmpty(verifyCode)) {
                            YmToastUtils.showToast(PublicProductActivity.this, "请输入您的验证码");
                        } else {
                            YmToastUtils.showToast(PublicProductActivity.this, "请输入正确的验证码");
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(phone)) {
                        YmToastUtils.showToast(PublicProductActivity.this, "请填写您的手机号码");
                    } else {
                        YmToastUtils.showToast(PublicProductActivity.this, "请输入正确的手机号");
                    }
                }
            }
        });
    }

    /**
     * Runs the form checks in a fixed order: sale price, title, category, check service, address,
     * stock, description. The first failing check shows a single dialog and stops. When all pass,
     * an unbound user gets the phone panel; otherwise doPublish runs.
     */
    private void publishChecked() {
        String price = salePriceEdit.getText().toString();
        if (TextUtils.isEmpty(price)) {
            DialogUtils.showDialog(this, "商品发布", "请输入售价", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            double pr = Double.parseDouble(price);
            // The price must be above 0, at most 100000000, and accepted by RegUtils.verifyPrice.
            if (TextUtils.isEmpty(price) || pr > 100000000 || pr <= 0 || !RegUtils.verifyPrice(price)) {
                DialogUtils.showDialog(this, "商品发布", "售价必须在0~1千万元之间", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                String oriPrice = priceText.getText().toString();
                if (!TextUtils.isEmpty(oriPrice)) {
                    try {
                        double d = Double.parseDouble(oriPrice);
                        if (d < 0) {
                            DialogUtils.showDialog(this, "商品发布", "原价必须大于0", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } catch (NumberFormatException e2) {
                        // Original price text that does not parse is cleared, so it is sent as no
                        // original price.
                        priceText.setText("");
                    }
                }
                String title = titleEdit.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    DialogUtils.showDialog(this, "商品发布", "请输入标题", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    if (!RegUtils.verifyDesc(title)) {
                        DialogUtils.showDialog(this, "商品发布", "标题中不能含有特殊符号", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        if (currentCategory == null) {
                            DialogUtils.showDialog(this, "商品发布", "请选择类目", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            // A check-service choice is required only for a second-hand item in a
                            // category that supports the service, while the service text is still
                            // empty.
                            if (!typeCheckBox.isChecked() && currentCategory.isSupportCheckService() && TextUtils.isEmpty(checkServiceText.getText())) {
                                DialogUtils.showDialog(this, "商品发布", "请选择验机服务", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                // The address text must be non-empty and must not be the "请选择"
                                // placeholder.
                                if (TextUtils.isEmpty(addressText.getText()) || addressText.getText().equals("请选择")) {
                                    DialogUtils.showDialog(this, "商品发布", "请选择地址", "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    if (numberEditor.getEditTextNumber() <= 0) {
                                        DialogUtils.showDialog(this, "商品发布", "请选择商品数量", "确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                    } else {
                                        String desc = descEdit.getText().toString();
                                        if (!TextUtils.isEmpty(desc) && !RegUtils.verifyDesc(desc)) { // 有特殊字符
                                            DialogUtils.showDialog(this, "商品发布", "描述里不能含有特殊字符", "确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        } else {
                                            if (!LoginUserManager.getInstance().getCurrentUser().bindMobile) {
                                               showBindPhone();
                                            } else {
                                                doPublish();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pictures from fromWhere 2 that have no compressed copy yet are compressed on the worker
     * pool. A successful compression posts a what=1 message to picHandler with the item and the
     * index it had when it was queued. A failed compression posts nothing, and the item stays in
     * state 0. All other pictures are uploaded directly.
     */
    private void compressAndUpload(final PublicProductPicItem picItem, final int position) {
        if (picItem != null) {
            if (picItem.fromWhere == 2 && TextUtils.isEmpty(picItem.compressPath)) {
                WorkingThreadPool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        File compFile = ImageUtils.generateTempPictureFilePath(picItem.path);
                        boolean success = ImageUtils.compBitmap(compFile, picItem, 80);
                        if (success) {
                            picItem.compressPath = compFile.getAbsolutePath();
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = picItem;
                            message.arg1 = position;
                            picHandler.sendMessage(message);
                        }
                    }
                });
            } else {
                uploadPic(picItem);
            }
        }
    }

    /**
     * Runs on the main thread after a compression finishes. adjustedIndex turns the queued index
     * into the current tile index, skipping a picture deleted in the meantime. The tile then shows
     * the compressed file and the upload starts.
     */
    @SuppressLint("HandlerLeak")
    private Handler picHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) { // 图片压缩完成
                PublicProductPicItem picItem = (PublicProductPicItem) msg.obj;
                int index = msg.arg1;
                int position = adjustedIndex(index);
                if (position == -1) return;
                PublicProductShowPicItemLayout layout = picLayouts.get(index - position);
                layout.setImagePath(picItem.compressPath);
                if (!TextUtils.isEmpty(picItem.imageUrl)) { // 大图设置为新选择的图片
                    layout.setBigImageUrl(picItem.imageUrl);
                }
                uploadPic(picItem);
            }
        }
    };

    /**
     * Uploads the compressed file when there is one, otherwise the original. The path used is
     * captured so onUploadResult can find the item again, even if its index has changed.
     */
    private void uploadPic(final PublicProductPicItem picItem) {
        final String path;
        File pathFile;
        if (!TextUtils.isEmpty(picItem.compressPath)) { // 存在压缩图片
            path = picItem.compressPath;
            pathFile = new File(picItem.compressPath);
        } else {
            path = picItem.path;
            pathFile = new File(picItem.path);
        }
        UploadApis.uploadPic(this, pathFile, new UploadApis.OnGetUploadResponseListener() {
            @Override
            public void onUploadFinish() {

            }

            @Override
            public void onUploadSuccessResponse(String token, String extra) {
                onUploadResult(path, 1, token);
            }

            @Override
            public void onUploadFail() {
                onUploadResult(path, 2, null);
            }
        });
    }

    /**
     * Applies an upload result to the first item whose path or compressed path equals the uploaded
     * path, and to the tile at the same index. A success also stores the token that doPublish
     * sends. A result for a picture already deleted matches nothing and is dropped.
     */
    private void onUploadResult(String path, int result, String token) {
        for (int i = 0; i < picItems.size(); i++) {
            PublicProductPicItem tmpPicItem = picItems.get(i);
            if (TextUtils.equals(path, tmpPicItem.path) || TextUtils.equals(path, tmpPicItem.compressPath)) {
                tmpPicItem.uploadState = result;
                PublicProductShowPicItemLayout layout = picLayouts.get(i);
                layout.setUploadState(result);
                if (result == 1) {
                    layout.setUploadSuccess();
                    tmpPicItem.token = token;
                } else {
                    layout.setUploadFaile();
                }
                break;
            }
        }
    }

    /**
     * Builds and sends the publish request. Submit is disabled first so the request cannot be sent
     * twice, and it is enabled again on failure. Only pictures with a token are sent, with
     * compressed dimensions when both are positive and the original dimensions otherwise.
     */
    private void doPublish() {
        submitButton.setEnabled(false);
        showLoadingProgress("商品正在发布 请等待..");
        ProductPicTokens tokens = new ProductPicTokens();
        for (int i = 0; i < picItems.size(); i++) {
            if (tokens.tokens == null) {
                tokens.tokens = new ArrayList<ProductPicToken>();
            }
            PublicProductPicItem publicProductPicItem = picItems.get(i);
            if (!TextUtils.isEmpty(publicProductPicItem.token)) {
                ProductPicToken token = new ProductPicToken();
                token.imageToken = publicProductPicItem.token;
                if (publicProductPicItem.picCompressWidth > 0 && publicProductPicItem.picCompressHeight > 0) {
                    token.width = publicProductPicItem.picCompressWidth;
                    token.height = publicProductPicItem.picCompressHeight;
                } else {
                    token.width = publicProductPicItem.picWidth;
                    token.height = publicProductPicItem.picHeight;
                }
                tokens.tokens.add(token);
            }
        }
        String title = titleEdit.getText().toString();
        Double price = Double.valueOf(salePriceEdit.getText().toString());
        String oriPriceStr = priceText.getText().toString();
        // -1 is sent when the original price text is empty.
        double originalPrice = -1;
        if (!TextUtils.isEmpty(oriPriceStr)) {
            originalPrice = Double.valueOf(oriPriceStr);
        }

        int type = typeCheckBox.isChecked() ? 1 : 2;
        int stock = numberEditor.getEditTextNumber();
        boolean isSupportBargain = bargainCheckBox.isChecked();
        String desc = descEdit.getText().toString();
        String fitPeopleTypeId = "";
        // When the radio group is shown, the checked index 0, 1 or 2 picks that option's id, and
        // any other index sends "". With exactly one option, its id is sent without asking;
        // otherwise "" is sent.
        if (fitPeopleLayout.getVisibility() == View.VISIBLE) {
            int checkId = fitPeopleGroup.getCheckId();
            fitPeopleTypeId = checkId == 0 ? currentCategory.fitPeoples.get(0).id : "";
            fitPeopleTypeId = checkId == 1 ? currentCategory.fitPeoples.get(1).id : fitPeopleTypeId;
            fitPeopleTypeId = checkId == 2 ? currentCategory.fitPeoples.get(2).id : fitPeopleTypeId;
        } else if (currentCategory.fitPeoples != null && currentCategory.fitPeoples.size() == 1) {
            fitPeopleTypeId = currentCategory.fitPeoples.get(0).id;
        }
        String provinceStr = "";
        String cityStr = "";
        String districtStr = "";
        double latitude = 0d, longitude = 0d;
        // Address source: with no device location the manually picked names are sent, plus the
        // edited product's coordinates, which a manual pick resets to 0. A device location with a
        // point of interest sends its names and coordinates; without a point of interest, only the
        // names are sent, with 0, 0.
        if (locModel == null) { // 使用用户手动选择的地址
            provinceStr = province.name;
            cityStr = city.name;
            districtStr = district.name;
            if (product != null) {
                latitude = product.latitude;
                longitude = product.longitude;
            }
        } else if (poi != null) { // 使用自动定位的poi地址
            provinceStr = locModel.getProvice();
            cityStr = locModel.getCity();
            districtStr = locModel.getDistrict();
            latitude = locModel.getLatitude();
            longitude = locModel.getLongitude();
        } else { // 使用自动定位的非poi地址
            latitude = 0;
            longitude = 0;
            provinceStr = locModel.getProvice();
            cityStr = locModel.getCity();
            districtStr = locModel.getDistrict();
        }
        String brandId = "";
        String brandName = "";
        if (selectedBrand != null) {
            brandId = selectedBrand.id;
            if (selectedBrand.name != null) {
                brandName = selectedBrand.name;
            }
        }
        // New goods and categories without the service never send the check service, whatever the
        // last check-service event set.
        if (typeCheckBox.isChecked())
            supportCheckService = false;
        if(!currentCategory.isSupportCheckService()) supportCheckService = false ;
        PublicProdutApis.publicProduct(tokens, price, title, currentCategory.id, productId, brandId, brandName, type, stock, provinceStr, cityStr, districtStr, latitude, longitude, isSupportBargain, desc, fitPeopleTypeId, originalPrice, null, coordType, 2, supportCheckService, baseOptions, qualityOptions, currentCategory.getType(), new ResponseCallbackImpl(PublicProductResult.class) {

            @Override
            public Object getContextOrFragment() {
                return PublicProductActivity.this;
            }

            @Override
            public void onSuccess(Object result) {
                handlePublishResult((PublicProductResult) result);
            }

            @Override
            public void onFailed(Throwable error, int responseCode) {
                // A failure with response code 0 closes the progress without a toast.
                if (responseCode != 0)
                    YmToastUtils.showToast(PublicProductActivity.this, getString(R.string.network_error));
                submitButton.setEnabled(true);
                hideLoadingProgress();
            }

            private void handlePublishResult(final PublicProductResult result) {
                if (result != null && result.isSucceeded()) {

                    // After a successful publish the in-memory sale count goes up, the
                    // first-publish flag is recorded, and the temporary picture directory is
                    // deleted on a background thread.
                    increaseSaleCount();

                    showFirstPublishGuide();
                    hideLoadingProgress();
                    submitButton.setEnabled(false);
                    // delete upload file which saved in temp directory
                    new Thread() {
                        @Override
                        public void run() {
                            FileUtil.deleteFileDir(ImageUtils.getPictureFileDir());
                        }
                    }.start();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        if (result.product.productState.equals(BaseProduct.ProductState.WAIT_CHECK) || result.product.productState.equals(BaseProduct.ProductState.WAIT_MODIFY)) {
                            DialogUtils.showDialog(PublicProductActivity.this, "提示", result.waitCheckRemain, "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isFromPermute) {
                                        finishWithResult(result);
                                    } else {
                                        finish();
                                    }
                                }
                            });
                        } else {
                            if (result.product != null) {
                                YmToastUtils.showToast(PublicProductActivity.this, "商品发布成功");
                                if (isFromPermute) {
                                    finishWithResult(result);
                                } else if (isPublicTopic) {
                                    finish();
                                }

                                if (fromWhere == FromWhere.my_public) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else { // FromWhere.enroll
                                    finish();
                                    ProductDetailActivity.startActivity(PublicProductActivity.this, result.product.id, result.product.tracing, result.product.tracking, result.showAuthDialog, result.promptImage, false);
                                }
                            }
                        }
                    }

                    // A product waiting for review or changes shows the server's message first and
                    // closes the screen only when that dialog is confirmed.
                    if (BaseProduct.ProductState.WAIT_CHECK.equals(result.product.productState) || BaseProduct.ProductState.WAIT_MODIFY.equals(result.product.productState)) { // 商品待审核或待修改时弹出提示
                        DialogUtils.showDialog(PublicProductActivity.this, "提示", result.waitCheckRemain, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isFromPermute) {
                                    finishWithResult(result);
                                } else if (isPublicTopic) {
                                    finish();
                                } else if (fromWhere == FromWhere.my_public) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }
                        });
                    } else { // 商品发布成功
                        if (result.product != null) {
                            if (isFromPermute) {
                                finishWithResult(result);
                            } else if (isPublicTopic) {
                                finish();
                            } else {
                                // An enroll edit returns RESULT_OK and closes with a toast. Other
                                // callers get RESULT_OK unless the intent sets "isUserProfile" to
                                // false, and then the new product's detail screen opens.
                                if (fromWhere == FromWhere.enroll) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                    PublicProductActivity.this.showToast("您已编辑商品，可以重新报名");
                                    return;
                                }
                                if (getIntent().getBooleanExtra("isUserProfile", true)) {
                                    setResult(Activity.RESULT_OK);
                                }
                                finish();
                                ProductDetailActivity.startActivity(PublicProductActivity.this, result.product.id, result.product.tracing, result.product.tracking, result.showAuthDialog, result.promptImage, false);
                            }
                            PublicProductActivity.this.showToast("商品发布成功");
                        }
                    }
                } else {
                    // A server-side failure re-enables submit and shows the server's message.
                    submitButton.setEnabled(true);
                    YmToastUtils.showToast(PublicProductActivity.this, result.serverMsg);
                    hideLoadingProgress();
                }
            }
        });
    }

    /**
     * Increases the signed-in user's sale count in memory, so other screens see the new listing
     * count without reloading.
     */
    private void increaseSaleCount() {
        LoginUserManager.getInstance().getCurrentUser().saleProductCount++;
    }

    /**
     * Stores a value under "guide_pub_success_version" only when none is stored yet, so it records
     * the first successful publish and is never overwritten.
     */
    private void showFirstPublishGuide() {
        String key = ConfigUtils.getString("guide_pub_success_version");
        if (TextUtils.isEmpty(key)) {
            ConfigUtils.putString("guide_pub_success_version", "第一次发布成功~");
        }
    }

    /**
     * Clears the suitable-people preselection after a category change; an empty id selects the
     * first option.
     */
    private void resetFitPeople() {
        updateFitPeople("");
    }

    /**
     * Ticks the verification-code countdown. Each what=1 message lowers countdown by one, shows it
     * and posts the next tick one second later; at 0 the button is enabled again with its original
     * text. Starting from 60, this takes 60 ticks. The description touch handler also uses this
     * handler for its delayed scroll.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (countdown > 0) {
                    countdown--;
                    isCountingDown = true ;
                    getCodeButton.setText("重新发送" + "(" + countdown + ")");
                    updateSendCodeButton(false, false);
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    isCountingDown = false ;
                    updateSendCodeButton(true,true);
                    getCodeButton.setText(getString(R.string.get_verify_code));
                }
            }
        }
    };

    /**
     * True while the countdown runs; the phone watcher reads it to keep send-code disabled.
     */
    private boolean isCountingDown = false ;

    /**
     * enabled only picks the text color, red or gray, and countdownFinish alone decides whether
     * the button ends up clickable. Example: (true, true) gives red and clickable, (false, false)
     * gray and disabled, (false, true) gray but clickable.
     */
    private void updateSendCodeButton(boolean enabled , boolean countdownFinish) {
        if (enabled) {
            getCodeButton.setBackgroundResource(R.color.white);
            getCodeButton.setTextColor(getResources().getColor(R.color.red_ff1122));
            getCodeButton.setEnabled(enabled);
        } else {
            getCodeButton.setBackgroundResource(R.color.white);
            getCodeButton.setTextColor(getResources().getColor(R.color.c_99));
        }
        if (countdownFinish) {
            getCodeButton.setEnabled(true);
        } else {
            getCodeButton.setEnabled(false);
        }
    }

    /**
     * Decides whether leaving needs a confirmation. For an edited product it compares the
     * pictures, prices, title, bargain flag, category, brand and description against the loaded
     * product. For a new listing it returns false only when nothing was entered: no pictures, no
     * sale price, an empty or hint original price, an empty title, an address that is
     * device-located or still the placeholder, no category, no brand and an empty description.
     */
    private boolean hasUnsavedChanges() {
        boolean hasChanges = true;
        if (product != null) {
            if (picItems == null || picItems.size() == 0 || product.images.size() != picItems.size()) {
                return hasChanges;
            }
            for (int i = 0; i < product.images.size(); i++) {
                BaseImage baseImage = product.images.get(i);
                boolean checkRlt = false;
                for (int j = 0; j < picItems.size(); j++) {
                    PublicProductPicItem picItem = picItems.get(j);
                    if (baseImage.getImageUrl().equals(picItem.url)) {
                        checkRlt = true;
                    }
                }
                if (checkRlt) {
                    return hasChanges;
                }
            }
            String priceStr = salePriceEdit.getText().toString();
            if (TextUtils.isEmpty(priceStr)) {
                return hasChanges;
            }
            double price = Double.parseDouble(priceStr);
            if (price != product.getPrice()) {
                return hasChanges;
            }
            String oriPriceStr = priceText.getText().toString();
            if (product.getOriPrice() == 0) {
                if (!TextUtils.isEmpty(oriPriceStr)) {
                    return hasChanges;
                }
            } else {
                if (TextUtils.isEmpty(oriPriceStr)) {
                    return hasChanges;
                }
                double oriPrice = Double.parseDouble(oriPriceStr);
                if (oriPrice != product.getOriPrice()) {
                    return hasChanges;
                }
            }
            String title = titleEdit.getText().toString();
            if (!product.title.equals(title)) {
                return hasChanges;
            }
            boolean isSupportBargain = bargainCheckBox.isChecked();
            if (product.isSupportBargain ^ isSupportBargain) {
                return hasChanges;
            }
            if (currentCategory == null || !currentCategory.name.equals(product.category.name)) {
                return hasChanges;
            }
            if (product.category.hasBrand) {
                if (selectedBrand == null || !selectedBrand.name.equals(product.brand.name)) {
                    return hasChanges;
                }
            } else {
                if (selectedBrand != null) {
                    return hasChanges;
                }
            }
            String desc = descEdit.getText().toString();
            if (product.desc.equals(desc)) {
                return false;
            }
        } else {
            if (picItems == null || picItems.size() <= 0) {
                String priceStr = salePriceEdit.getText().toString();
                if (TextUtils.isEmpty(priceStr)) { // 没有图片且没有输入售价
                    String oriPriceStr = priceText.getText().toString();
                    if (TextUtils.isEmpty(oriPriceStr) || oriPriceStr.equals(getString(R.string.public_product_price_hint))) {
                        if (TextUtils.isEmpty(titleEdit.getText().toString())) { // 标题为空
                            if (locModel != null || addressText.getText().equals("请选择")) {
                                if (currentCategory == null) {           // 没有选择类目
                                    if (selectedBrand == null) {
                                        if (TextUtils.isEmpty(descEdit.getText().toString()))
                                            hasChanges = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return hasChanges;
    }

    /**
     * Back first hides the guide overlay, then closes the category or phone panel, and only then
     * leaves. Confirming the unsaved-changes dialog also deletes the temporary picture directory
     * on the worker pool.
     */
    @Override
    public void onBackPressed() {
        if (maskBgLayout.isShown()) {
            hideMask();
            return;
        }
        if (categoryFragmentLayout.getVisibility() == View.VISIBLE || bindPhoneLayout.getVisibility() == View.VISIBLE) {
            publicLayout.setVisibility(View.VISIBLE);
            categoryFragmentLayout.setVisibility(View.GONE);
            bindPhoneLayout.setVisibility(View.GONE);
        } else {
            if (hasUnsavedChanges()) {
                DialogUtils.showDialog(this, "商品发布", "退出将不保存已填写信息", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WorkingThreadPool.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                FileUtil.deleteFileDir(ImageUtils.getPictureFileDir());
                            }
                        });
                        dialog.dismiss();
                        finish();
                    }
                });
            } else {
                finish();
            }
        }
    }

    private void hideMask() {
        maskBgLayout.setVisibility(View.GONE);
    }

    /**
     * Clears all check-service answers and the row text, so a new category never inherits answers
     * from the previous one.
     */
    private void resetCheckServiceOptions() {
        baseOptions = null;
        qualityOptions = null;
        noProblem = false;
        checkServiceText.setText("");
    }

    /**
     * Clears the shown price first so a stale value never stays on screen. A request is made only
     * when the category has an id and a type other than null or CATEGORY, using the current
     * check-service answers; failures leave the row hidden.
     */
    private void loadRecentPrice() {
        showRecentPrice("");
        if (currentCategory != null && !TextUtils.isEmpty(currentCategory.getId()) && currentCategory.getType() != null && currentCategory.getType() != Category.CategoryType.CATEGORY) {
            CheckServiceApis.getRecentPrice(currentCategory.getId(), currentCategory.getType(), baseOptions, qualityOptions, new ResponseCallbackImpl(RecommandPriceResult.class) {
                @Override
                public Object getContextOrFragment() {
                    return this;
                }

                @Override
                public void onSuccess(Object result) {
                    handleRecentPrice((RecommandPriceResult) result);
                }

                @Override
                public void onFailed(Throwable error, int responseCode) {
                }

                private void handleRecentPrice(RecommandPriceResult result) {
                    if (result != null && result.isSucceeded()) {
                        showRecentPrice(result.getCurrentSoldPrice());
                    }
                }
            });
        }
    }

    /**
     * Copies only the id and selected value of each base option that has a selection, so the
     * result holds only the answered options.
     */
    public ArrayList<ProductAttr> getSelectedBaseOptionsAttrs() {
        ArrayList<ProductAttr> result = new ArrayList<ProductAttr>();

        if (baseOptions != null && !baseOptions.isEmpty()) {
            for (ProductAttr baseOption : baseOptions) {
                if (baseOption.getSelectAttrValue() == null) {
                    continue;
                }
                ProductAttr attr = new ProductAttr();
                attr.setId(baseOption.getId());
                attr.setSelectAttrValue(baseOption.getSelectAttrValue());
                result.add(attr);
            }
        }
        return result;
    }

    /**
     * Opens the screen to edit a product by id; tracing is added only when non-empty. onCreate
     * reads "from" back as FromWhere.
     */
    public static void startActivityForResult(Activity ctx, final String productId, final String tracing, final String tracking, int requestCode, FromWhere from) {
        Intent intent = new Intent(ctx, PublicProductActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("product_id", productId);
        if (!TextUtils.isEmpty(tracing)) {
            bundle.putString("tracing", tracing);
        }
        bundle.putString("tracking", tracking);
        bundle.putSerializable("from", from);
        intent.putExtras(bundle);
        ctx.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen with "isFromPermute" set to true, so a successful publish returns its
     * result through finishWithResult.
     */
    public static void startActivityForResult(Activity ctx, int requestCode, boolean isFromPermute) {
        Intent intent = new Intent(ctx, PublicProductActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromPermute", true);
        intent.putExtras(bundle);
        ctx.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            // Camera or album result: the returned list is merged with setPicItems, the removal
            // record is cleared because indexes start over, and the new pictures begin uploading.
            if (requestCode == 1 || requestCode == 2) { // 1 拍照 ，2 相册添加
                if (data != null) {
                    ArrayList<PublicProductPicItem> picList = (ArrayList<PublicProductPicItem>) data.getExtras().get("selectPics");
                    setPicItems(picList);
                    removedPicIndexes.clear();
                    refreshPicViews(true);
                }
            }

            if (requestCode == 3 && resultCode == Activity.RESULT_OK) { // 编辑图片
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    int action = bundle.getInt("action");
                    int index = bundle.getInt("index");
                    // Viewer result: action 1 deletes the picture at index; action 2 moves it to
                    // the front, which makes it the main picture when the tiles are rebuilt.
                    if (action == 1) { // 删除
                        if (picItems != null && picItems.size() > index) { // 删除
                            picItems.remove(index);
                            refreshPicViews(false);
                        }
                    } else if (action == 2) { // 设为主图
                        PublicProductPicItem picItem = picItems.get(index); // 当前图片放在第一位
                        picItems.remove(index);
                        picItems.add(0, picItem);
                        refreshPicViews(false);
                    }
                }

            }
            // Manual address: locModel becomes null so doPublish sends these names, and coordType
            // and the edited product's coordinates are reset so no device position goes with it.
            if (requestCode == 4) { // 地址
                YMCtoCArea province = (YMCtoCArea) data.getSerializableExtra("province");
                YMCtoCArea district = (YMCtoCArea) data.getSerializableExtra("district");
                YMCtoCArea city = (YMCtoCArea) data.getSerializableExtra("city");
                this.province = province;
                this.district = district;
                this.city = city;
                locModel = null;
                coordType = "";
                if (product != null) {
                    product.latitude = 0;
                    product.longitude = 0;
                }
                addressText.setText(province.name + " " + city.name + " " + district.name);
            }

            // Brand search result: a named brand is shown and checked against a brand-level
            // category by syncBrandWithCategory; an empty result clears only the label.
            if (requestCode == 5) { // 选择品牌
                selectedBrand = (Brand) data.getSerializableExtra("brand");
                hideKeyboard();
                if (selectedBrand != null && !TextUtils.isEmpty(selectedBrand.name)) {
                    brandText.setText(selectedBrand.name);
                    syncBrandWithCategory(selectedBrand);
                } else { // 清空选择
                    brandText.setText("");
                }
            }
        }
    }

    /**
     * Unregisters from EventBus, matching the registration in initListeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted when the check service is declined; the listing is then sent without it.
     */
    @Subscribe
    public void onNoSupportCheck(NoSupportCheckServiceEvent event) {
        if (event != null) {
            supportCheckService = false;
            checkServiceText.setText(R.string.no_support_check_service);
        }
    }

    /**
     * Posted with the check-service answers. They are stored, narrowed to the selected base
     * options and checked quality options, and the recent price is reloaded with them.
     */
    @Subscribe
    public void onSupportCheck(SupportCheckServiceEvent event) {
        if (event != null) {
            supportCheckService = true;
            checkServiceText.setText(R.string.support_check_service);
            baseOptions = event.mProductAttrList;
            qualityOptions = event.mCheckServiceAttrList;
            noProblem = event.mIsNoProblem;
            loadCheckServiceOptions(false);
            loadRecentPrice();
        }
    }

    /**
     * Routes taps on the form's buttons and rows; the back button gets the same unsaved-changes
     * confirmation as onBackPressed.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(submitButton)) {
            publish();
            YmAnalysisUtils.customEventWithLable(this, "26", "发布按钮");
        } else if (v.equals(titleBar.getLeftButton())) {
            if (hasUnsavedChanges()) {
                DialogUtils.showDialog(this, "商品发布", "退出将不保存已填写信息", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WorkingThreadPool.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                FileUtil.deleteFileDir(ImageUtils.getPictureFileDir());
                            }
                        });
                        finish();
                    }
                });
            } else {
                finish();
            }
        } else if (v.equals(titleBar.getRightButton())) { // 卖出技巧
            YmAnalysisUtils.customEventWithLable(this, "73", "发布-卖出技巧");
            WebViewActivity.startActivity(this, "", activityUrl);
        } else if (v.equals(selBrandLayout)) {
            BrandSearchActivity.startActivityForResult(this, currentCategory, 5);
        } else if (v.equals(selectCategoryLayout)) { // 类别
            publicLayout.setVisibility(View.GONE);
            hideKeyboard();
            categoryFragmentLayout.setVisibility(View.VISIBLE);
            if (selectedCategory != null) {
                categoryFragment.displaySelectedByCategory(selectedCategory);
            } else {
                categoryFragment.displaySelected();
            }
        } else if (v.equals(checkServiceLayout)) { // 验机服务
            if (currentCategory != null && !TextUtils.isEmpty(currentCategory.getId())) {
                // The check-service screen gets noCheck as true when nothing has been chosen yet
                // or the service is on; only a declined service gives false.
                boolean noCheck = false;
                if (TextUtils.isEmpty(checkServiceText.getText().toString())) {
                    noCheck = true;
                }
                if (supportCheckService) {
                    noCheck = true;
                }
                CheckServiceActivity.startActivity(this, currentCategory.getId(), noCheck, baseOptions, noProblem, qualityOptions);
            }
        } else if (v.equals(selectAddressLayout)) { // 地址
            ProvinceActivity.startActivityForResult(this, 1, 4);
        } else if (v.equals(noPicLayout)) {
            showPicChooser();
        } else if (v.equals(setPriceLayout)) {
            // The dialog is created once and gets the edited product's prices only then; later
            // taps reuse it.
            if (priceDialog == null) {
                priceDialog = new PriceEditorDialog(this);
                priceDialog.setOnEditorDismissListener(priceDismissListener);
                if (product != null) {
                    priceDialog.setPirce(product.getPrice() + "", product.getOriPrice() + "");
                }
            }
            priceDialog.show();
        }
    }

    /**
     * Builds the form. Intent extras, when present, replace savedInstanceState, so the fields
     * below come from the launch intent. A passed product fills the form directly, a product id
     * loads it first, and otherwise the form starts empty and the device location fills the
     * address.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_product);
        initListeners();

        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            savedInstanceState = bundle;
        }

        if (savedInstanceState != null) {
            productId = savedInstanceState.getString("product_id");
            tracing = savedInstanceState.getString("tracing");
            tracking = savedInstanceState.getString("tracking");
            product = (Product) savedInstanceState.getSerializable("product");
            fromWhere = (FromWhere) savedInstanceState.getSerializable("from");
            isFromPermute = savedInstanceState.getBoolean("isFromPermute", false);
            isPublicTopic = savedInstanceState.getBoolean("isPublicTopic", false);
        }

        // The validation patterns are set up before any form data or check can use them.
        RegUtils.initPattern();
        if (product != null) {
            fillProductData();
        } else if (!TextUtils.isEmpty(productId)) {
            loadProductById(productId);
        } else {
            showNoPics();
            LocationManager.getInstance(this).getLocation(new LocationUpdateListener() {
                @Override
                public void OnLocationUpdateSuccess(LocModel locModel) {
                    PublicProductActivity.this.locModel = locModel;
                    if (!TextUtils.isEmpty(locModel.getLocation())) {
                        addressText.setText(locModel.getLocation());
                        addressText.setTextColor(getResources().getColor(R.color.black));
                    }
                    coordType = "gcj02";
                    PoiUtils.getPoiAsync(PublicProductActivity.this, locModel, new PoiUtils.OnLQPoiSearchListener() {
                        @Override
                        public void onPoiSearched(BasePoi basePoi) {
                            poi = basePoi;
                        }
                    });
                }

                @Override
                public void OnLocationFailedWithError(String errorMsg) {
                }
            });
        }
    }

    /**
     * Shows the publish form again and hides the category panel.
     */
    public void showPublicLayout() {
        publicLayout.setVisibility(View.VISIBLE);
        categoryFragmentLayout.setVisibility(View.GONE);
    }

    public interface OnGetBottomCategoryListener {
        void onGetBottomCategory(Category category, Category topCategory);
    }

    @Override
    public void onCancel() {
        showPublicLayout();
    }

    /**
     * A category picked in the fragment clears the tree used to restore the selection and marks
     * the category as user-chosen. Picking the same Category instance again changes nothing.
     */
    @Override
    public void onCategorySelect(Category bottomCategory, Category topCategory) {
        showPublicLayout();
        if (bottomCategory != null && bottomCategory != currentCategory) { // 相同类目不重新加载
            selectedCategory = null;
            categoryChanged = true;
            onCategoryChosen(bottomCategory, topCategory);
        }
    }

    /**
     * Clears the overlay, adds the mask image over the check-service row, then adds the second
     * guide image just above it.
     */
    private void showCheckServiceMask() {
        maskBgLayout.setVisibility(View.VISIBLE);
        maskBgLayout.removeAllViews();
        addCheckServiceMask(createCheckServiceMask());
    }

    /**
     * Places the mask at the row's on-screen position, with the status bar height taken off the y
     * value and equal left and right margins. It is then stretched to the screen width minus those
     * margins.
     */
    private ImageView createCheckServiceMask() {
        int statusHeight = DeviceInfoUtils.getStatusHeight(this);

        ImageView maskBg = new ImageView(this);
        maskBg.setImageResource(R.drawable.check_service_mask);
        maskBg.setScaleType(ImageView.ScaleType.FIT_XY);

        int[] selfPosition = new int[2];
        checkServiceLayout.getLocationOnScreen(selfPosition);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = selfPosition[0];
        params.topMargin = selfPosition[1] - statusHeight;
        params.rightMargin = selfPosition[0];
        maskBgLayout.addView(maskBg, params);
        fitImageWidth(maskBg, selfPosition[0]);

        return maskBg;
    }

    /**
     * The check-service row shows only for a second-hand item in a category that supports the
     * service; showing it may also trigger the one-time guide.
     */
    private void updateCheckServiceVisibility() {
        checkServiceLayout.setVisibility(View.GONE);
        if (currentCategory != null && !typeCheckBox.isChecked() && currentCategory.isSupportCheckService()) { // 二手
            checkServiceLayout.setVisibility(View.VISIBLE);
            showCheckServiceMaskIfNeeded();
        }
    }

    /**
     * The guide is shown once per install: the flag is stored before it appears. The keyboard is
     * hidden, and the overlay is added 300 ms later.
     */
    private void showCheckServiceMaskIfNeeded() {
        if (!ConfigUtils.getBoolean("check_service_mask")) {
            hideKeyboard();
            ConfigUtils.putBoolean("check_service_mask", true);

            YmApp.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCheckServiceMask();
                }
            }, 300);
        }
    }
}
