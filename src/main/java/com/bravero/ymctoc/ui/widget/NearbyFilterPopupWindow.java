/*
 * Shows a full-screen dropdown of nearby-listing filters (distance, usage type, gender, category,
 * brand and price), all backed by one FilterOptions object that every option button and grid
 * adapter writes into. The constructor inflates the layout and starts an asynchronous options
 * request. Its callback stores the result, builds the option rows with fillOptions, and then
 * re-applies the current selection with setFilterOption. Confirm copies the price inputs into the
 * same FilterOptions and hands it to the listener, while reset only notifies the listener. Showing
 * the popup posts a runnable that clears the dismissing flag and scrolls to the top, and dismiss
 * plays an upward slide before the window really closes.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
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
import com.bravero.ymctoc.liequnet.api.NearbyApis;
import com.bravero.ymctoc.net.http.response.FilterOptionsResult;
import com.bravero.ymctoc.net.model.Brand;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.NearbyDistanceModel;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
import com.bravero.ymctoc.utility.ScrollViewUtils;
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
 * Serves as its own click listener for the reset, confirm and two expand buttons, and as the
 * layout listener on the content view, where it watches for the soft keyboard.
 */
public class NearbyFilterPopupWindow extends PopupWindow implements View.OnClickListener, View.OnLayoutChangeListener {

    @From(R.id.rl_content)
    ViewGroup contentContainer;
    @From(R.id.distance_radios)
    private RadioGroup distanceGroup;
    @From(R.id.usageType_radios)
    private RadioGroup usageTypeGroup;
    @From(R.id.gender_radios)
    private RadioGroup genderGroup;
    @From(R.id.brand_radios)
    private GridView brandGrid;
    @From(R.id.gender_container)
    private View genderContainer;
    @From(R.id.brand_container)
    private View brandContainer;
    /**
     * Preset price choices; on confirm, a checked preset overrides whatever was typed into the min
     * and max inputs.
     */
    @From(R.id.price_filters)
    private PriceFilterView priceFilterView;
    /**
     * Left package-private because NearbyFilterKeyboardRunnable scrolls to it.
     */
    @From(R.id.min_price)
    EditText minPriceInput;
    @From(R.id.max_price)
    private EditText maxPriceInput;
    @From(R.id.reset_btn)
    private TextView resetButton;
    @From(R.id.confirm_btn)
    private TextView confirmButton;

    @From(R.id.category_container)
    private LinearLayout categoryContainer;
    @From(R.id.category_radios)
    private GridView categoryGrid;

    @From(R.id.distance_container)
    private LinearLayout distanceContainer;

    @From(R.id.brand_expand)
    ImageView brandExpandButton;
    @From(R.id.btn_category_expand)
    ImageView categoryExpandButton;

    /**
     * Package-private so the scroll runnables below can move it.
     */
    @From(R.id.sv_filter)
    ScrollView scrollView;

    /**
     * Pixel sizes computed in initView from 10dp and 32dp and applied to every radio button built
     * here.
     */
    int itemMargin;
    int itemHeight;
    /**
     * The location, regionId and key are only forwarded to the filter options request.
     */
    private NearbyLocationModel location;

    Context context;
    private String regionId;
    /**
     * Decides whether fillOptions builds and shows the distance row.
     */
    private boolean distanceEnabled;
    private String key;


    /**
     * Replaced on each showLoading(true) call; showLoading(false) dismisses whichever dialog was
     * stored last.
     */
    private YmProgressLoading loadingDialog;
    /**
     * Created on the constructing thread; it runs the show runnable and the delayed close after
     * the dismiss animation.
     */
    private Handler handler = new Handler();
    /**
     * In milliseconds, used both for the slide-up length and for the delay before the window
     * really closes, so the two end together.
     */
    private final int animationDuration = 250;
    /**
     * Set by dismiss to ignore further dismiss calls while the animation runs, and cleared by
     * NearbyFilterShowRunnable on the next show.
     */
    boolean dismissing = false;

    /**
     * May stay null; both places that notify it check for null first.
     */
    private onFilterListener filterListener;

    /**
     * Null until a successful response arrives, so fillOptions does nothing before then.
     */
    FilterOptionsResult optionsResult;
    /**
     * The single shared selection. Radio listeners, the grid adapters through getOptions,
     * confirmFilter and the listener all use this one instance, and a caller's options object is
     * stored as is rather than copied.
     */
    FilterOptions filterOptions;

