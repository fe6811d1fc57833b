/*
 * Shows a full-screen search filter panel that fetches the available filter options from the
 * server as soon as it is built. It fills its location, usage, gender, brand, category and price
 * controls from the result and hands the user's choices to a listener as a FilterOptions object.
 * The constructor inflates and injects the views, selects radios from a fresh FilterOptions, then
 * starts the request, whose success callback binds brands, categories, genders and price tags. One
 * FilterOptions instance is shared: the location handlers, the brand and category adapters and
 * submitFilter all work on it. Toggles grow the brand and category grids past five items, and
 * dismissal plays a slide-up animation before the window really closes.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.FilterOptionsApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.FilterOptionsResult;
import com.bravero.ymctoc.net.model.Brand;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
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

/**
 * Serves as the click handler for its close, confirm and toggle buttons and as the layout-change
 * listener of its content view.
 */
public class SearchFilterPopupWindow extends PopupWindow implements View.OnClickListener, View.OnLayoutChangeListener {

    /**
     * The ordinal is sent as the request type in loadFilterOptions (HOME 0, SEARCH 1), except
     * CATEGORY, which sends searchType instead.
     */
    public enum FilterType {
        HOME, SEARCH, CATEGORY;
    }

    /**
     * Length of the slide-up exit animation, and also the delay before the real dismiss, so the
     * window stays until the slide ends.
     */
    private final int animationDuration = 250; // ms

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the window, and
     * its posted runnables run there.
     */
    private Handler handler = new Handler();

    @From(R.id.popup_content)
    ViewGroup popupContent;
    @From(R.id.scroll_view)
    ScrollView scrollView;
    @From(R.id.close)
    private TextView closeButton;
    @From(R.id.confirm)
    private TextView confirmButton;
    @From(R.id.location_group)
    private RadioGroup locationGroup;
    @From(R.id.usage_type_group)
    private RadioGroup usageGroup;
    @From(R.id.gender_group)
    private RadioGroup genderGroup;

    //  性别筛选按钮
    @From(value = R.id.gender_any)
    private RadioButton genderAnyRadioButton;
    /**
     * Wrapper rows around the gender buttons; bindGenderOptions shows only as many rows as the
     * server sent labels.
     */
    @From(value = R.id.gender_item_one)
    private View genderItemOne;
    @From(value = R.id.gender_one)
    private RadioButton genderOneRadioButton;
    @From(value = R.id.gender_item_two)
    private View genderItemTwo;
    @From(value = R.id.gender_two)
    private RadioButton genderTwoRadioButton;
    @From(value = R.id.gender_item_three)
    private View genderItemThree;
    @From(value = R.id.gender_three)
    private RadioButton genderThreeRadioButton;

    @From(value = R.id.brand_grid)
    private GridView brandGrid;

    @From(value = R.id.gender_section)
    private View genderSection;

    //    分类筛选按钮
    @From(value = R.id.category_section)
    private LinearLayout categorySection;
    @From(value = R.id.category_grid)
    private GridView categoryGrid;
    @From(value = R.id.brand_section)
    private View brandSection;
    @From(value = R.id.brand_toggle)
    ImageView brandToggle;

    @From(value = R.id.category_toggle)
    ImageView categoryToggle;
    /**
     * Preset price choices; when one is checked, submitFilter ignores the typed minimum and
     * maximum.
     */
    @From(R.id.category_price)
    private PriceFilterView priceFilterView;
    @From(R.id.min_price)
    EditText minPriceInput;
    @From(value = R.id.max_price)
    private EditText maxPriceInput;
    /**
     * Set by showLoading(true) and hidden by showLoading(false); a second show before hiding
     * replaces the reference.
     */
    private YmProgressLoading loadingDialog;

    private FilterType filterType;
    /**
     * Only used as the request type when filterType is CATEGORY.
     */
    private int searchType = 2;
    /**
     * Passed unchanged to the options request.
     */
    private String keyword;

    /**
     * submitFilter calls onFilterSelecter with the shared FilterOptions just before dismissing the
     * window.
     */
    public interface onFilterListener {
        /**
         * 当筛选确定的时候响应
         *
         * @param filterOption
         */
        void onFilterSelecter(FilterOptions filterOption);

        void onFilterReset();
    }

