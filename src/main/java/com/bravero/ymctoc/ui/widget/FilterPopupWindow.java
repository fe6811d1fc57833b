/*
 * Shows a full-screen filter panel. The constructor builds the views, binds them through the
 * injector, applies an empty option set, and then asks the server which filters to offer; the
 * reply decides which gender and brand rows appear. Location, usage, gender, price and brand
 * choices all gather in one shared FilterOptions object, which the location callbacks also write
 * into and the brand adapter reaches through getOptions. Confirming reads the checked radio tags
 * and price fields into that object, hands it to the listener and dismisses. Dismissal slides the
 * content up and closes the window only afterwards, guarded by a flag that the overridden show
 * methods reset.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.FilterOptionsApis;
import com.bravero.ymctoc.net.http.response.FilterOptionsResult;
import com.bravero.ymctoc.net.model.Brand;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
import com.bravero.ymctoc.utility.ScrollViewUtils;
import com.bravero.ymsdk.location.LocModel;
import com.bravero.ymsdk.location.LocationManager;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmLog;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.YmProgressLoading;

import java.util.ArrayList;
import java.util.List;

public class FilterPopupWindow extends PopupWindow implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * Length of the slide-up animation in milliseconds; dismiss also waits exactly this long
     * before really closing, so the two stay in step.
     */
    private final int animationDuration = 250;
    /**
     * Set by dismiss so that repeated calls during the animation start only one slide and one
     * delayed close; cleared after a show by ScrollAfterShowRunnable.
     */
    boolean dismissing = false;

    @From(R.id.popup_filter_root)
    ViewGroup contentContainer;
    /**
     * Hidden when the reply's gender flag is off or its gender list is empty.
     */
    @From(R.id.filter_gender_section)
    private View genderSection;
    @From(R.id.filter_brand_section)
    private View brandSection;

    @From(R.id.filter_reset_all)
    private TextView cancelButton;
    @From(R.id.filter_confirm)
    private TextView confirmButton;

    /**
     * Buttons in the location and usage groups carry their numeric type as a String tag;
     * checkRadioByTag and submitFilter both depend on that.
     */
    @From(R.id.filter_location)
    private RadioGroup locationGroup;
    @From(R.id.filter_usage)
    private RadioGroup usageGroup;
    /**
     * The buttons in this group are tagged with gender labels rather than numbers, and
     * submitFilter maps the label to genderType.
     */
    @From(R.id.filter_gender)
    private RadioGroup genderGroup;

    /**
     * A checked preset here takes precedence over whatever is typed into the two price fields.
     */
    @From(R.id.filter_price)
    private PriceFilterView priceFilterView;
    /**
     * KeyboardHideRunnable scrolls this field into view when the keyboard takes up the screen.
     */
    @From(R.id.filter_price_lower_limit)
    EditText minPriceEdit;
    @From(R.id.filter_price_upper_limit)
    private EditText maxPriceEdit;

    @From(R.id.filter_brand_grid)
    private GridView brandGrid;
    /**
     * Toggles brandsExpanded; it is shown only when there are more than five brands.
     */
    @From(R.id.filter_more_brand_imageview)
    ImageView moreBrandsButton;
    @From(R.id.popup_filter_scrollview)
    ScrollView scrollView;

    @From(R.id.gender_all)
    private RadioButton genderAllButton;
    @From(R.id.gender_one)
    private RadioButton genderOneButton;
    @From(R.id.gender_two)
    private RadioButton genderTwoButton;
    @From(R.id.gender_three)
    private RadioButton genderThreeButton;
    /**
     * Row holding the third gender button; it is visible only when the reply has three gender
     * labels.
     */
    @From(R.id.gender_three_view)
    private View genderExtraRow;

    /**
     * Sent to the server instead of the type ordinal for CATEGORY; the constructor always
     * overwrites this default.
     */
    private int categoryId = 2;

    /**
     * Created without a looper argument, so it posts to the thread that built the window; the
     * delayed dismiss and scroll tasks run there.
     */
    private Handler handler = new Handler();
    Context context;
    /**
     * The single working option set: created in initViews, replaced by setFilterOption, filled by
     * the location callbacks and submitFilter, and passed to the listener.
     */
    FilterOptions filterOptions;
    /**
     * Holds the last reply that passed the success check.
     */
    FilterOptionsResult filterOptionsResult;

    /**
     * One third of the screen height; onLayoutChange treats a bottom shift larger than this as the
     * keyboard opening.
     */
    private int dropdownMaxHeight;

    /**
     * Kept so that showLoading(false) can close the dialog opened by showLoading(true).
     */
    private YmProgressLoading loadingDialog;
    private onFilterListener filterListener;
    /**
     * While false, showBrands cuts the list to its first five brands.
     */
    private boolean brandsExpanded = false;

    /**
     * The ordinal is the type sent to the server: HOME 0, SEARCH 1, while CATEGORY sends
     * categoryId instead of 2.
     */
    public enum FilterType {
        HOME,
        SEARCH,
        CATEGORY
    }

    /**
     * Full brand list from the last reply, kept uncut so that each expand toggle can slice it
     * again.
     */
    List<Brand> brands = new ArrayList<>();
    private FilterType filterType;
    private String keyword;

    /**
     * initViews must run before loadFilterOptions, because the reply callback writes into the
     * injected views.
     */
    public FilterPopupWindow(Context context, FilterType filterType, String
            keyword, int categoryId) {
        super(context);
        this.context = context;
        this.categoryId = categoryId;

        this.filterType = filterType;
        this.keyword = keyword;

        initViews();
        loadFilterOptions();
    }

    /**
     * Builds the window: inflation, full-screen size, the layout listener, injection and click
     * listeners, and finally the empty option set applied to the radio groups and price fields.
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        //先取一次位置
        LocationManager.getInstance(context).getLocation(null);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.popup_filter_home, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Lets onLayoutChange notice the content shrinking when the soft keyboard appears.
        rootView.addOnLayoutChangeListener(this);

        dropdownMaxHeight = DeviceInfoUtils.getScreenHeight(context) / 3;

        // Focusable so that the price EditTexts can take input and raise the keyboard.
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
                R.color.ym_common_overlay));
        // The overlay colour fills the area around the content, and with outside touch enabled a
        // tap there closes the popup.
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.YmMainMission_PopupWindow_Black);

        // Must come before any use of the @From fields below.
        Injector.inject(this, rootView);

        moreBrandsButton.setOnClickListener(this);

        locationGroup.setOnCheckedChangeListener(new LocationCheckListener(this, rootView));

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // A fresh option set with an empty brand list; setFilterOption then checks the radio
        // buttons that match its default field values.
        filterOptions = new FilterOptions();
        filterOptions.brands = new ArrayList<>();

        setFilterOption(filterOptions);
    }


    /**
     * Type 1 selects city mode: the city name starts as the "all" label and is replaced by the
     * located city, at once if a LocModel is cached or later through CityLocationCallback. Any
     * other type selects nearby mode: locationType becomes 2, and the coordinates go into the
     * options now or through NearbyLocationCallback.
     */
    private void setCityOption(final RadioButton radioButton, int type) {
        // 设置城市型位置
        if (type == 1) {
            filterOptions.cityName = context.getString(R.string.ym_filter_location_all);
            if (LocationManager.getInstance(context).getLocModel() != null) {
                // The city also becomes the button text, so the chosen row shows which city the
                // filter will use.
                filterOptions.cityName = LocationManager.getInstance(context).getLocModel().getCity();
                radioButton.setText(filterOptions.cityName);
            } else {
                //先调方法取位置，再取到后回调
                LocationManager.getInstance(context).getLocation(new CityLocationCallback(this, radioButton));
            }
        } else {
            filterOptions.cityName = context.getString(R.string.ym_filter_location_all);
            filterOptions.locationType = 2;// 附近
            if (LocationManager.getInstance(context).getLocModel() != null) {
                LocModel locModel = LocationManager.getInstance(context).getLocModel();
                NearbyLocationModel nearbyLocationModel = new NearbyLocationModel();
                nearbyLocationModel.setLatitude(locModel.getLatitude());
                nearbyLocationModel.setLongitude(locModel.getLongitude());
                filterOptions.setLocation(nearbyLocationModel);
            } else {
                //先调方法取位置，再取到后回调
                LocationManager.getInstance(context).getLocation(new NearbyLocationCallback(this));
            }
        }
    }

    /**
     * 根据传入类型（整型）检查对应的单选按钮
     */
    private void checkRadioByTag(RadioGroup group, int id) {
        // Looks up the tag as the decimal text of the number, so 2 finds the button tagged "2";
        // with no match the group's check is left as it was.
        RadioButton radioButton = (RadioButton) group.findViewWithTag(String.valueOf(id));
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    /**
     * The gender flag sets the section's visibility first, and an empty label list then hides it
     * anyway. Otherwise the first n of the three named buttons each get one label as both text and
     * tag, so that submitFilter and setFilterOption can match by label; the all button stays
     * visible. genders must not be null.
     */
    private void bindFilterOptions(FilterOptionsResult filterOptionsResult) {
        genderSection.setVisibility(filterOptionsResult.gender ? View.VISIBLE : View.GONE);
        if (filterOptionsResult.brands != null && filterOptionsResult.brands.size() > 0) {
            brandSection.setVisibility(View.VISIBLE);
        } else {
            brandSection.setVisibility(View.GONE);
        }

        if (filterOptionsResult.genders.size() == 0) {
            genderSection.setVisibility(View.GONE);
        } else {
            // Example: two labels show the all, first and second buttons and hide the third button
            // and its row. More than three labels match no case and leave the buttons as the
            // layout set them.
            switch (filterOptionsResult.genders.size()) {
                case 0:
                    genderAllButton.setVisibility(View.VISIBLE);
                    genderOneButton.setVisibility(View.GONE);
                    genderTwoButton.setVisibility(View.GONE);
                    genderThreeButton.setVisibility(View.GONE);
                    break;
                case 1:
                    genderAllButton.setVisibility(View.VISIBLE);
                    genderOneButton.setVisibility(View.VISIBLE);
                    genderTwoButton.setVisibility(View.GONE);
                    genderThreeButton.setVisibility(View.GONE);

                    genderOneButton.setText(filterOptionsResult.genders.get(0));
                    genderOneButton.setTag(filterOptionsResult.genders.get(0));

                    genderExtraRow.setVisibility(View.GONE);
                    break;
                case 2:
                    genderAllButton.setVisibility(View.VISIBLE);
                    genderOneButton.setVisibility(View.VISIBLE);
                    genderTwoButton.setVisibility(View.VISIBLE);
                    genderThreeButton.setVisibility(View.GONE);

                    genderOneButton.setText(filterOptionsResult.genders.get(0));
                    genderOneButton.setTag(filterOptionsResult.genders.get(0));

                    genderTwoButton.setText(filterOptionsResult.genders.get(1));
                    genderTwoButton.setTag(filterOptionsResult.genders.get(1));

                    genderExtraRow.setVisibility(View.GONE);
                    break;
                case 3:
                    genderAllButton.setVisibility(View.VISIBLE);
                    genderOneButton.setVisibility(View.VISIBLE);
                    genderTwoButton.setVisibility(View.VISIBLE);
                    genderThreeButton.setVisibility(View.VISIBLE);

                    genderOneButton.setText(filterOptionsResult.genders.get(0));
                    genderOneButton.setTag(filterOptionsResult.genders.get(0));

                    genderTwoButton.setText(filterOptionsResult.genders.get(1));
                    genderTwoButton.setTag(filterOptionsResult.genders.get(1));

                    genderThreeButton.setText(filterOptionsResult.genders.get(2));
                    genderThreeButton.setTag(filterOptionsResult.genders.get(2));

                    genderExtraRow.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * These static forwarders let the nested static classes call private methods through a plain
     * window reference.
     */
    static void callSetCityOption(FilterPopupWindow window, RadioButton radioButton, int type) {
        window.setCityOption(radioButton, type);
    }

    static void callShowBrands(FilterPopupWindow window, List<Brand> brandList, boolean showloading) {
        window.showBrands(brandList, showloading);
    }

    static void callShowLoading(FilterPopupWindow window, boolean show) {
        window.showLoading(show);
    }

    /**
     * 设置品牌信息
     */
    private void showBrands(List<Brand> brandList, boolean showloading) {
        // A null or empty list hides the section. Example: with eight brands collapsed, the grid
        // gets brands 0 to 4 and the arrow shows; expanded, it gets all eight. subList returns a
        // view, so the brands field itself keeps every entry.
        if (brandList != null && brandList.size() > 0) {
            brandSection.setVisibility(View.VISIBLE);
            // 品牌大于5个显示展开按钮
            if (brandList.size() <= 5) {
                moreBrandsButton.setVisibility(View.GONE);
            } else {
                moreBrandsButton.setVisibility(View.VISIBLE);
                if (!brandsExpanded) {
                    brandList = brandList.subList(0, 5);
                }
            }
            setBrandAdapter(brandList, showloading);
        } else {
            brandSection.setVisibility(View.GONE);
        }
    }

    /**
     * Passing false only closes the dialog from the most recent true call; loadFilterOptions
     * passes true, and FilterOptionsCallback.onFinish passes false.
     */
    private void showLoading(boolean show) {
        if (show) {
            loadingDialog = YmProgressLoading.show(context, null);
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void loadFilterOptions() {
        // Example: SEARCH sends 1 and HOME sends 0, while CATEGORY is replaced by categoryId just
        // below.
        int filterType = this.filterType.ordinal();

        if (this.filterType == FilterType.CATEGORY) {
            filterType = categoryId;
        }

        showLoading(true);

        FilterOptionsApis.getFilterOptions(filterType, keyword, new FilterOptionsCallback(this));
    }

    static void callBindFilterOptions(FilterPopupWindow window, FilterOptionsResult filterOptionsResult) {
        window.bindFilterOptions(filterOptionsResult);
    }

    /**
     * 设置品牌adapter
     */
    private void setBrandAdapter(List<Brand> brands, boolean showloading) {
        // Each call builds a new adapter, so the grid always shows exactly the list passed in.
        // showloading is true only on the arrow toggle, so the 200 ms delayed scroll happens only
        // after the user expands the list.
        BrandListAdapter adapter = new BrandListAdapter(this, brands);
        brandGrid.setAdapter(adapter);
        brandGrid.setFocusable(false);

        if (brandsExpanded && showloading) {
            scrollView.postDelayed(new ScrollToTopRunnable(this), 200);
        }
    }

    private void scrollToTopAfterShow() {
        // Posted rather than run directly, so the reset happens after the current show call has
        // returned and the window is attached.
        handler.post(new ScrollAfterShowRunnable(this));
    }

    private void submitFilter() {
        // Each group must have a checked button when this runs; its String tag is parsed into the
        // numeric type.
        filterOptions.locationType = Integer.valueOf((String) getContentView().findViewById(locationGroup.getCheckedRadioButtonId()).getTag());
        filterOptions.usageType = Integer.valueOf((String) getContentView().findViewById(usageGroup.getCheckedRadioButtonId()).getTag());
        String gender = (String) getContentView().findViewById(genderGroup.getCheckedRadioButtonId()).getTag();

        // Maps the four labels to 0 to 3, the reverse of the mapping in setFilterOption; any other
        // label leaves genderType unchanged.
        if (gender.equals("不限")) {
            filterOptions.genderType = 0;
        } else if (gender.equals("男")) {
            filterOptions.genderType = 1;
        } else if (gender.equals("女")) {
            filterOptions.genderType = 2;
        } else if (gender.equals("中性")) {
            filterOptions.genderType = 3;
        }

        // These defaults give the full range whenever no bound is chosen or typed.
        filterOptions.minPrice = 0;
        filterOptions.maxPrice = 99999999;

        // A preset gives 0 as the lower bound and its price as the upper, so a preset of 500
        // becomes 0 to 500 and typed values are ignored.
        if (priceFilterView.getCheckedPriceFilter() != null) {
            filterOptions.minPrice = 0;
            filterOptions.maxPrice = priceFilterView.getCheckedPriceFilter().price;
        } else {
            // A number beyond the int range keeps the default bound.
            if (!TextUtils.isEmpty(minPriceEdit.getText().toString())) {
                try {
                    filterOptions.minPrice = Integer.parseInt(minPriceEdit.getText().toString());
                } catch (NumberFormatException e) {
                }
            }

            if (!TextUtils.isEmpty(maxPriceEdit.getText().toString())) {
                try {
                    filterOptions.maxPrice = Integer.parseInt(maxPriceEdit.getText().toString());
                } catch (NumberFormatException e) {
                }
            }
            // Reversed bounds are swapped, so min 300 and max 100 become 100 to 300. A typed
            // minimum above the default maximum is swapped with it and becomes the maximum.
            if (filterOptions.minPrice > filterOptions.maxPrice) {
                int temp = filterOptions.minPrice;
                filterOptions.minPrice = filterOptions.maxPrice;
                filterOptions.maxPrice = temp;
            }
        }

        // The listener runs before dismiss starts, while the popup is still on screen.
        if (filterListener != null) {
            filterListener.onFilterSelecter(filterOptions);
        }

        YmLog.d("YmApp", "filter result:" + GsonManager.getGson().toJson(filterOptions));

        dismiss();
    }

    static void callSuperDismiss(FilterPopupWindow window) {
        window.superDismiss();
    }

    @Override
    public void dismiss() {
        // Slides the content up by its own height over animationDuration, and
        // DelayedDismissRunnable then calls the real PopupWindow dismiss. Further calls do nothing
        // until a show clears the flag.
        if (!dismissing) {
            dismissing = true;

            TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, 0 - contentContainer.getHeight());
            animation.setDuration(animationDuration);
            contentContainer.startAnimation(animation);

            handler.postDelayed(new DelayedDismissRunnable(this), animationDuration);
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel only closes the popup; it changes no options and does not call the listener.
        if (view == cancelButton) {
            //隐藏筛选View
            dismiss();
        } else if (view == confirmButton) {
            submitFilter();
        } else if (view == moreBrandsButton) {
            Log.i("info", "x==" + moreBrandsButton.getX() + "   Y==" + moreBrandsButton.getY());
            // Flips the arrow and the flag, then slices the full brand list again with showloading
            // true, so expanding also scrolls the arrow up.
            if (brandsExpanded) {
                moreBrandsButton.setBackgroundResource(R.drawable.ym_arrow_down);
                brandsExpanded = false;
            } else {
                moreBrandsButton.setBackgroundResource(R.drawable.ym_arrow_up);
                brandsExpanded = true;
            }

            showBrands(brands, true);
        }
    }

    /**
     * Zero bottoms mean the first layout pass and are skipped. Example: on a 1920-pixel screen the
     * threshold is 640; a bottom moving from 1920 to 1100 shrinks by 820, so the price field is
     * scrolled into view 200 ms later on the app handler.
     */
    @Override
    public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // 布局高度变化超过屏幕高度的三分之一时，视为软键盘状态变化
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > dropdownMaxHeight) {
            YmApp.getHandler().postDelayed(new KeyboardHideRunnable(this), 200);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > dropdownMaxHeight) {
        }
    }


    /**
     * 设置初始的筛选项
     */
    public void setFilterOption(FilterOptions option) {
        // Null is ignored. The object passed in becomes the working set itself, so later edits
        // change the caller's object. A zero minimum leaves its field as it is, and the maximum is
        // written only below 99999999, so the full-range default shows as empty fields.
        if (option != null) {
            filterOptions = option;

            checkRadioByTag(locationGroup, option.locationType);
            checkRadioByTag(usageGroup, option.usageType);
            checkRadioByTag(genderGroup, option.genderType);
            if (option.minPrice != 0) {
                minPriceEdit.setText(String.valueOf(option.minPrice));
            }
            if (option.maxPrice != 0 && option.maxPrice < 99999999) {
                maxPriceEdit.setText(String.valueOf(option.maxPrice));
            }

            // Converts genderType into the label used as a button tag; 0 and any unknown number
            // give the "不限" label.
            String genderType = "不限";
            if (option.genderType == 0) {
                genderType = "不限";
            } else if (option.genderType == 1) {
                genderType = "男";
            } else if (option.genderType == 2) {
                genderType = "女";
            } else if (option.genderType == 3) {
                genderType = "中性";
            }

            // The first three buttons must all carry tags here. When none of them matches, the
            // third button is checked, including for a label the reply did not send.
            if (genderAllButton.getTag().toString().equals(genderType)) {
                genderAllButton.setChecked(true);
            } else if (genderOneButton.getTag().toString().equals(genderType)) {
                genderOneButton.setChecked(true);
            } else if (genderTwoButton.getTag().toString().equals(genderType)) {
                genderTwoButton.setChecked(true);
            } else {
                genderThreeButton.setChecked(true);
            }
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setOnFilterListener(onFilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * Every show override below schedules ScrollAfterShowRunnable, which returns the scroll view
     * to the top and re-enables the animated dismiss.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        scrollToTopAfterShow();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        scrollToTopAfterShow();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        scrollToTopAfterShow();
    }

    /**
     * Calls the plain PopupWindow dismiss, skipping the animated override.
     */
    private void superDismiss() {
        super.dismiss();
    }

    /**
     * onFilterSelecter receives the working option set when the user confirms.
     */
    public interface onFilterListener {
        public void onFilterReset();

        public void onFilterSelecter(FilterOptions filterOptions);
    }

    /**
     * Applies the checked location row; its tag is the location type.
     */
    static class LocationCheckListener implements RadioGroup.OnCheckedChangeListener {
        private final FilterPopupWindow window;
        private final View rootView;

        LocationCheckListener(FilterPopupWindow window, View rootView) {
            this.window = window;
            this.rootView = rootView;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A button without a tag is ignored; the number in its tag picks city mode (1) or
            // nearby mode in setCityOption.
            RadioButton button = (RadioButton) rootView.findViewById(checkedId);
            if (button == null || button.getTag() == null) {
                return;
            }
            callSetCityOption(window, button, Integer.parseInt(button.getTag().toString()));
        }
    }

    /**
     * Fills in the city once a location arrives, and shows it on the button.
     */
    static class CityLocationCallback implements LocationManager.GetLocationListener {
        private final FilterPopupWindow window;
        private final RadioButton radioButton;

        CityLocationCallback(FilterPopupWindow window, RadioButton radioButton) {
            this.window = window;
            this.radioButton = radioButton;
        }

        @Override
        public void onLocationChange(LocModel locModel) {
            // Overwrites cityName whichever location row is checked when the location arrives.
            window.filterOptions.cityName = locModel.getCity();
            radioButton.setText(window.filterOptions.cityName);
        }

        @Override
        public void onLocationFailed() {
            // Falls back to the "all" label and leaves the button text unchanged.
            window.filterOptions.cityName = window.context.getString(R.string.ym_filter_location_all);
        }
    }

    /**
     * Puts the coordinates into the options once a location arrives.
     */
    static class NearbyLocationCallback implements LocationManager.GetLocationListener {
        private final FilterPopupWindow window;

        NearbyLocationCallback(FilterPopupWindow window) {
            this.window = window;
        }

        @Override
        public void onLocationChange(LocModel locModel) {
            NearbyLocationModel location = new NearbyLocationModel();
            location.setLatitude(locModel.getLatitude());
            location.setLongitude(locModel.getLongitude());
            // Sets only the coordinates; setCityOption has already set locationType to 2.
            window.filterOptions.setLocation(location);
        }

        @Override
        public void onLocationFailed() {
        }
    }

    /**
     * Shows the loaded options: genders, brands, then the current choice checked again.
     */
    static class FilterOptionsCallback extends ResponseCallbackImpl<FilterOptionsResult> {
        private final FilterPopupWindow window;

        FilterOptionsCallback(FilterPopupWindow window) {
            this.window = window;
        }

        @Override
        public void onSuccess(FilterOptionsResult result) {
            // A missing or failed reply leaves the gender and brand rows as the layout set them.
            if (result == null || !result.isSucceeded()) {
                return;
            }
            window.filterOptionsResult = result;
            callBindFilterOptions(window, result);
            // A null brand list is stored as empty so that the expand toggle can reuse it.
            window.brands = result.brands != null ? result.brands : new ArrayList<Brand>();
            callShowBrands(window, window.brands, false);
            // Applied again because bindFilterOptions may have given the gender buttons new tags,
            // and the current genderType must be matched against the new labels.
            window.setFilterOption(window.filterOptions);
        }

        @Override
        public void onFinish() {
            // Closes the spinner that loadFilterOptions opened.
            callShowLoading(window, false);
        }

        @Override
        public Object getContextOrFragment() {
            return window.context;
        }
    }

    /**
     * Hands FilterBrandAdapter the live option set through getOptions, so the adapter sees the
     * current object even after setFilterOption replaces it.
     */
    static class BrandListAdapter extends FilterBrandAdapter {
        private final FilterPopupWindow window;

        BrandListAdapter(FilterPopupWindow window, List<Brand> brands) {
            super(window.context, brands);
            this.window = window;
        }

        @Override
        protected FilterOptions getOptions() {
            return window.filterOptions;
        }
    }

    /**
     * After the brands were expanded: brings the expand button up to the top of the scroll view.
     */
    static class ScrollToTopRunnable implements Runnable {
        private final FilterPopupWindow window;

        ScrollToTopRunnable(FilterPopupWindow window) {
            this.window = window;
        }

        @Override
        public void run() {
            // Example: with the arrow at window y 900 and the scroll view's top at 200, the view
            // scrolls down by 700.
            int[] location = new int[2];
            window.moreBrandsButton.getLocationInWindow(location);
            window.scrollView.smoothScrollBy(0, location[1] - window.scrollView.getTop());
        }
    }

    /**
     * Runs once the popup is shown: starts at the top, and a window shown again can be dismissed
     * again.
     */
    static class ScrollAfterShowRunnable implements Runnable {
        private final FilterPopupWindow window;

        ScrollAfterShowRunnable(FilterPopupWindow window) {
            this.window = window;
        }

        @Override
        public void run() {
            // Clearing the flag here lets dismiss animate again after the popup is shown once
            // more.
            window.dismissing = false;
            window.scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Closes the window once the slide-up animation has run.
     */
    static class DelayedDismissRunnable implements Runnable {
        private final FilterPopupWindow window;

        DelayedDismissRunnable(FilterPopupWindow window) {
            this.window = window;
        }

        @Override
        public void run() {
            callSuperDismiss(window);
        }
    }

    /**
     * The keyboard took part of the screen: keeps the price input in sight.
     */
    static class KeyboardHideRunnable implements Runnable {
        private final FilterPopupWindow window;

        KeyboardHideRunnable(FilterPopupWindow window) {
            this.window = window;
        }

        @Override
        public void run() {
            ScrollViewUtils.scrollToVisible(window.scrollView, window.minPriceEdit);
        }
    }
}