    /**
     * initView must run before requestFilterOptions because the response callback needs the
     * injected views and a non-null filterOptions.
     */
    public NearbyFilterPopupWindow(Context context, String key, NearbyLocationModel location, String regionId, FilterOptions options, boolean hasDistanceFeature) {
        super(context);
        this.context = context;
        this.location = location;
        this.regionId = regionId;
        this.distanceEnabled = hasDistanceFeature;
        this.key = key;

        initView(options);
        requestFilterOptions();
    }

    private void requestFilterOptions() {
        // Loading is shown before the request starts; the callback's onFinish hides it.
        showLoading(true);
        NearbyApis.getNearbyFilterOptions_Two(key, location, regionId, new NearbyFilterOptionsCallback(this));
    }

    /**
     * findViewWithTag is given the decimal string of the value, so a button matches only if its
     * tag equals that string, e.g. tag "2" for 2. When nothing matches, the group is left
     * unchanged.
     */
    private void checkButtonByTag(RadioGroup group, int tag) {
        RadioButton radioButton = null;
        radioButton = (RadioButton) group.findViewWithTag(String.valueOf(tag));
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    @SuppressLint("InflateParams")
    private void initView(FilterOptions options) {

        // Inflated with no parent, so the root's layout params from XML are not applied, which is
        // what the lint suppression covers.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_yiqu_filter, null);
        setContentView(contentView);

        // The popup covers the whole screen, with the content at the top and the transparent
        // background colour behind it.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Layout changes of the content view feed onLayoutChange, which detects the keyboard by a
        // large change in height.
        contentView.addOnLayoutChangeListener(this);
        // A shrink of more than a third of the screen counts as the keyboard opening; for example,
        // a 1920 px tall screen gives a threshold of 640 px.
        layoutChangeThreshold = DeviceInfoUtils.getScreenHeight(context) / 3;
        // For example, at a density of 3 this gives a 96 px item height and a 30 px margin.
        itemHeight = DeviceInfoUtils.dip2px(context, 32);
        itemMargin = DeviceInfoUtils.dip2px(context, 10);
        // A focusable popup lets the price EditTexts take keyboard input.
        this.setFocusable(true);

        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent_background)));

        this.setOutsideTouchable(true);

        this.setAnimationStyle(R.style.nearby_filter_anim_style);
        // Must run before the listener lines below, which use the injected buttons.
        Injector.inject(this, contentView);

        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        categoryExpandButton.setOnClickListener(this);
        brandExpandButton.setOnClickListener(this);

        // Without caller options, an empty FilterOptions with an empty brand list is used;
        // otherwise the caller's object is used directly, so selections made here change it.
        if (options == null) {
            filterOptions = new FilterOptions();
            filterOptions.brands = new ArrayList<Brand>();
        } else {
            filterOptions = options;
        }

    }

    @SuppressLint("InflateParams")
    private void addDistanceButtons(ArrayList<NearbyDistanceModel> distances) {

        // The first button, tagged "0", stands for no distance limit, and clicking it sets
        // distance 0.
        RadioButton defaultBtn = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_navigation_item, null, false);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight, 1f);
        params.leftMargin = itemMargin;
        defaultBtn.setLayoutParams(params);
        defaultBtn.setTag("0");
        distanceGroup.addView(defaultBtn);

        defaultBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterOptions.setDistance(0);
            }
        });

        if (distances != null) {
            for (int i = 0; i < distances.size(); i++) {
                final NearbyDistanceModel distance = distances.get(i);
                RadioButton button = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_navigation_item, null, false);
                params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight, 1f);
                params.leftMargin = itemMargin;
                button.setLayoutParams(params);
                button.setText(distance.distanceDes);
                // The selection loop below turns this tag back into a number through toString and
                // Float.parseFloat, so it must print as a number.
                button.setTag(distance.distance);
                distanceGroup.addView(button);

                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        filterOptions.setDistance(distance.getDistance());

                    }
                });
            }
        }

        // Once all buttons exist, this clicks the one whose tag equals the current distance. The
        // click checks it and re-runs its listener, which writes the same value back; for example,
        // distance 0 selects the default button.
        for (int i = 0; i < distanceGroup.getChildCount(); i++) {
            if (distanceGroup.getChildAt(i) instanceof RadioButton) {
                if (Float.parseFloat(((RadioButton) distanceGroup.getChildAt(i)).getTag().toString()) == filterOptions.getDistance()) {
                    distanceGroup.getChildAt(i).performClick();
                }
            }
        }

    }

    /**
     * With more than 5 categories, the expand button appears and only the first 5 are shown until
     * expanded; for example, 8 categories show 5 collapsed and 8 expanded. A null or empty list
     * only hides the expand button and leaves the grid and its container as they were.
     */
    public void setCategoryOption(ArrayList<Category> categories, boolean isAnimationShow) {
        List<Category> viewData = categories;
        if (categories != null && categories.size() > 0) {
            if (categories.size() <= 5) {
                categoryExpandButton.setVisibility(View.GONE);
            } else {
                categoryExpandButton.setVisibility(View.VISIBLE);
                // subList is a view onto the server's list, not a copy.
                viewData = categoryExpanded ? categories : categories.subList(0, 5);
            }
            setCategoryAdapter(viewData, isAnimationShow);
        } else {
            categoryExpandButton.setVisibility(View.GONE);
        }

    }

    /**
     * Follows the same 5-item rule as setCategoryOption, and also makes the brand section visible
     * when there is data.
     */
    private void setBrandOption(ArrayList<Brand> brands, boolean isAnimationShow) {
        List<Brand> viewData = brands;
        if (brands != null && brands.size() > 0) {
            brandContainer.setVisibility(View.VISIBLE);
            if (brands.size() <= 5) {
                brandExpandButton.setVisibility(View.GONE);
            } else {
                brandExpandButton.setVisibility(View.VISIBLE);
                viewData = brandExpanded ? brands : brands.subList(0, 5);
            }
            setBrandAdapter(viewData, isAnimationShow);
        } else {
            brandExpandButton.setVisibility(View.GONE);
        }


    }

    /**
     * Toggled in onClick and read each time the adapters are rebuilt.
     */
    private boolean brandExpanded = false;
    private boolean categoryExpanded = false;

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
     * A new adapter is built on every call; it reads the current selection from filterOptions
     * through getOptions. The scroll to the section happens only on an expand, when
     * isAnimationShow is true and the flag was just set, and is posted 200 ms later.
     */
    private void setBrandAdapter(List<Brand> brands, boolean isAnimationShow) {
        brandContainer.setVisibility(View.VISIBLE);
        NearbyFilterBrandAdapter adapter = new NearbyFilterBrandAdapter(this, brands);
        brandGrid.setAdapter(adapter);
        brandGrid.setFocusable(false);
        if (brandExpanded && isAnimationShow) {
            scrollView.postDelayed(new NearbyFilterBrandScrollRunnable(this), 200);
        }
    }

    /**
     * Both branches build the same four rows and differ only in the distance row. Buttons are
     * appended to the radio groups without clearing them first.
     */
    final void fillOptions() {
        if (optionsResult != null) {
            if (!distanceEnabled) {
                addUsageTypeButtons();
                addGenderButtons(optionsResult.getGenders());
                setCategoryOption(optionsResult.getCategorys(), false);
                setBrandOption(optionsResult.brands, false);

                distanceContainer.setVisibility(View.GONE);
            } else {
                addUsageTypeButtons();
                addGenderButtons(optionsResult.getGenders());
                setCategoryOption(optionsResult.getCategorys(), false);
                setBrandOption(optionsResult.brands, false);

                addDistanceButtons(optionsResult.getDistances());
                distanceContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    @SuppressLint("InflateParams")
    private void addUsageTypeButtons() {
        for (int i = 0; i < 3; i++) {
            RadioButton button = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_navigation_1_item, null, false);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight, 1f);
            params.leftMargin = itemMargin;
            button.setLayoutParams(params);
            if (i == 0) {
                button.setText("不限");
            } else if (i == 1) {
                button.setText("全新");
            } else {
                button.setText("二手");
            }
            button.setTag(i);
            usageTypeGroup.addView(button);
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    filterOptions.setUsageType(index);
                }
            });
        }

        // Integer tags are read back through toString, so tag 1 matches usage type 1, and
        // performClick checks that button and rewrites the same value.
        for (int i = 0; i < usageTypeGroup.getChildCount(); i++) {
            if (usageTypeGroup.getChildAt(i) instanceof RadioButton) {
                if (Integer.parseInt(((RadioButton) usageTypeGroup.getChildAt(i)).getTag().toString()) == filterOptions.getUsageType()) {
                    usageTypeGroup.getChildAt(i).performClick();
                }
            }
        }
    }

    /**
     * The leading button, tagged "0", sets gender type 0. The container is hidden when the server
     * sends no genders, although the leading button is still added.
     */
    @SuppressLint("InflateParams")
    private void addGenderButtons(ArrayList<String> genders) {

        RadioButton allButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_navigation_1_item, null, false);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight, 1f);
        params.leftMargin = itemMargin;
        allButton.setLayoutParams(params);
        allButton.setText("不限");
        allButton.setTag("0");
        genderGroup.addView(allButton);

        allButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                filterOptions.setGenderType(0);
            }
        });

        if (genders == null || genders.size() <= 0) {
            genderContainer.setVisibility(View.GONE);
        } else {
            genderContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < genders.size(); i++) {
                final String str = genders.get(i);
                RadioButton button = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_navigation_1_item, null, false);
                params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight, 1f);
                params.leftMargin = itemMargin;
                button.setLayoutParams(params);
                button.setText(str);
                // Only these three labels get a tag (1, 2, 3). The selection loop below skips
                // buttons that carry no tag.
                if (str.equals("男")) {
                    button.setTag("1");
                } else if (str.equals("女")) {
                    button.setTag("2");
                } else if (str.equals("中性")) {
                    button.setTag("3");
                }
                genderGroup.addView(button);

                // The label read at click time picks the stored value, 1, 2 or 3; any other label
                // changes nothing.
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (str.equals("男")) {
                            filterOptions.setGenderType(1);
                        } else if (str.equals("女")) {
                            filterOptions.setGenderType(2);
                        } else if (str.equals("中性")) {
                            filterOptions.setGenderType(3);
                        }
                    }
                });
            }
        }

        // Only buttons that carry a tag are compared with the current gender type, and the
        // matching one is clicked.
        for (int i = 0; i < genderGroup.getChildCount(); i++) {
            if (genderGroup.getChildAt(i) instanceof RadioButton && genderGroup.getChildAt(i).getTag() != null) {
                if (Integer.parseInt(((RadioButton) genderGroup.getChildAt(i)).getTag().toString()) == filterOptions.getGenderType()) {
                    genderGroup.getChildAt(i).performClick();
                }
            }
        }
    }

    /**
     * Shows the category section and swaps in a fresh adapter, scrolling to the section 200 ms
     * later only right after an expand.
     */
    private void setCategoryAdapter(List<Category> categories, boolean isAnimationShow) {
        categoryContainer.setVisibility(View.VISIBLE);
        NearbyFilterCategoryAdapter adapter = new NearbyFilterCategoryAdapter(this, categories);
        categoryGrid.setAdapter(adapter);
        categoryGrid.setFocusable(false);
        if (categoryExpanded && isAnimationShow) {
            scrollView.postDelayed(new NearbyFilterCategoryScrollRunnable(this), 200);
        }

    }

    private int layoutChangeThreshold;

    /**
     * The checks for a non-zero bottom skip the first layout pass, when oldBottom is still 0.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // content shrank by more than a third of the screen, e.g. the soft keyboard came up
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > layoutChangeThreshold) {
            {
                // Posted 200 ms later on the app's handler so the scroll runs after the shrunken
                // layout has settled.
                YmApp.getHandler().postDelayed(new NearbyFilterKeyboardRunnable(this), 200);

            }
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > layoutChangeThreshold)
            ;
    }

    /**
     * Both prices are reset to 0 and 99999999 first, so values from an earlier confirm never carry
     * over.
     */
    private void confirmFilter() {
        filterOptions.minPrice = 0;
        filterOptions.maxPrice = 99999999;

        if (priceFilterView.getCheckedPriceFilter() != null) {
            // A checked preset gives the range 0 up to the preset's price.
            filterOptions.minPrice = 0;
            filterOptions.maxPrice = priceFilterView.getCheckedPriceFilter().price;
        } else {

            // 自定义价格时，如果 maxPrice < minPrice 则自动交换
            if (!TextUtils.isEmpty(minPriceInput.getText().toString())) {
                // Text that does not parse, such as "abc" or a number too large for an int, leaves
                // the default in place.
                try {
                    filterOptions.minPrice = Integer.parseInt(minPriceInput.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(maxPriceInput.getText().toString())) {
                try {
                    filterOptions.maxPrice = Integer.parseInt(maxPriceInput.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // For example, min "500" and max "100" end as 100 to 500, and min "500" with an empty
            // max ends as 500 to 99999999.
            if (filterOptions.minPrice > filterOptions.maxPrice) {
                int temp = filterOptions.minPrice;
                filterOptions.minPrice = filterOptions.maxPrice;
                filterOptions.maxPrice = temp;
            }
        }

        if (filterListener != null) {
            // The listener receives the shared instance itself, which this window keeps changing
            // if it is shown again.
            filterListener.onFilterSelecter(filterOptions);
        }
        YmLog.d("YmApp", "filter result:" + GsonManager.getGson().toJson(filterOptions));

        // Goes through the animated dismiss below.
        this.dismiss();
    }


    /**
     * Replaces the shared object and restores its state on screen. A min price of 0 and a max
     * price of 0 or 99999999 or more leave the inputs as they are, so the default range shows as
     * empty fields.
     */
    public void setFilterOption(FilterOptions options) {
        if (options != null) {
            this.filterOptions = options;
            checkButtonByTag(usageTypeGroup, options.usageType);
            checkButtonByTag(genderGroup, options.genderType);

            if (options.minPrice != 0) {
                minPriceInput.setText(String.valueOf(options.minPrice));
            }

            if (options.maxPrice != 0 && options.maxPrice < 99999999) {
                maxPriceInput.setText(String.valueOf(options.maxPrice));
            }

            if (options.genderType != 0 && options.genderType != 1 &&
                    options.genderType != 2 && options.genderType == 3) {
            }

        }
    }

    public void setOnFilterListener(onFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Posted rather than run directly, so the runnable executes after the show call has returned.
     */
    private void onPopupShown() {
        handler.post(new NearbyFilterShowRunnable(this));
    }

    /**
     * Slides the content up by its own height over animationDuration and closes the window only
     * after the same delay. Calls made while dismissing is true are ignored.
     */
    @Override
    public void dismiss() {
        if (!dismissing) {
            dismissing = true;
            TranslateAnimation animUp = new TranslateAnimation(0, 0, 0, 0 - contentContainer.getHeight());
            animUp.setDuration(animationDuration);
            contentContainer.startAnimation(animUp);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The qualified super call reaches PopupWindow.dismiss from inside the
                    // anonymous class, avoiding this animated override.
                    NearbyFilterPopupWindow.super.dismiss();
                }
            }, animationDuration);
        }
    }

    /**
     * Every show override here calls onPopupShown after the window is shown.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        onPopupShown();
    }


    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        onPopupShown();
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        onPopupShown();
    }

    @Override
    public void onClick(View view) {
        // Reset notifies the listener and closes the popup without touching filterOptions.
        if (view == resetButton) {
            if (filterListener != null) {
                filterListener.onFilterReset();
            }
            dismiss();
        } else if (view == confirmButton) {
            confirmFilter();
        } else if (view == brandExpandButton) {
            // Toggles the icon and the flag, then rebuilds the brand adapter with isAnimationShow
            // true so an expand also scrolls to the section.
            if (brandExpanded) {
                brandExpandButton.setBackgroundResource(R.drawable.nearby_button_expand);
                brandExpanded = false;
            } else {
                brandExpandButton.setBackgroundResource(R.drawable.nearby_button_collapse);
                brandExpanded = true;
                // When expanding, the grid is first scrolled back to its first item.
                brandGrid.smoothScrollToPosition(0);
            }
            setBrandOption(optionsResult.brands, true);
        } else if (view == categoryExpandButton) {
            if (categoryExpanded) {
                categoryExpandButton.setBackgroundResource(R.drawable.nearby_button_expand);
                categoryExpanded = false;
            } else {
                categoryExpandButton.setBackgroundResource(R.drawable.nearby_button_collapse);
                categoryExpanded = true;
            }
            setCategoryOption(optionsResult.getCategorys(), true);
        }
    }

    /**
     * onFilterSelecter receives the shared FilterOptions after confirm, and onFilterReset carries
     * no data.
     */
    public interface onFilterListener {

    	public abstract void onFilterSelecter(FilterOptions options);

        public abstract void onFilterReset();

    }

    /**
     * Builds the option rows from the loaded result.
     */
    static class NearbyFilterOptionsCallback extends ResponseCallbackImpl<FilterOptionsResult> {
        private final NearbyFilterPopupWindow window;

        NearbyFilterOptionsCallback(NearbyFilterPopupWindow window) {
            this.window = window;
        }

        @Override
        public void onSuccess(FilterOptionsResult result) {
            // A null or failed result leaves the window without option rows; the loading dialog is
            // still hidden through onFinish.
            if (result == null || !result.isSucceeded()) {
                return;
            }
            // The result must be stored first because fillOptions and the expand clicks read it
            // from the window.
            window.optionsResult = result;
            window.fillOptions();
            // Runs after fillOptions so the buttons it checks by tag already exist.
            window.setFilterOption(window.filterOptions);
        }

        @Override
        public void onFinish() {
            // Hides the dialog that requestFilterOptions showed.
            window.showLoading(false);
        }

        @Override
        public Object getContextOrFragment() {
            return window.context;
        }
    }

    /**
     * The superclass asks getOptions for the selection; returning the window's field at call time
     * keeps it in step after setFilterOption replaces the object.
     */
    static class NearbyFilterBrandAdapter extends FilterBrandAdapter {
        private final NearbyFilterPopupWindow window;

        NearbyFilterBrandAdapter(NearbyFilterPopupWindow window, List<Brand> brands) {
            super(window.context, brands);
            this.window = window;
        }

        @Override
        protected FilterOptions getOptions() {
            return window.filterOptions;
        }
    }

    /**
     * Works like the brand adapter: the current selection is read through getOptions each time.
     */
    static class NearbyFilterCategoryAdapter extends FilterCategoryAdapter {
        private final NearbyFilterPopupWindow window;

        NearbyFilterCategoryAdapter(NearbyFilterPopupWindow window, List<Category> categories) {
            super(window.context, categories);
            this.window = window;
        }

        @Override
        protected FilterOptions getOptions() {
            return window.filterOptions;
        }
    }

    /**
     * After the brands were expanded: scrolls to the brand section.
     */
    static class NearbyFilterBrandScrollRunnable implements Runnable {
        private final NearbyFilterPopupWindow window;

        NearbyFilterBrandScrollRunnable(NearbyFilterPopupWindow window) {
            this.window = window;
        }

        @Override
        public void run() {
            // The target is the section's top offset inside the scroll content.
            window.scrollView.smoothScrollTo(0, window.brandContainer.getTop());
        }
    }

    /**
     * After the categories were expanded: scrolls to the category section.
     */
    static class NearbyFilterCategoryScrollRunnable implements Runnable {
        private final NearbyFilterPopupWindow window;

        NearbyFilterCategoryScrollRunnable(NearbyFilterPopupWindow window) {
            this.window = window;
        }

        @Override
        public void run() {
            window.scrollView.smoothScrollTo(0, window.categoryContainer.getTop());
        }
    }

    /**
     * The keyboard took part of the screen: keeps the price input in sight.
     */
    static class NearbyFilterKeyboardRunnable implements Runnable {
        private final NearbyFilterPopupWindow window;

        NearbyFilterKeyboardRunnable(NearbyFilterPopupWindow window) {
            this.window = window;
        }

        @Override
        public void run() {
            ScrollViewUtils.scrollToVisible(window.scrollView, window.minPriceInput);
        }
    }

    /**
     * Runs once the popup is shown: starts at the top, and a window shown again can be dismissed
     * again.
     */
    static class NearbyFilterShowRunnable implements Runnable {
        private final NearbyFilterPopupWindow window;

        NearbyFilterShowRunnable(NearbyFilterPopupWindow window) {
            this.window = window;
        }

        @Override
        public void run() {
            window.dismissing = false;
            window.scrollView.scrollTo(0, 0);
        }
    }
}
