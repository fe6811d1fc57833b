/*
 * A full-screen popup that lets the user choose location, usage, gender, price range and brands,
 * and hands the result to a listener when confirmed. The constructor inflates and binds the views
 * in initView. It then calls initOptions, which shapes the gender and brand sections from a
 * FilterOptionsResult and restores the current FilterOptions into the radio groups and inputs.
 * That one FilterOptions instance is shared state: location callbacks, brand grid taps and
 * confirmFilter all write into it, and the listener receives that same object. Dismissal plays a
 * slide-up animation before the window closes, and each show call scrolls to the brand section.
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
import android.widget.BaseAdapter;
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
import com.bravero.ymctoc.net.http.response.FilterOptionsResult;
import com.bravero.ymctoc.net.model.Brand;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
import com.bravero.ymsdk.location.LocModel;
import com.bravero.ymsdk.location.LocStatusResult;
import com.bravero.ymsdk.location.LocationManager;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup is its own click listener for the cancel, confirm and expand buttons, and its own
 * layout-change listener for keyboard detection.
 */
public class FilterCommonPopupWindow extends PopupWindow implements View.OnClickListener, View.OnLayoutChangeListener {

    /**
     * Called by confirmFilter with the popup's own options field, the same instance the popup
     * keeps changing, after all fields are filled.
     */
    public interface onFilterListener {

        void onFilterSelected(FilterOptions op);
    }

    /**
     * Numeric gender codes stored in options.genderType. Each pairs with the string constant below
     * it, which is compared against RadioButton tags; confirmFilter and setFilterOption translate
     * between the two.
     */
    public static final int EVERYBODY = 0;
    public static final int MAN = 1;
    public static final int WOMAN = 2;
    public static final int UNISEX = 3;
    public static final String EVERYBODY_STR = "\u4e0d\u9650";
    public static final String MAN_STR = "\u7537";
    public static final String WOMAN_STR = "\u5973";
    public static final String UNISEX_STR = "\u4e2d\u6027";

    // Brand id that stands for "all brands"
    private static final String ALL = "-1";

    /**
     * Created on the constructing thread; used to delay the real dismissal and to post the scroll
     * to the brand section.
     */
    private Handler handler = new Handler();

    private onFilterListener filterListener;

    Context context;

    FilterOptions options;
    FilterOptionsResult optionsResult;

    /**
     * Milliseconds for the slide-up animation and also the delay before super.dismiss, so the
     * window stays open until the animation ends.
     */
    private final int animationDuration = 350;

    /**
     * Set while a dismissal animation is pending, so repeated dismiss calls in that window start
     * no second animation.
     */
    boolean dismissing = false;

    /**
     * Toggled by the expand button; while false, showBrands passes only the first five brands to
     * the grid.
     */
    private boolean brandsExpanded = false;

    @From(2131165261)
    ViewGroup contentLayout;

    @From(2131166098)
    private RadioGroup locationGroup;

    @From(2131166102)
    private RadioGroup usageGroup;
    @From(2131166107)
    private RadioGroup genderGroup;

    @From(2131166111)
    private View brandContainer;

    @From(2131165213)
    ScrollView scrollView;

    @From(2131166112)
    private GridView brandGrid;
    @From(2131167049)
    private View emptyBrandHint;
    @From(2131166106)
    private View genderSection;
    @From(2131166892)
    private View genderExtraRow;

    @From(2131166887)
    private RadioButton genderAllButton;
    @From(2131166889)
    private RadioButton genderButton1;
    @From(2131166891)
    private RadioButton genderButton2;
    @From(2131166893)
    private RadioButton genderButton3;
    @From(2131166574)
    private PriceFilterView priceFilterView;

    @From(2131166108)
    EditText minPriceInput;
    @From(2131166109)
    private EditText maxPriceInput;

    @From(2131166113)
    private TextView cancelButton;
    @From(2131166114)
    private TextView confirmButton;

    /**
     * Full brand list from optionsResult; showBrands may hand the adapter a five-item sublist, but
     * this field keeps every brand so expanding can show them all.
     */
    private List<Brand> brands = new ArrayList<Brand>();

    @From(2131166578)
    ImageView expandButton;