    private onFilterListener filterListener;

    /**
     * Holds one third of the screen height, the threshold onLayoutChange compares jumps of the
     * content's bottom edge against.
     */
    private int halfScreenHeight;
    /**
     * Whether the brand grid shows every item or only the first five; onClick flips it and
     * rebinds.
     */
    private boolean brandExpanded;
    /**
     * Same as brandExpanded, for the category grid.
     */
    private boolean categoryExpanded;

    Context context;
    /**
     * Set once dismiss starts the animation, so further dismiss calls neither start another slide
     * nor schedule a second close; nothing sets it back to false.
     */
    boolean dismissing;

    /**
     * setupView must run before loadFilterOptions because the request's callback writes into the
     * injected views.
     */
    public SearchFilterPopupWindow(Context context, FilterType filterType, String keyword, int searchType) {
        super(context);
        this.context = context;
        this.searchType = searchType;
        this.filterType = filterType;
        this.brandExpanded = false;
        this.categoryExpanded = false;
        this.dismissing = false;
        this.keyword = keyword;
        setupView();
        loadFilterOptions();
    }

    @SuppressLint("InflateParams")
    private void setupView() {
        // Starts a location lookup early with no listener; applyLocationOption first checks
        // getLocModel and only asks again when it is null.
        LocationManager.getInstance(context).getLocation(null);
        final View view = LayoutInflater.from(context).inflate(R.layout.popup_filter_list, null);
        setContentView(view);
        view.addOnLayoutChangeListener(this);
        // A third of the screen height, used as the threshold in onLayoutChange.
        halfScreenHeight = DeviceInfoUtils.getScreenHeight(context) / 3;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.translucent)));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.icon_bottom_pop);

        // Must come before any use of the annotated fields below, since it is what assigns them.
        Injector.inject(this, view);

        // The view found by the checked id is cast to LinearLayout, so the layout must give that
        // id to a LinearLayout holding a RadioButton with id location_type_text and a numeric
        // String tag; for example, tag "1" takes the city branch of applyLocationOption.
        locationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LinearLayout chosenView = (LinearLayout) view.findViewById(checkedId);

                // A missing or non-numeric tag throws here.
                int locationOption = Integer.valueOf((String) chosenView.getTag());
                RadioButton locationButton = (RadioButton) chosenView.findViewById(R.id.location_type_text);

                applyLocationOption(locationButton, locationOption);
            }
        });

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        categoryToggle.setOnClickListener(this);
        brandToggle.setOnClickListener(this);

        // Starts from an empty FilterOptions; setFilterOption then checks whichever radios match
        // its initial field values.
        filterOptions = new FilterOptions();

        setFilterOption(filterOptions);
    }

    FilterOptions filterOptions;

    /**
     * Type 1 shows the city: it first stores the country-level fallback label, then replaces it
     * with the known city or waits for a fix. Any other type switches to nearby search
     * (locationType 2) and stores coordinates from the current or next fix, while the label stays
     * the country-level string.
     */
    private void applyLocationOption(final RadioButton locationButton, int locationType) {
        if (locationType == 1) {
            filterOptions.cityName = context.getString(R.string.nearby_filter_location_country);
            if (LocationManager.getInstance(context).getLocModel() != null) {
                filterOptions.cityName = LocationManager.getInstance(context).getLocModel().getCity();
                locationButton.setText(filterOptions.cityName);
            } else {
                // On this path the button text changes only when a fix arrives later; on failure
                // the fallback label is stored again and the button keeps its old text.
                LocationManager.getInstance(context).getLocation(new LocationManager.GetLocationListener() {
                    @Override
                    public void onLocationChange(LocModel loc) {
                        filterOptions.cityName = loc.getCity();
                        locationButton.setText(filterOptions.cityName);
                    }

                    @Override
                    public void onLocationFailed() {
                        filterOptions.cityName = context.getString(R.string.nearby_filter_location_country);
                    }
                });
            }
        } else {
            filterOptions.cityName = context.getString(R.string.nearby_filter_location_country);
            // submitFilter overwrites locationType from the checked tag either way.
            filterOptions.locationType = 2;
            if (LocationManager.getInstance(context).getLocModel() != null) {
                LocModel loc = LocationManager.getInstance(context).getLocModel();
                NearbyLocationModel model = new NearbyLocationModel();
                model.setLatitude(loc.getLatitude());
                model.setLongitude(loc.getLongitude());
                filterOptions.setLocation(model);
            } else {
                // Failures are ignored, so without a fix filterOptions keeps whatever location it
                // held before.
                LocationManager.getInstance(context).getLocation(new LocationManager.GetLocationListener() {

                    @Override
                    public void onLocationFailed() {
                    }

                    @Override
                    public void onLocationChange(LocModel loc) {
                        NearbyLocationModel model = new NearbyLocationModel();
                        model.setLatitude(loc.getLatitude());
                        model.setLongitude(loc.getLongitude());
                        filterOptions.setLocation(model);
                    }
                });
            }
        }
    }

    /**
     * Shows the section only if the server flags gender filtering and hides it when the label list
     * is empty. Otherwise it fills up to three buttons with the labels in order and stores each
     * label as the button's tag for submitFilter and setFilterOption to match on. For example, two
     * labels fill buttons one and two and hide row three; a size above three matches no case and
     * changes no button.
     */
    private void bindGenderOptions(FilterOptionsResult optionsResult) {
        genderSection.setVisibility(optionsResult.gender ? View.VISIBLE : View.GONE);
        if (optionsResult.genders.size() == 0) {
            genderSection.setVisibility(View.GONE);
        } else {
            switch (optionsResult.genders.size()) {
                case 0:
                    genderAnyRadioButton.setVisibility(View.VISIBLE);
                    genderOneRadioButton.setVisibility(View.GONE);
                    genderTwoRadioButton.setVisibility(View.GONE);
                    genderThreeRadioButton.setVisibility(View.GONE);
                    break;
                case 1:
                    genderAnyRadioButton.setVisibility(View.VISIBLE);
                    genderOneRadioButton.setVisibility(View.VISIBLE);
                    genderTwoRadioButton.setVisibility(View.GONE);
                    genderThreeRadioButton.setVisibility(View.GONE);
                    genderOneRadioButton.setText(optionsResult.genders.get(0));
                    genderOneRadioButton.setTag(optionsResult.genders.get(0));
                    genderItemOne.setVisibility(View.VISIBLE);
                    genderItemTwo.setVisibility(View.GONE);
                    genderItemThree.setVisibility(View.GONE);
                    break;
                case 2:
                    genderAnyRadioButton.setVisibility(View.VISIBLE);
                    genderOneRadioButton.setVisibility(View.VISIBLE);
                    genderTwoRadioButton.setVisibility(View.VISIBLE);
                    genderThreeRadioButton.setVisibility(View.GONE);
                    genderOneRadioButton.setText(optionsResult.genders.get(0));
                    genderOneRadioButton.setTag(optionsResult.genders.get(0));
                    genderTwoRadioButton.setText(optionsResult.genders.get(1));
                    genderTwoRadioButton.setTag(optionsResult.genders.get(1));
                    genderItemOne.setVisibility(View.VISIBLE);
                    genderItemTwo.setVisibility(View.VISIBLE);
                    genderItemThree.setVisibility(View.GONE);
                    break;
                case 3:
                    genderAnyRadioButton.setVisibility(View.VISIBLE);
                    genderOneRadioButton.setVisibility(View.VISIBLE);
                    genderTwoRadioButton.setVisibility(View.VISIBLE);
                    genderThreeRadioButton.setVisibility(View.VISIBLE);
                    genderOneRadioButton.setText(optionsResult.genders.get(0));
                    genderOneRadioButton.setTag(optionsResult.genders.get(0));
                    genderTwoRadioButton.setText(optionsResult.genders.get(1));
                    genderTwoRadioButton.setTag(optionsResult.genders.get(1));
                    genderThreeRadioButton.setText(optionsResult.genders.get(2));
                    genderThreeRadioButton.setTag(optionsResult.genders.get(2));
                    genderItemOne.setVisibility(View.VISIBLE);
                    genderItemTwo.setVisibility(View.VISIBLE);
                    genderItemThree.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Looks for the button whose String tag is the number as text, e.g. 2 matches tag "2"; with no
     * match the group's selection is left as it was.
     */
    private void selectRadioByTag(RadioGroup group, int optionValue) {
        RadioButton button = (RadioButton) group.findViewWithTag(String.valueOf(optionValue));
        if (button != null) {
            button.setChecked(true);
        }
    }

    /**
     * Six or more brands show the toggle and, while collapsed, only the first five; five or fewer
     * show all and hide the toggle; a null or empty list hides the whole section. For example,
     * eight brands collapsed bind entries 0 to 4.
     */
    private void bindBrands(ArrayList<Brand> list, boolean scrollDown) {
        List<Brand> brands = new ArrayList<>();
        if (list != null && list.size() > 0) {
            brandSection.setVisibility(View.VISIBLE);
            if (list.size() <= 5) {
                brandToggle.setVisibility(View.GONE);
                brands = list;
            } else {
                brandToggle.setVisibility(View.VISIBLE);
                if (brandExpanded) {
                    brands = list;
                } else {
                    brands = list.subList(0, 5);
                }
            }
            bindBrandGrid(brands, scrollDown);
        } else {
            brandSection.setVisibility(View.GONE);
        }
    }

    /**
     * Always makes the section visible, since setCategoryOption only calls it with a non-empty
     * list. Only an expand from the toggle scrolls, after 200 ms so the grid has laid out its new
     * rows and categorySection.getTop is current.
     */
    private void bindCategories(List<Category> categories, boolean scrollDown) {
        categorySection.setVisibility(View.VISIBLE);
        CategoryAdapter categoryAdapter = new CategoryAdapter(this, categories);
        categoryGrid.setAdapter(categoryAdapter);
        // Keeps the grid from taking focus, so the ScrollView does not jump to it.
        categoryGrid.setFocusable(false);
        if (categoryExpanded && scrollDown) {
            scrollView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollView.scrollTo(0, categorySection.getTop());
                }
            }, 200);
        }
    }

    /**
     * Null until the request succeeds; the toggle branches of onClick read it.
     */
    FilterOptionsResult optionsResult;

    private void showLoading(boolean show) {
        if (show) {
            loadingDialog = YmProgressLoading.show(context, null);
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * For example, SEARCH sends type 1, and CATEGORY with searchType 2 sends 2; onFinish hides the
     * loading dialog.
     */
    private void loadFilterOptions() {
        int type = filterType.ordinal();
        if (filterType == FilterType.CATEGORY) {
            type = searchType;
        }
        showLoading(true);
        FilterOptionsApis.getFilterOptions(type, keyword, new BaseLoadingUICallback<FilterOptionsResult>() {
            @Override
            public void onFinish() {
                showLoading(false);
            }

            @Override
            protected void onSuccessInUi(int statusCode, FilterOptionsResult result) {
                optionsResult = result;
                // Category section and toggle start hidden; setCategoryOption shows the section
                // only for a non-empty list and the toggle only above five items.
                categorySection.setVisibility(View.GONE);
                categoryToggle.setVisibility(View.GONE);
                setCategoryOption(optionsResult.getCategorys(), false);
                bindBrands(optionsResult.brands, false);
                bindGenderOptions(optionsResult);
                priceFilterView.initPriceWithTag(optionsResult.priceCustomFilterTag, optionsResult.priceFilterTag);
                // Returns to the top once binding has changed the content height.
                scrollAfterShow();
            }
        });
    }

    /**
     * A new adapter is built on each call so the grid redraws with the given slice; the adapter
     * gets the shared filterOptions through getOptions.
     */
    private void bindBrandGrid(List<Brand> brands, boolean scrollDown) {
        BrandAdapter brandAdapter = new BrandAdapter(this, brands);
        brandGrid.setAdapter(brandAdapter);
        brandGrid.setFocusable(false);
        if (brandExpanded && scrollDown) {
            scrollView.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.scrollTo(0, brandSection.getTop());
                }
            });
        }
    }

    /**
     * Posted so the scroll runs after the current layout pass, once the content has been measured.
     */
    private void scrollAfterShow() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * The tag of the checked view in each of the three radio groups is taken as the selected
     * value, so every group needs a checked button with a String tag.
     */
    private void submitFilter() {
        View viewLocation = (View) getContentView().findViewById(locationGroup.getCheckedRadioButtonId());
        String location = (String) viewLocation.getTag();
        filterOptions.locationType = Integer.valueOf(location);

        View viewUsage = (View) getContentView().findViewById(usageGroup.getCheckedRadioButtonId());
        String testLocation = (String) viewUsage.getTag();
        filterOptions.usageType = Integer.valueOf(testLocation);

        View viewGender = (View) getContentView().findViewById(genderGroup.getCheckedRadioButtonId());
        String gender = (String) viewGender.getTag();
        // Gender tags hold the labels set in bindGenderOptions; the four known labels map to codes
        // 1, 2, 3 and 0, and any other label leaves genderType unchanged.
        if (gender.equals("男")) {
            filterOptions.genderType = 1;
        } else if (gender.equals("女")) {
            filterOptions.genderType = 2;
        } else if (gender.equals("中性")) {
            filterOptions.genderType = 3;
        } else if (gender.equals("不限")) {
            filterOptions.genderType = 0;
        }

        // Defaults give an open range; 99999999 is the upper bound that setFilterOption treats as
        // no maximum.
        filterOptions.minPrice = 0;
        filterOptions.maxPrice = 99999999;

        // A checked preset wins: its price becomes the maximum and the minimum stays 0.
        if (priceFilterView.getCheckedPriceFilter() != null) {
            filterOptions.minPrice = 0;
            filterOptions.maxPrice = priceFilterView.getCheckedPriceFilter().price;
        } else {
            // Blank or non-numeric input throws, is logged and keeps the default, so an empty
            // minimum with a maximum of 500 gives 0 to 500.
            try {
                filterOptions.minPrice = Integer.parseInt(minPriceInput.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                filterOptions.maxPrice = Integer.parseInt(maxPriceInput.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Swapped so the range is ordered, e.g. a minimum of 800 and a maximum of 200 become
            // 200 to 800.
            if (filterOptions.minPrice > filterOptions.maxPrice) {
                int swap = filterOptions.minPrice;
                filterOptions.minPrice = filterOptions.maxPrice;
                filterOptions.maxPrice = swap;
            }
        }

        if (filterListener != null) {
            filterListener.onFilterSelecter(filterOptions);
        }
        YmLog.d("YmApp", "filter result:" + GsonManager.getGson().toJson(filterOptions));
        dismiss();
    }

    /**
     * Slides the content up by its own height over animationDuration, then closes the window after
     * the same delay.
     */
    @Override
    public void dismiss() {
        if (!dismissing) {
            dismissing = true;
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0 - popupContent.getHeight());
            animation.setDuration(animationDuration);
            popupContent.startAnimation(animation);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Calls the parent method directly, since calling dismiss here would hit the
                    // dismissing guard and do nothing.
                    SearchFilterPopupWindow.super.dismiss();
                }
            }, animationDuration);
        }
    }

    /**
     * A toggle flips its expanded flag and arrow icon, then rebinds from optionsResult with
     * scrollDown true, so an expand scrolls to the section.
     */
    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            dismiss();
        } else if (view == confirmButton) {
            submitFilter();
        } else if (view == brandToggle) {
            if (brandExpanded) {
                brandToggle.setBackgroundResource(R.drawable.xiala);
                brandExpanded = false;
            } else {
                brandToggle.setBackgroundResource(R.drawable.shangla);
                brandExpanded = true;
            }
            bindBrands(optionsResult.brands, true);
        } else if (view == categoryToggle) {
            if (categoryExpanded) {
                categoryToggle.setBackgroundResource(R.drawable.xiala);
                categoryExpanded = false;
            } else {
                categoryToggle.setBackgroundResource(R.drawable.shangla);
                categoryExpanded = true;
            }
            setCategoryOption(optionsResult.getCategorys(), true);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Compares a jump of the bottom edge between layouts with the threshold; zero values are
        // skipped. For example, on a 1920-pixel screen the threshold is 640, so a bottom moving
        // from 1800 to 1000 passes.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > halfScreenHeight)) {
            YmApp.getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                }
            }, 200);
            // bottom大于上次的bottom
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > halfScreenHeight)) {
        }
    }

    /**
     * Applies the same five-item rule as bindBrands; a null or empty list only hides the toggle,
     * and the section stays hidden from loadFilterOptions.
     */
    public void setCategoryOption(ArrayList<Category> list, boolean scrollDown) {
        List<Category> categories = new ArrayList<>();
        if (list != null && list.size() > 0) {
            if (list.size() <= 5) {
                categoryToggle.setVisibility(View.GONE);
                categories = list;
            } else {
                categoryToggle.setVisibility(View.VISIBLE);
                if (categoryExpanded) {
                    categories = list;
                } else {
                    categories = list.subList(0, 5);
                }
            }
            bindCategories(categories, scrollDown);
        } else {
            categoryToggle.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the shared filterOptions with the given object, so later choices go into the
     * caller's instance, then mirrors its values onto the controls; null is ignored.
     */
    public void setFilterOption(FilterOptions _filterOption) {

        if (_filterOption != null) {
            filterOptions = _filterOption;

            selectRadioByTag(locationGroup, _filterOption.locationType);
            selectRadioByTag(usageGroup, _filterOption.usageType);
            selectRadioByTag(genderGroup, _filterOption.genderType);

            // Zero counts as unset, so a 0 minimum leaves the field empty; the maximum is shown
            // only when it is below 99999999.
            if (_filterOption.minPrice != 0) {
                minPriceInput.setText(String.valueOf(_filterOption.minPrice));
            }
            if (_filterOption.maxPrice != 0 && _filterOption.maxPrice < 99999999) {
                maxPriceInput.setText(String.valueOf(_filterOption.maxPrice));
            }

            // Maps the gender code to its label, the reverse of submitFilter, so the label can be
            // matched against the button tags.
            String gender = "不限";

            if (_filterOption.genderType == 0) {
                gender = "不限";
            } else if (_filterOption.genderType == 1) {
                gender = "男";
            } else if (_filterOption.genderType == 2) {
                gender = "女";
            } else if (_filterOption.genderType == 3) {
                gender = "中性";
            }

            // Every gender button needs a tag from the layout here, because setupView calls this
            // before bindGenderOptions sets the labels; a label matching none of the first three
            // checks the third button.
            if (genderAnyRadioButton.getTag().toString().equals(gender)) {
                genderAnyRadioButton.setChecked(true);
            } else if (genderOneRadioButton.getTag().toString().equals(gender)) {
                genderOneRadioButton.setChecked(true);
            } else if (genderTwoRadioButton.getTag().toString().equals(gender)) {
                genderTwoRadioButton.setChecked(true);
            } else {
                genderThreeRadioButton.setChecked(true);
            }
        }
    }

    /**
     * 定义监听器
     * 
     * @param listener
     */
    public void setOnFilterListener(onFilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * Each show variant resets the scroll to the top after the base class shows the window.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        scrollAfterShow();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        scrollAfterShow();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        scrollAfterShow();
    }

    /**
     * A request callback for this panel: a succeeded answer goes to onSuccessInUi (on the main
     * thread, where the network layer delivers it).
     */
    abstract static class BaseLoadingUICallback<T> extends ResponseCallbackImpl<T> {

        @Override
        public void onSuccess(T result) {
            // Drops null results and BaseResponse results not marked as succeeded, so
            // onSuccessInUi only sees usable data, with a fixed status of 200.
            if (result == null || (result instanceof BaseResponse && !((BaseResponse) result).isSucceeded())) {
                return;
            }
            onSuccessInUi(200, result);
        }

        protected abstract void onSuccessInUi(int statusCode, T result);
    }

    /**
     * getOptions returns the window's filterOptions at the moment of the call, so a later
     * setFilterOption is picked up without a new adapter.
     */
    static class CategoryAdapter extends FilterCategoryAdapter {
        private final SearchFilterPopupWindow window;

        CategoryAdapter(SearchFilterPopupWindow window, List<Category> categories) {
            super(window.context, categories);
            this.window = window;
        }

        @Override
        protected FilterOptions getOptions() {
            return window.filterOptions;
        }
    }

    /**
     * Works like CategoryAdapter, but for the brand grid.
     */
    static class BrandAdapter extends FilterBrandAdapter {
        private final SearchFilterPopupWindow window;

        BrandAdapter(SearchFilterPopupWindow window, List<Brand> brands) {
            super(window.context, brands);
            this.window = window;
        }

        @Override
        protected FilterOptions getOptions() {
            return window.filterOptions;
        }
    }
}
