/*
 * A filter panel inflated from layout_filter lets the user pick a location type, usage type,
 * gender, brands and a price range, and reports the choice through onFilterListener. A caller
 * first passes setData the FilterOptions to edit and the server's FilterOptionsResult. setData
 * shows or hides sections, writes the server's gender labels into the radios, binds the brand grid
 * and checks the radios that match the options. That one FilterOptions object is shared and
 * changed in place by the location radio listener, the location callbacks, the brand adapter and
 * submitFilter. On confirm, submitFilter reads the widgets back into it and calls onFilterSelected
 * and then onCancel.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.bravero.ymctoc.utility.ScrollViewUtils;
import com.bravero.ymsdk.location.LocModel;
import com.bravero.ymsdk.location.LocationManager;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;
import java.util.List;

public class LqFilterView extends FrameLayout implements View.OnClickListener, View.OnLayoutChangeListener
{

    private Handler             handler                 = new Handler();

    /**
     * Cached from getContext() in initView so the static nested callbacks and the adapter can
     * reach resources through the view.
     */
    Context                     context;

    @From(R.id.scroll_view)
    ScrollView                  scrollView;

    @From(R.id.cancelButton)
    private TextView            cancelButton;

    @From(R.id.confirmButton)
    private TextView            confirmButton;

    @From(R.id.location_container)
    private RadioGroup          locationTypeGroup;

    @From(R.id.priceFilter)
    private PriceFilterView     priceFilterView;

    @From(R.id.usage_container)
    private RadioGroup          usageTypeGroup;

    @From(R.id.sex_container)
    private View                genderContainer;

    @From(R.id.sexGroup)
    private RadioGroup          genderTypeGroup;

    @From(R.id.brandFilterView)
    private View                brandContainer;

    @From(R.id.priceFilerTitle)
    private View                brandTitleView;

    @From(R.id.divider_brand)
    private View                brandDivider;

    @From(R.id.brandFilterGrid)
    private GridView            brandGrid;

    @From(R.id.editMinPrice)
    EditText                    minPriceEdit;

    @From(R.id.editMaxPrice)
    private EditText            maxPriceEdit;

    @From(R.id.genderRadioContainer)
    private View                genderRadioContainer;

    @From(R.id.radioAll)
    private RadioButton         genderAllRadio;

    @From(R.id.radio1)
    private RadioButton         genderFirstRadio;

    @From(R.id.radio2)
    private RadioButton         genderSecondRadio;

    @From(R.id.radio3)
    private RadioButton         genderThirdRadio;

    @From(R.id.brandExpendButton)
    ImageView                   expandButton;

    /**
     * Null until setData runs; every handler that writes options dereferences it, so setData must
     * come before any user interaction.
     */
    FilterOptions               filterOptions;

    FilterOptionsResult         filterOptionsResult;

    private final int           animationDuration       = 350;

    private boolean             checkedFlag             = false;

    /**
     * Toggled only by the expand button; it decides whether bindBrands cuts the grid to the first
     * five brands.
     */
    private boolean             brandsExpanded          = false;

    private onFilterListener filterListener;

    /**
     * Always the full list from the last setData, so bindBrands can restore every brand when the
     * grid is expanded again.
     */
    private List<Brand>         brands                  = new ArrayList<Brand>();

    /**
     * Smallest drop, in pixels, of this view's bottom edge that onLayoutChange treats as the soft
     * keyboard opening.
     */
    private int                 layoutChangeThreshold;

    public LqFilterView(Context context) {
        super(context);
        initView();
    }

    public LqFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LqFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView()
    {
        context = getContext();
        // With a non-null root and attach set to true, inflate adds the layout to this view and
        // returns this view, so the layout listener watches this panel's own bounds.
        final View rootView = LayoutInflater.from(context).inflate(R.layout.layout_filter, this);
        rootView.addOnLayoutChangeListener(this);
        layoutChangeThreshold = 100;
        setFocusable(true);

        // The @From fields are assigned nowhere else in this class, so injection has to come
        // before any listener is attached to them.
        Injector.inject(this, rootView);

        expandButton.setOnClickListener(this);

        // This fires both on user taps and when setFilterOption checks a radio by tag, so a stored
        // location type is applied again each time setData runs.
        locationTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton btn = (RadioButton) rootView.findViewById(checkedId);
                // A group being cleared reports id -1, which findViewById cannot resolve, so the
                // null check skips it.
                if (btn == null) {
                    return;
                }

                // The location radios must carry numeric string tags; the same tags are parsed
                // again in submitFilter.
                int locationType = Integer.parseInt(btn.getTag().toString());
                applyLocationType(btn, locationType);
            }
        });

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }

    /**
     * Type 1 is city mode and stores the city name; every other value is nearby mode, which forces
     * locationType to 2 and stores coordinates. Each branch uses the location already held by
     * LocationManager when there is one, and otherwise asks for one asynchronously, so the options
     * may be updated after this returns.
     */
    private void applyLocationType(final RadioButton button, int locationType)
    {
        if (locationType == 1) {
            // Set before the lookup so the nearby string is the value while an asynchronous
            // request is pending.
            filterOptions.cityName = context.getString(R.string.nearby);
            if (LocationManager.getInstance(context).getLocModel() != null) {
                filterOptions.cityName =
                        LocationManager.getInstance(context).getLocModel().getCity();
                button.setText(filterOptions.cityName);
            } else {
                LocationManager.getInstance(context).getLocation(
                        new CityLocationCallback2(this, button));
            }
        } else {
            filterOptions.cityName = context.getString(R.string.nearby);
            filterOptions.locationType = 2;
            if (LocationManager.getInstance(context).getLocModel() != null) {
                LocModel loc =
                        LocationManager.getInstance(context).getLocModel();
                NearbyLocationModel nearbyloc = new NearbyLocationModel();
                nearbyloc.setLatitude(loc.getLatitude());
                nearbyloc.setLongitude(loc.getLongitude());
                filterOptions.setLocation(nearbyloc);
            } else {
                LocationManager.getInstance(context).getLocation(
                        new NearbyLocationCallback2(this));
            }
        }

    }

    public void setData(FilterOptions filterOption, FilterOptionsResult result)
    {
        // Assigned before setFilterOption so the location listener, which setFilterOption
        // triggers, already has an options object to write to.
        this.filterOptions = filterOption;
        this.filterOptionsResult = result;
        if (filterOptions.brands == null) {
            // Gives later code that reads options.brands an empty list instead of null.
            filterOptions.brands = new ArrayList<Brand>();
        }
        // Must run before setFilterOption, because the gender radios only hold the server's labels
        // as tags after this call, and setFilterOption matches against those tags.
        updateGenderOptions(filterOptionsResult);
        // May be null; bindBrands replaces null with an empty list.
        brands = result.getBrands();
        bindBrands(brands, false);
        setFilterOption(filterOption);
        scrollView.scrollTo(0, 0);
    }

    /**
     * 根据生效的filter选项勾选UI
     * 
     * @param options
     */
    public void setFilterOption(FilterOptions options)
    {
        if (options != null) {
            this.filterOptions = options;
            checkRadioByTag(locationTypeGroup, options.locationType);
            checkRadioByTag(usageTypeGroup, options.usageType);
            checkRadioByTag(this.genderTypeGroup, options.genderType);
            if(options.minPrice != 0) { // 设置为非零值
                this.minPriceEdit.setText(String.valueOf(options.minPrice));
            } else {
                this.minPriceEdit.setText("");
            }

            if (options.maxPrice != 0 && options.maxPrice < 99999999) {
                maxPriceEdit.setText(String.valueOf(options.maxPrice));
            }
            if (options.maxPrice == 0) { // 设置为零，即为空
                maxPriceEdit.setText("");
            }

            // Clears the quick price chips, so submitFilter uses the typed fields unless the user
            // picks a chip again.
            priceFilterView.cancelAllChecked();

            // Turns the numeric genderType 0–3 back into the tag text that submitFilter compares
            // against. The radios are tried in order all, first, second, and any text that matches
            // none of them checks the third radio.
            String gender = "不限";
            if (options.genderType != 0) {
                if (options.genderType == 1) {
                    gender = "男";
                } else if (options.genderType == 2) {
                    gender = "女";
                } else if (options.genderType == 3) {
                    gender = "中性";
                }
            }
            if (genderAllRadio.getTag().toString().equals(gender)) {
                genderAllRadio.setChecked(true);
            }
            else if (genderFirstRadio.getTag().toString().equals(gender)) {
                genderFirstRadio.setChecked(true);
            }
            else if (genderSecondRadio.getTag().toString().equals(gender)) {
                genderSecondRadio.setChecked(true);
            } else {
                genderThirdRadio.setChecked(true);
            }

        }
    }

    /**
     * Tags are stored as strings, so the int is converted before lookup; if no button carries the
     * tag, the group keeps its current check.
     */
    private void checkRadioByTag(RadioGroup group, int tag)
    {
        RadioButton btn = (RadioButton) group.findViewWithTag(String.valueOf(tag));
        if (btn != null) {
            btn.setChecked(true);
        }
    }

    /**
     * The result's gender flag sets the section's visibility first; an empty genders list then
     * hides it regardless. genders must be non-null because size() is called directly. Lists of
     * one to three labels show that many radios besides "all" and copy each label into both text
     * and tag; a longer list matches no case and leaves the radios as they were.
     */
    private void updateGenderOptions(FilterOptionsResult result)
    {
        genderContainer.setVisibility(result.gender ? View.VISIBLE : View.GONE);
        if (result.brands != null && result.brands.size() > 0)
            brandContainer.setVisibility(View.VISIBLE);
        else
            brandContainer.setVisibility(View.GONE);

        if (result.genders.size() == 0) {
            genderContainer.setVisibility(View.GONE);
        } else {
            switch (result.genders.size()) {
                case 0: {
                    genderAllRadio.setVisibility(View.VISIBLE);
                    genderFirstRadio.setVisibility(View.GONE);
                    genderSecondRadio.setVisibility(View.GONE);
                    genderThirdRadio.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    genderAllRadio.setVisibility(View.VISIBLE);
                    genderFirstRadio.setVisibility(View.VISIBLE);
                    genderSecondRadio.setVisibility(View.GONE);
                    genderThirdRadio.setVisibility(View.GONE);
                    genderFirstRadio.setText(result.genders.get(0));
                    genderFirstRadio.setTag(result.genders.get(0));
                    genderRadioContainer.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    genderAllRadio.setVisibility(View.VISIBLE);
                    genderFirstRadio.setVisibility(View.VISIBLE);
                    genderSecondRadio.setVisibility(View.VISIBLE);
                    genderThirdRadio.setVisibility(View.GONE);
                    genderFirstRadio.setText(result.genders.get(0));
                    genderFirstRadio.setTag(result.genders.get(0));
                    genderSecondRadio.setText(result.genders.get(1));
                    genderSecondRadio.setTag(result.genders.get(1));
                    genderRadioContainer.setVisibility(View.GONE);
                    break;
                }
                case 3: {
                    genderAllRadio.setVisibility(View.VISIBLE);
                    genderFirstRadio.setVisibility(View.VISIBLE);
                    genderSecondRadio.setVisibility(View.VISIBLE);
                    genderThirdRadio.setVisibility(View.VISIBLE);
                    genderFirstRadio.setText(result.genders.get(0));
                    genderFirstRadio.setTag(result.genders.get(0));
                    genderSecondRadio.setText(result.genders.get(1));
                    genderSecondRadio.setTag(result.genders.get(1));
                    genderThirdRadio.setText(result.genders.get(2));
                    genderThirdRadio.setTag(result.genders.get(2));
                    genderRadioContainer.setVisibility(View.VISIBLE);
                    break;
                }

            }
        }

    }

    /**
     * For example, with 8 brands and the grid collapsed, the expand button shows and 5 brands are
     * bound; expanded, all 8 are bound. With 5 or fewer brands, all of them show and the button is
     * hidden.
     */
    private void bindBrands(List<Brand> brands, boolean scrollToBottom)
    {
        if (brands == null) {
            brands = new ArrayList<Brand>();
        }
        if (brands != null) {
            brandContainer.setVisibility(View.VISIBLE);
            if (brands.isEmpty()) {
                brandTitleView.setVisibility(View.GONE);
                brandDivider.setVisibility(View.GONE);
                ((ViewGroup.MarginLayoutParams) brandGrid.getLayoutParams()).topMargin = -100;
                brandGrid.requestLayout();
            } else {
                brandTitleView.setVisibility(View.VISIBLE);
            }

            if (brands.size() <= 5) {
                expandButton.setVisibility(View.GONE);
            } else {
                expandButton.setVisibility(View.VISIBLE);
                if (!brandsExpanded) {
                    // subList returns a view of the passed list, so the brands field still holds
                    // the full list for the next toggle.
                    brands = brands.subList(0, 5);
                }
            }
            setBrandAdapter(brands, scrollToBottom);
        } else {
            brandContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every radio group back into the shared options; each of the three groups needs a
     * checked button whose tag is a string, and the location and usage tags must parse as ints.
     */
    private void submitFilter()
    {
        filterOptions.locationType =
                Integer.valueOf((String) findViewById(locationTypeGroup.getCheckedRadioButtonId())
                        .getTag());
        filterOptions.usageType =
                Integer.valueOf((String) findViewById(usageTypeGroup.getCheckedRadioButtonId())
                        .getTag());

        String genders =
                (String) findViewById(genderTypeGroup.getCheckedRadioButtonId()).getTag();
        // A tag matching none of the four texts leaves genderType as it was.
        if (genders.equals("不限")) {
            filterOptions.genderType = 0;
        } else if (genders.equals("男")) {
            filterOptions.genderType = 1;
        } else if (genders.equals("女")) {
            filterOptions.genderType = 2;
        } else if (genders.equals("中性")) {
            filterOptions.genderType = 3;
        }

        // Defaults mean no lower bound and the sentinel upper bound that setFilterOption does not
        // display.
        filterOptions.minPrice = 0; // 没有设定最低限制
        filterOptions.maxPrice = 99999999;

        // A chosen quick chip wins over typed values and sets only a ceiling.
        if(priceFilterView.getCheckedPriceFilter() != null){ // 优先使用快速筛选
            filterOptions.minPrice = 0; // 没有设定最低限制
            filterOptions.maxPrice = priceFilterView.getCheckedPriceFilter().price;
        } else { // 如果没有设定快速筛选，使用自定价格范围
            if (!TextUtils.isEmpty(minPriceEdit.getText().toString())) {
                // Field text that does not parse as an int leaves the default bound.
                try {
                    filterOptions.minPrice = Integer.parseInt(minPriceEdit.getText().toString());
                } catch (NumberFormatException e) {
                    filterOptions.minPrice = 0;
                }
            }

            // Unparsable max text, such as a value beyond int range, falls back to the sentinel
            // bound.
            if (!TextUtils.isEmpty(maxPriceEdit.getText().toString())) {
                try {
                    filterOptions.maxPrice = Integer.parseInt(maxPriceEdit.getText().toString());
                } catch (NumberFormatException e) {
                    filterOptions.maxPrice = 99999999;
                }
            }

            // A typed max of 0 or less means no ceiling; for example, min "300" and max "0" give
            // 300 to 99999999.
            if (filterOptions.maxPrice <= 0) { // 价格范围小于等于0
                filterOptions.maxPrice = 99999999;
            }

            // For example, min "500" and max "200" become 200 to 500.
            if (filterOptions.minPrice > filterOptions.maxPrice) { // 切换大小
                int temp = filterOptions.minPrice;
                filterOptions.minPrice = filterOptions.maxPrice;
                filterOptions.maxPrice = temp;
            }
        }

        // A confirm also goes through dismiss, so the listener receives onFilterSelected and then
        // onCancel.
        if (this.filterListener != null) {
            this.filterListener.onFilterSelected(filterOptions);
        }
        dismiss();
    }

    /**
     * A new adapter is built for every bind. The scroll runs only when the grid is expanded and
     * the bind came from the expand button. The 200 ms delay gives the grid time to lay out its
     * new rows before scrolling to the end.
     */
    private void setBrandAdapter(final List<Brand> displayBrands, final boolean scrollToBottom)
    {
        BrandListAdapter2 adapter = new BrandListAdapter2(this, displayBrands);
        brandGrid.setAdapter(adapter);
        brandGrid.setFocusable(false);
        if (brandsExpanded && scrollToBottom) {
            scrollView.postDelayed(new ScrollToBottomTask(this), 200);
        }
    }

    /**
     * Only notifies the listener; this view does not hide or remove itself, which is left to the
     * listener.
     */
    public void dismiss()
    {
        if (this.filterListener != null) {
            this.filterListener.onCancel();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == cancelButton) {
            dismiss();
        } else if (v == confirmButton) {
            submitFilter();
        } else if (v == expandButton) {
            if (brandsExpanded) {
                expandButton.setBackgroundResource(R.drawable.bg_brand_expand);
                brandsExpanded = false;
            } else {
                expandButton.setBackgroundResource(R.drawable.bg_brand_shrink);
                brandsExpanded = true;
            }
            bindBrands(brands, true);
        }
    }

    /**
     * For example, oldBottom 1800 and bottom 1000 give a shrink of 800, which is over the
     * threshold of 100, so a scroll is posted. Requiring both values to be non-zero skips the
     * first layout, where the old bounds are 0.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom)
    {
        // 输入法打开，此时oldBottom有值
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > layoutChangeThreshold) {
            YmApp.getHandler().postDelayed(new DelayedScrollTask(this), 200);
        }
    }

    public void setOnFilterListener(onFilterListener listener)
    {
        this.filterListener = listener;
    }

    public EditText getMaxPriceEdit()
    {
        return maxPriceEdit;
    }

    public EditText getMinPriceEdit()
    {
        return minPriceEdit;
    }

    /**
     * onFilterSelected receives the same options object the panel keeps editing, not a copy.
     */
    public interface onFilterListener {
        public void onFilterSelected(FilterOptions options);

        public void onCancel();
    }

    /**
     * Fills in the city once a location arrives, and shows it on the button.
     */
    static class CityLocationCallback2 implements LocationManager.GetLocationListener {
        private final LqFilterView view;
        private final RadioButton button;

        CityLocationCallback2(LqFilterView view, RadioButton button) {
            this.view = view;
            this.button = button;
        }

        @Override
        public void onLocationChange(LocModel locModel) {
            // Overwrites cityName whenever the location arrives, even if the user has since chosen
            // another location radio.
            view.filterOptions.cityName = locModel.getCity();
            button.setText(view.filterOptions.cityName);
        }

        @Override
        public void onLocationFailed() {
            // On failure, only the stored name goes back to the nearby string; the button keeps
            // whatever text it had.
            view.filterOptions.cityName = view.context.getString(R.string.nearby);
        }
    }

    /**
     * Puts the coordinates into the options once a location arrives.
     */
    static class NearbyLocationCallback2 implements LocationManager.GetLocationListener {
        private final LqFilterView view;

        NearbyLocationCallback2(LqFilterView view) {
            this.view = view;
        }

        @Override
        public void onLocationChange(LocModel locModel) {
            NearbyLocationModel location = new NearbyLocationModel();
            location.setLatitude(locModel.getLatitude());
            location.setLongitude(locModel.getLongitude());
            view.filterOptions.setLocation(location);
        }

        /**
         * On failure, the options keep whatever location they had before.
         */
        @Override
        public void onLocationFailed() {
        }
    }

    /**
     * Hands the base adapter the view's options through getOptions, which reads the field on every
     * call, so options replaced by a later setData are used.
     */
    static class BrandListAdapter2 extends FilterBrandAdapter {
        private final LqFilterView view;

        BrandListAdapter2(LqFilterView view, List<Brand> brands) {
            super(view.context, brands);
            this.view = view;
        }

        @Override
        protected FilterOptions getOptions() {
            return view.filterOptions;
        }
    }

    /**
     * After the brands were expanded: scrolls down to the end of the panel.
     */
    static class ScrollToBottomTask implements Runnable {
        private final LqFilterView view;

        ScrollToBottomTask(LqFilterView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Posted on the ScrollView itself so it runs after the rebound grid has been laid out.
            view.scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * The keyboard took part of the screen: keeps the price input in sight.
     */
    static class DelayedScrollTask implements Runnable {
        private final LqFilterView view;

        DelayedScrollTask(LqFilterView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Posted through the app handler with a delay, so it runs after the layout has shrunk
            // for the keyboard.
            ScrollViewUtils.scrollToVisible(view.scrollView, view.minPriceEdit);
        }
    }
}