    /**
     * initView must run before initOptions, because initOptions reads the injected views.
     */
    public FilterCommonPopupWindow(Context context, FilterOptions options, FilterOptionsResult optionsResult) {
        super(context);
        this.context = context;
        this.options = options;
        this.optionsResult = optionsResult;

        initView();
        initOptions();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // A location fix is requested up front with no callback; applyLocation checks
        // getLocModel() later and only starts another request when none is cached.
        LocationManager.getInstance(context).getLocation(null);

        final View contentView = LayoutInflater.from(context).inflate(R.layout.pp_nav_more, null);
        setContentView(contentView);

        // Filling the screen lets the coloured background cover everything outside the content
        // layout.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        contentView.addOnLayoutChangeListener(this);
        // One third of the screen height. For example, a 1920-pixel screen gives 640, so the
        // content bottom must rise by more than 640 pixels to count as the keyboard opening.
        heightThreshold = DeviceInfoUtils.getScreenHeight(context) / 3;

        // Focusable is needed for the price EditTexts to receive typing, and together with
        // outside-touchable it lets a touch outside the window close it.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.enable_press_color));
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);

        setAnimationStyle(R.style.PopupAnimation);

        // Must follow setContentView, since fields are looked up in contentView; the listener
        // registrations below would fail on null fields without it.
        Injector.inject(this, contentView);

        expandButton.setOnClickListener(this);

        locationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each location button's tag is a numeric string; a tag that is not numeric would
                // throw NumberFormatException here.
                RadioButton radioButton = (RadioButton) contentView.findViewById(checkedId);
                int type = Integer.valueOf((String) radioButton.getTag());

                applyLocation(radioButton, type);
            }
        });
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Type 1 works by city name and every other type by coordinates, also forcing locationType to
     * 2. When no location is cached, a callback fills options later; until it arrives, cityName
     * holds the default string.
     */
    private void applyLocation(RadioButton radioButton, int type) {

        if (type == 1) {
            // The default city is written first, so if the lookup fails or yields no city, the
            // name from an earlier choice is not kept.
            options.cityName = context.getString(R.string.city_def);
            if (LocationManager.getInstance(context).getLocModel() != null) {
                options.cityName = LocationManager.getInstance(context).getLocModel().getCity();
                radioButton.setText(options.cityName);
            } else {
                LocationManager.getInstance(context).getLocation(new DefaultFilterLocationCallback(radioButton));
            }
        } else {
            options.cityName = context.getString(R.string.city_def);
            options.locationType = 2;
            if (LocationManager.getInstance(context).getLocModel() != null) {
                LocModel loModel = LocationManager.getInstance(context).getLocModel();
                NearbyLocationModel nearbyLocationModel = new NearbyLocationModel();
                nearbyLocationModel.setLatitude(loModel.getLatitude());
                nearbyLocationModel.setLongitude(loModel.getLongitude());
                options.setLocation(nearbyLocationModel);
            } else {
                LocationManager.getInstance(context).getLocation(new FilterLocationCallback());
            }
        }
    }

    /**
     * Fills options' coordinates once an asynchronous lookup succeeds; a null result or null data
     * leaves options unchanged.
     */
    private class FilterLocationCallback implements LocationManager.LocCallback{

        @Override
        public void onFinish(LocStatusResult result) {
            if (result != null && result.data != null) {
                NearbyLocationModel nearbyLocationModel = new NearbyLocationModel();
                nearbyLocationModel.setLatitude(result.data.getLatitude());
                nearbyLocationModel.setLongitude(result.data.getLongitude());
                options.setLocation(nearbyLocationModel);
            }
        }
    }

    /**
     * On a successful lookup with a non-null city, writes the city into options, sets locationType
     * to 1 and relabels the tapped button with the city name.
     */
    private class DefaultFilterLocationCallback implements LocationManager.LocCallback{

        private RadioButton radioButton;

        public DefaultFilterLocationCallback(RadioButton radioButton)
        {
            this.radioButton = radioButton;
        }

        @Override
        public void onFinish(LocStatusResult result)
        {
            if(result != null && result.data != null)
            {
                String cityName = result.data.getCity();
                if(cityName != null)
                {
                    options.cityName = cityName;
                    options.locationType = 1;
                    radioButton.setText(cityName);
                }
            }
        }
    }

    /**
     * Tags are strings, so the int is converted first. For example, a usageType of 3 looks for the
     * tag "3". When no button matches, the group's checked state is left as it was.
     */
    private void checkByTag(RadioGroup group, int value) {
        RadioButton button = (RadioButton) group.findViewWithTag(String.valueOf(value));
        if (button != null) {
            button.setChecked(true);
        }
    }

    /**
     * Expects genders to be a non-null list. For one to three entries, it shows that many buttons
     * and uses each entry as both label and tag, which confirmFilter later compares with the
     * gender string constants. With more than three entries, the switch changes nothing.
     */
    private void bindOptionsResult(FilterOptionsResult optiosResult) {
        genderSection.setVisibility(optiosResult.gender ? View.VISIBLE:View.GONE);

        if (optiosResult.brands != null && optiosResult.brands.size() > 0) {
            brandContainer.setVisibility(View.VISIBLE);
        } else {
            brandContainer.setVisibility(View.GONE);
        }

        // An empty gender list hides the section even when the gender flag asked for it.
        if (optiosResult.genders.size() == 0) {
            genderSection.setVisibility(View.GONE);
        } else {
            switch (optiosResult.genders.size()) {
                case 0:
                    genderAllButton.setVisibility(View.VISIBLE);
                    genderButton1.setVisibility(View.GONE);
                    genderButton2.setVisibility(View.GONE);
                    genderButton3.setVisibility(View.GONE);
                    break;
                case 1:
                    genderAllButton.setVisibility(View.VISIBLE);
                    genderButton1.setVisibility(View.VISIBLE);
                    genderButton2.setVisibility(View.GONE);
                    genderButton3.setVisibility(View.GONE);

                    genderButton1.setText(optiosResult.genders.get(0));
                    genderButton1.setTag(optiosResult.genders.get(0));

                    // The extra row is only made visible when there are exactly three genders.
                    genderExtraRow.setVisibility(View.GONE);
                    break;
                case 2:
                    genderAllButton.setVisibility(View.VISIBLE);
                    genderButton1.setVisibility(View.VISIBLE);
                    genderButton2.setVisibility(View.VISIBLE);
                    genderButton3.setVisibility(View.GONE);

                    genderButton1.setText(optiosResult.genders.get(0));
                    genderButton1.setTag(optiosResult.genders.get(0));

                    genderButton2.setText(optiosResult.genders.get(1));
                    genderButton2.setTag(optiosResult.genders.get(1));
                    genderExtraRow.setVisibility(View.GONE);
                    break;
                case 3:
                    genderAllButton.setVisibility(View.VISIBLE);
                    genderButton1.setVisibility(View.VISIBLE);
                    genderButton2.setVisibility(View.VISIBLE);
                    genderButton3.setVisibility(View.VISIBLE);

                    genderButton1.setText(optiosResult.genders.get(0));
                    genderButton1.setTag(optiosResult.genders.get(0));
                    genderButton2.setText(optiosResult.genders.get(1));
                    genderButton2.setTag(optiosResult.genders.get(1));
                    genderButton3.setText(optiosResult.genders.get(2));
                    genderButton3.setTag(optiosResult.genders.get(2));

                    genderExtraRow.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null list becomes empty. For example, with eight brands, collapsed mode shows the first
     * five with the expand button visible, and expanded mode shows all eight.
     */
    private void showBrands(List<Brand> brands, boolean isAnimate) {

        if (brands == null) {
            brands = new ArrayList<Brand>();
        }
        brandContainer.setVisibility(View.VISIBLE);

        if (brands.isEmpty()) {
            emptyBrandHint.setVisibility(View.GONE);
        } else {
            emptyBrandHint.setVisibility(View.VISIBLE);
        }

        // Only the first five brands are shown while collapsed
        if (brands.size() <= 5) {
            expandButton.setVisibility(View.GONE);
        } else {
            expandButton.setVisibility(View.VISIBLE);
            if (!brandsExpanded) {
                // subList returns a view backed by the field list, not a copy, so the brands field
                // itself still holds every brand.
                brands = brands.subList(0, 5);
            }
        }

        setBrandAdapter(brands, isAnimate);
    }

    /**
     * options.brands must be non-null before the adapter iterates it in getView.
     */
    private void initOptions() {

        if (options.brands == null){
            options.brands = new ArrayList<>();
        }

        bindOptionsResult(optionsResult);

        brands = optionsResult.getBrands();

        showBrands(brands, false);
        setFilterOption(options);
    }

    /**
     * A new adapter is built on each call, so the whole grid is rebuilt. When expanding by a tap,
     * the scroll to the bottom waits 200 ms so the longer grid has been laid out.
     */
    private void setBrandAdapter(final List<Brand> brands, boolean isAnimate) {
        BrandGridAdapter adapter = new BrandGridAdapter(brands);
        brandGrid.setAdapter(adapter);
        brandGrid.setFocusable(false);
        if (brandsExpanded && isAnimate) {
            scrollView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }, 200);
        }
    }

    /**
     * Posted rather than run directly, so it runs after the show call returns, later on the
     * handler queue, and reads brandContainer.getTop() at that point.
     */
    private void scrollToBrands() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                scrollView.scrollTo(0, brandContainer.getTop());
            }
        });
    }

    private void confirmFilter() {
        // Each of the three groups must have a checked button, because the checked id is looked up
        // and its tag is read without a null check.
        int locationType = Integer.valueOf((String) getContentView().findViewById(locationGroup.getCheckedRadioButtonId()).getTag());
        options.locationType = locationType;

        int usageType = Integer.valueOf((String) getContentView().findViewById(usageGroup.getCheckedRadioButtonId()).getTag());
        options.usageType = usageType;

        // A tag that matches none of the four constants leaves genderType at its previous value.
        String gendarStr = (String) getContentView().findViewById(genderGroup.getCheckedRadioButtonId()).getTag();
        if (gendarStr.equals(EVERYBODY_STR)) {
            options.genderType = EVERYBODY;
        } else if (gendarStr.equals(MAN_STR)) {
            options.genderType = MAN;
        } else if (gendarStr.equals(WOMAN_STR)) {
            options.genderType = WOMAN;
        } else if (gendarStr.equals(UNISEX_STR)) {
            options.genderType = UNISEX;
        }

        // 0 and 99999999 act as "no bound"; setFilterOption treats these values as unset and
        // leaves the inputs empty.
        options.minPrice = 0;
        options.maxPrice = 99999999;
        // A preset price choice wins over anything typed and sets the range from 0 up to its
        // price.
        if (priceFilterView.getCheckedPriceFilter() != null) {
            options.minPrice = 0;
            options.maxPrice = priceFilterView.getCheckedPriceFilter().price;
        } else {
            // A number beyond the int range keeps the default bound.
            if (!TextUtils.isEmpty(minPriceInput.getText().toString())) {
                try {
                    options.minPrice = Integer.parseInt(minPriceInput.getText().toString());
                } catch (NumberFormatException e) {
                }
            }
            if (!TextUtils.isEmpty(maxPriceInput.getText().toString())) {
                try {
                    options.maxPrice = Integer.parseInt(maxPriceInput.getText().toString());
                } catch (NumberFormatException e) {
                }
            }
            // Reversed bounds are swapped. For example, min 500 and max 100 become 100..500, and a
            // lone min of 200 gives 200..99999999.
            if (options.minPrice > options.maxPrice) {
                int temp = options.minPrice;
                options.minPrice = options.maxPrice;
                options.maxPrice = temp;
            }
        }

        if (filterListener != null) {
            filterListener.onFilterSelected(options);
        }

        dismiss();
    }

    // Slides the content up before the window is actually dismissed
    @Override
    public void dismiss() {

        // Only the first call starts the animation; calls made while it runs are ignored.
        if(dismissing == false)
        {
            dismissing = true;

            // Moves the content up by its own height, so it ends just above its start position.
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0 - contentLayout.getHeight());
            animation.setDuration(animationDuration);
            contentLayout.startAnimation(animation);

            handler.postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    // Calls PopupWindow's dismiss to skip this override, then clears the flag so
                    // the window can be shown and dismissed again.
                    FilterCommonPopupWindow.super.dismiss();

                    dismissing = false;
                }
            }, animationDuration);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            dismiss();
        } else if (v == confirmButton) {
            confirmFilter();
        } else if (v == expandButton) {
            // Flips the arrow icon and the flag, then redraws from the full list so showBrands can
            // apply or drop the five-item cut.
            if (brandsExpanded) {
                expandButton.setBackgroundResource(R.drawable.ic_filter_down);
                brandsExpanded = false;
            } else {
                expandButton.setBackgroundResource(R.drawable.ic_filter_up);
                brandsExpanded = true;
            }
            showBrands(brands, true);
        }
    }

    private int heightThreshold;

    // A large shrink of the layout means the soft keyboard came up
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layout passes where either bottom is 0 are ignored, and only a shrink past
        // heightThreshold triggers the delayed scroll to the bottom.
        if(oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > heightThreshold)
        {
            YmApp.getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 200);
        }
    }

    /**
     * Selection lives in options.brands, not in the grid. Every getView inflates a fresh view and
     * derives its selected state from that list, and each tap calls notifyDataSetChanged to redraw
     * it.
     */
    private class BrandGridAdapter extends BaseAdapter {

        private List<Brand> mBrands;

        public BrandGridAdapter(List<Brand> brands) {
            mBrands = brands;
        }

        /**
         * The place of the brand with this id in options.brands, or -1.
         */
        private int indexOfBrand(String id) {
            for (int i = 0; i < options.brands.size(); i++) {
                if (id.equals(options.brands.get(i).id)) {
                    return i;
                }
            }
            return -1;
        }

        private void removeBrand(String id) {
            int index = indexOfBrand(id);
            if (index >= 0) {
                options.brands.remove(index);
            }
        }

        @Override
        public int getCount() {
            return mBrands.size();
        }

        @Override
        public Brand getItem(int position) {
            return mBrands.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_pp_nav_more_brand, null);
            final Brand brand = getItem(position);
            ((TextView) view.findViewById(R.id.text1)).setText(brand.name);
            boolean positionFalg = false;
            // A brand is shown selected if its id is in options.brands, or if the "all" entry is,
            // which highlights every brand.
            for (Brand selected : options.brands) {
                if (selected.id.equals(brand.id)) {
                    positionFalg = true;
                    break;
                }
            }
            if (positionFalg || indexOfBrand(ALL) >= 0) {
                view.setSelected(true);
            }

            // Selecting the "all" entry clears all other choices and leaves only itself in the
            // list; deselecting it just removes it.
            if (brand.id.equals("-1")) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.setSelected(!v.isSelected());
                        if (v.isSelected()) {
                            options.brands.clear();
                            options.brands.add(brand);
                        } else {
                            removeBrand(ALL);
                        }
                        notifyDataSetChanged();
                    }

                });
            } else {
                // A tap on a regular brand adds it without duplicates or removes it, and always
                // drops "all". For example, with options.brands as [all], brand B is drawn
                // selected; tapping it deselects it, removing B does nothing, removing "all"
                // follows, and the list ends up empty.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        v.setSelected(!v.isSelected());
                        if (v.isSelected()) {
                            if (indexOfBrand(brand.id) < 0) {
                                options.brands.add(brand);
                            }
                        } else {
                            removeBrand(brand.id);
                        }
                        if (indexOfBrand(ALL) >= 0) {
                            removeBrand(ALL);
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            return view;
        }

    }

    /**
     * Replaces the shared options reference, so later changes go into the caller's object; null is
     * ignored.
     */
    public void setFilterOption(FilterOptions options) {
        if (options == null) {
            return;
        }

        this.options = options;

        checkByTag(locationGroup, options.locationType);
        checkByTag(usageGroup, options.usageType);
        checkByTag(genderGroup, options.genderType);

        // A value of 0 or the 99999999 default is not written, so those inputs stay empty.
        if (options.minPrice != 0) {
            minPriceInput.setText(String.valueOf(options.minPrice));
        }
        if (options.maxPrice != 0 && options.maxPrice < 99999999) {
            maxPriceInput.setText(String.valueOf(options.maxPrice));
        }

        // Maps the numeric genderType back to its string and checks the button whose tag equals
        // it, falling back to the third gender button when none of the first three match.
        String gender = FilterCommonPopupWindow.EVERYBODY_STR;

        if (options.genderType != FilterCommonPopupWindow.EVERYBODY){
            if (options.genderType == FilterCommonPopupWindow.MAN){
                gender = FilterCommonPopupWindow.MAN_STR;
            }else if (options.genderType == FilterCommonPopupWindow.WOMAN) {
                gender = FilterCommonPopupWindow.WOMAN_STR;
            }else if (options.genderType == FilterCommonPopupWindow.UNISEX) {
                gender = FilterCommonPopupWindow.UNISEX_STR;
            }
        }

        if (genderAllButton.getTag().toString().equals(gender)){
            genderAllButton.setChecked(true);
        }else if (genderButton1.getTag().toString().equals(gender)){
            genderButton1.setChecked(true);
        }else if (genderButton2.getTag().toString().equals(gender)){
            genderButton2.setChecked(true);
        }else {
            genderButton3.setChecked(true);
        }
    }

    public void setOnFilterListener(onFilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * Each show variant scrolls to the brand section after the window appears.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);

        scrollToBrands();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);

        scrollToBrands();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        scrollToBrands();
    }
}
