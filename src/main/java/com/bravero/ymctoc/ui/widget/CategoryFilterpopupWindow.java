/*
 * Popup window that lets the user narrow a list by location, usage, gender, brand, category and
 * price range, and hands the result to an onFilterListener. The constructor inflates the layout,
 * injects the annotated views, checks the rows for a fresh FilterOptions and starts an
 * asynchronous options request. The request's callback builds the brand boxes and gender buttons,
 * then reapplies the current FilterOptions so the new views reflect it. All choices live in the
 * shared filterOptions field, which the location callbacks, the grid adapter and
 * collectFilterOptions read or write. Confirm collects the inputs, notifies the listener and
 * closes the popup through the animated dismiss, and the dismissing flag keeps that from running
 * twice until the next show.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.FilterOptionsApis;
import com.bravero.ymctoc.net.http.response.FilterOptionsResult;
import com.bravero.ymctoc.net.model.Brand;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
import com.bravero.ymsdk.location.LocModel;
import com.bravero.ymsdk.location.LocationManager;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmLog;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.YmProgressLoading;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryFilterpopupWindow extends PopupWindow implements View.OnClickListener {
    private final int animationDuration = 250;
    @From(2131165261)
    ViewGroup container;
    private String categoryId;
    @From(2131166113)
    private TextView cancelView;
    @From(2131166111)
    private View brandLayout;
    @From(2131166112)
    private RadioGroup brandGroup;
    /**
     * Set by dismiss() while the slide-up runs, so repeated dismiss calls start only one
     * animation; cleared by CategoryFilterShowRunnable after each show.
     */
    boolean dismissing = false;
    FilterOptions filterOptions;
    @From(2131166889)
    private RadioButton firstGenderButton;
    @From(2131166888)
    private View firstGenderDivider;
    FilterOptionsResult filterOptionsResult;
    @From(2131166098)
    private RadioGroup locationTypeGroup;
    @From(2131166110)
    private GridView categoryGrid;
    @From(2131166114)
    private TextView confirmView;
    Context context;
    @From(2131166887)
    private RadioButton anyGenderButton;
    @From(2131166893)
    private RadioButton thirdGenderButton;
    @From(2131166892)
    private View thirdGenderDivider;
    @From(2131166891)
    private RadioButton secondGenderButton;
    @From(2131166890)
    private View secondGenderDivider;
    private onFilterListener filterListener;
    /**
     * Number of gender names in the last response, written in bindFilterOptions.
     */
    private int genderCount = 0;
    @From(2131166107)
    private RadioGroup genderTypeGroup;
    @From(2131166106)
    private View genderLayout;
    /**
     * Created on the constructing thread, so posted runnables run on that thread's looper; show
     * and dismiss use it to defer work.
     */
    private Handler handler = new Handler();
    /**
     * Keeps the spinner opened by showProgress(true) so the request's onFinish can close it.
     */
    private YmProgressLoading progressLoading;
    @From(2131166108)
    private EditText minPriceInput;
    @From(2131166109)
    private EditText maxPriceInput;
    @From(2131166102)
    private RadioGroup usageTypeGroup;
    /**
     * The 不限 box, null until a response with at least one brand builds the brand list.
     */
    CheckBox anyBrandBox = null;
    /**
     * Checked brand boxes other than 不限; the brand listeners and setFilterOption keep it in step
     * with the check state, and collectFilterOptions copies their Brand tags out.
     */
    ArrayList<CheckBox> selectedBrandBoxes = new ArrayList();

    /**
     * Order matters: initView must inject the views before loadFilterOptions, whose callback
     * writes to them.
     */
    public CategoryFilterpopupWindow(Context context, String categeryId, int cityId) {
        super(context);
        this.context = context;
        this.categoryId = categeryId;
        initView();
        loadFilterOptions();
    }

    private void initView() {
        // Starts a location lookup with no listener; applyLocationType later checks getLocModel
        // and only waits on a callback when no model is there yet.
        LocationManager.getInstance(this.context).getLocation(null);
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.popup_filter_layout, null);
        setContentView(contentView);
        setWidth(-1);
        setHeight(-1);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(this.context.getResources().getColor(R.color.transparent)));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupWindowAnimation);
        // Fills every @From field from contentView; none of them may be used before this call, and
        // the listeners set just below depend on it.
        Injector.inject(this, contentView);
        this.locationTypeGroup.setOnCheckedChangeListener(new CategoryFilterLocationTypeListener(this, contentView));
        this.cancelView.setOnClickListener(this);
        this.confirmView.setOnClickListener(this);
        // A fresh FilterOptions with an empty brand list, so collectFilterOptions can clear and
        // refill brands; setFilterOption then checks the default rows before any options have
        // loaded.
        this.filterOptions = new FilterOptions();
        this.filterOptions.brands = new ArrayList();
        setFilterOption(this.filterOptions);
    }

    /**
     * Called from the location group's listener with the checked button and its numeric tag. Type
     * 1 names the city, from the cached location if there is one or later from
     * CategoryFilterCityLocationCallback. Any other type resets the city to the nationwide string,
     * sets locationType to 2 and stores coordinates, now or from
     * CategoryFilterNearbyLocationCallback.
     */
    private void applyLocationType(RadioButton firstLocationButton, int locationType) {
        if (locationType == 1) {
            // The nationwide string stays as the city until a location is known; in this branch
            // locationType itself is left alone, and collectFilterOptions reads it again from the
            // checked row's tag.
            this.filterOptions.cityName = this.context.getString(R.string.text_interpretation_section_nationwide);
            if (LocationManager.getInstance(this.context).getLocModel() != null) {
                this.filterOptions.cityName = LocationManager.getInstance(this.context).getLocModel().getCity();
                firstLocationButton.setText(this.filterOptions.cityName);
            } else {
                LocationManager.getInstance(this.context).getLocation(new CategoryFilterCityLocationCallback(this, firstLocationButton));
            }
        } else {
            this.filterOptions.cityName = this.context.getString(R.string.text_interpretation_section_nationwide);
            this.filterOptions.locationType = 2;
            if (LocationManager.getInstance(this.context).getLocModel() != null) {
                LocModel loc = LocationManager.getInstance(this.context).getLocModel();
                NearbyLocationModel location = new NearbyLocationModel();
                location.setLatitude(loc.getLatitude());
                location.setLongitude(loc.getLongitude());
                this.filterOptions.setLocation(location);
                return;
            }
            LocationManager.getInstance(this.context).getLocation(new CategoryFilterNearbyLocationCallback(this));
        }
    }

    /**
     * Rows carry their value as a String tag, so the int is turned into text before the lookup;
     * e.g. usageType 0 checks the row tagged "0", and a value with no matching row leaves the
     * group as it is.
     */
    private void checkRadioByTag(RadioGroup group, int tag) {
        RadioButton radioButton = (RadioButton) group.findViewWithTag(String.valueOf(tag));
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    /**
     * Runs once per successful response. It shows or hides the gender section by the result's
     * flag, appends a 不限 box and then one box per brand to brandGroup, and labels up to three
     * gender buttons. Each gender button is tagged with its name so collectFilterOptions and
     * setFilterOption can compare tags against the fixed gender names.
     */
    private void bindFilterOptions(FilterOptionsResult option) {
        boolean z;
        int i;
        int i2 = 8;
        View view = this.genderLayout;
        // The gender section is hidden when the result's gender flag is false and shown otherwise;
        // an empty gender list hides it again at the end of the method.
        if (option.gender) {
            z = false;
        } else {
            z = true;
        }
        if (z) {
            i = 8;
        } else {
            i = 0;
        }
        view.setVisibility(i);
        if (option.brands != null && option.brands.size() > 0) {
            this.brandLayout.setVisibility(View.VISIBLE);
            int brandsCount = option.brands.size();
            // A leading 不限 box, wired to CategoryFilterAnyBrandClickListener instead of the
            // per-brand listener; anyBrandBox keeps a handle so the brand listeners can check it
            // again when no brand is chosen.
            Brand defaultBrand = new Brand();
            defaultBrand.setId("");
            CheckBox defaultCheckBox = new CheckBox(this.context);
            this.anyBrandBox = defaultCheckBox;
            defaultCheckBox.setText("不限");
            defaultCheckBox.setTag(defaultBrand);
            defaultCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            defaultCheckBox.setTextColor(this.context.getResources().getColor(R.color.text_gray_b3));
            defaultCheckBox.setButtonDrawable(null);
            defaultCheckBox.setButtonDrawable(R.drawable.ic_radio_circle_selector);
            // One LayoutParams instance, size_45 high, is shared by every box in the group.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(-1, this.context.getResources().getDimensionPixelSize(R.dimen.size_45));
            this.context.getResources().getDimensionPixelSize(R.dimen.size_10);
            defaultCheckBox.setLayoutParams(params);
            this.brandGroup.addView(defaultCheckBox);
            defaultCheckBox.setOnClickListener(new CategoryFilterAnyBrandClickListener(this));
            // Reuses i2 as the loop index; one box per brand in response order, each tagged with
            // its Brand so collectFilterOptions can read it back.
            for (i2 = 0; i2 < brandsCount; i2++) {
                Brand brand = option.brands.get(i2);
                CheckBox categeryBox = new CheckBox(this.context);
                categeryBox.setTag(brand);
                categeryBox.setText(brand.getName());
                categeryBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                categeryBox.setTextColor(this.context.getResources().getColor(R.color.text_gray_b3));
                categeryBox.setButtonDrawable(null);
                categeryBox.setButtonDrawable(R.drawable.ic_radio_circle_selector);
                categeryBox.setLayoutParams(params);
                this.brandGroup.addView(categeryBox);
                categeryBox.setOnClickListener(new CategoryFilterBrandClickListener(this));
            }
        } else {
            this.brandLayout.setVisibility(View.GONE);
        }
        this.genderCount = option.genders.size();
        // The any button always shows, and the first, second and third buttons show for one, two
        // or three names. A list longer than three returns without changing the buttons, and an
        // empty list skips the switch and hides the whole gender section.
        if (option.genders.size() != 0) {
            switch (option.genders.size()) {
                case 0:
                    this.anyGenderButton.setVisibility(View.VISIBLE);
                    this.firstGenderButton.setVisibility(View.GONE);
                    this.secondGenderButton.setVisibility(View.GONE);
                    this.thirdGenderButton.setVisibility(View.GONE);
                    break;
                case 1:
                    this.anyGenderButton.setVisibility(View.VISIBLE);
                    this.firstGenderButton.setVisibility(View.VISIBLE);
                    this.secondGenderButton.setVisibility(View.GONE);
                    this.thirdGenderButton.setVisibility(View.GONE);
                    // The tag is the name itself; collectFilterOptions maps the tags 男, 女 and 中性
                    // to gender types 1 to 3, so any other name leaves genderType unchanged.
                    this.firstGenderButton.setText(option.genders.get(0));
                    this.firstGenderButton.setTag(option.genders.get(0));
                    this.firstGenderDivider.setVisibility(View.VISIBLE);
                    this.secondGenderDivider.setVisibility(View.GONE);
                    this.thirdGenderDivider.setVisibility(View.GONE);
                    break;
                case 2:
                    this.anyGenderButton.setVisibility(View.VISIBLE);
                    this.firstGenderButton.setVisibility(View.VISIBLE);
                    this.secondGenderButton.setVisibility(View.VISIBLE);
                    this.thirdGenderButton.setVisibility(View.GONE);
                    this.firstGenderButton.setText(option.genders.get(0));
                    this.firstGenderButton.setTag(option.genders.get(0));
                    this.secondGenderButton.setText(option.genders.get(1));
                    this.secondGenderButton.setTag(option.genders.get(1));
                    this.firstGenderDivider.setVisibility(View.VISIBLE);
                    this.secondGenderDivider.setVisibility(View.VISIBLE);
                    this.thirdGenderDivider.setVisibility(View.GONE);
                    break;
                case 3:
                    this.anyGenderButton.setVisibility(View.VISIBLE);
                    this.firstGenderButton.setVisibility(View.VISIBLE);
                    this.secondGenderButton.setVisibility(View.VISIBLE);
                    this.thirdGenderButton.setVisibility(View.VISIBLE);
                    this.firstGenderButton.setText(option.genders.get(0));
                    this.firstGenderButton.setTag(option.genders.get(0));
                    this.secondGenderButton.setText(option.genders.get(1));
                    this.secondGenderButton.setTag(option.genders.get(1));
                    this.thirdGenderButton.setText(option.genders.get(2));
                    this.thirdGenderButton.setTag(option.genders.get(2));
                    this.firstGenderDivider.setVisibility(View.VISIBLE);
                    this.secondGenderDivider.setVisibility(View.VISIBLE);
                    this.thirdGenderDivider.setVisibility(View.VISIBLE);
                    break;
                default:
                    return;
            }
            return;
        }
        this.genderLayout.setVisibility(View.GONE);
    }

    /**
     * true replaces the stored reference with a new spinner; false closes whichever one was stored
     * and does nothing if none was ever shown.
     */
    private void showProgress(boolean show) {
        if (show) {
            this.progressLoading = YmProgressLoading.show(this.context, null);
            return;
        }
        if (this.progressLoading != null) {
            this.progressLoading.dismiss();
        }
    }

    /**
     * Shows the spinner and requests options for this category; CategoryFilterOptionsCallback
     * binds the result and closes the spinner in onFinish.
     */
    private void loadFilterOptions() {
        showProgress(true);
        FilterOptionsApis.getFilterOptions(2, this.categoryId, new CategoryFilterOptionsCallback(this));
    }

    private void postShowUpdate() {
        this.handler.post(new CategoryFilterShowRunnable(this));
    }

    /**
     * Reads each group's checked row, the selected brands and the price fields into filterOptions,
     * reports it, then closes the popup. Each of the three groups needs a checked row with a
     * String tag, because the row is looked up by the checked id and its tag is cast and compared
     * directly.
     */
    private void collectFilterOptions() {
        // The location and usage tags are parsed as ints, e.g. tag "2" gives locationType 2; this
        // overwrites whatever applyLocationType stored.
        this.filterOptions.locationType = Integer.valueOf((String) getContentView().findViewById(this.locationTypeGroup.getCheckedRadioButtonId()).getTag()).intValue();
        this.filterOptions.usageType = Integer.valueOf((String) getContentView().findViewById(this.usageTypeGroup.getCheckedRadioButtonId()).getTag()).intValue();
        String genderTag = (String) getContentView().findViewById(this.genderTypeGroup.getCheckedRadioButtonId()).getTag();
        if (genderTag.equals("不限")) {
            this.filterOptions.genderType = 0;
        } else if (genderTag.equals("男")) {
            this.filterOptions.genderType = 1;
        } else if (genderTag.equals("女")) {
            this.filterOptions.genderType = 2;
        } else if (genderTag.equals("中性")) {
            this.filterOptions.genderType = 3;
        }
        // Rebuilt from selectedBrandBoxes on each confirm, so a brand unchecked since the last
        // confirm is dropped; with none chosen the list stays empty.
        this.filterOptions.brands.clear();
        if (this.selectedBrandBoxes.size() > 0) {
            for (CheckBox box : this.selectedBrandBoxes) {
                this.filterOptions.brands.add((Brand) box.getTag());
            }
        }
        // 99999999 stands for "no upper price limit"
        this.filterOptions.minPrice = 0;
        this.filterOptions.maxPrice = 99999999;
        // Each bound is parsed on its own; an empty or non-numeric field throws, is logged and
        // keeps the default set just above. E.g. min "" and max "300" give 0 to 300.
        try {
            this.filterOptions.minPrice = Integer.parseInt(this.minPriceInput.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.filterOptions.maxPrice = Integer.parseInt(this.maxPriceInput.getText().toString().trim());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Reversed bounds are swapped, not rejected: min 500 and max 100 become 100 to 500; with
        // max left empty, min 500 keeps max 99999999.
        if (this.filterOptions.minPrice > this.filterOptions.maxPrice) {
            int temp = this.filterOptions.minPrice;
            this.filterOptions.minPrice = this.filterOptions.maxPrice;
            this.filterOptions.maxPrice = temp;
        }
        // The listener gets the same FilterOptions object the popup keeps editing, not a copy.
        if (this.filterListener != null) {
            this.filterListener.onFilterSelecter(this.filterOptions);
        }
        YmLog.d("YmApp", "filter result:" + GsonManager.getGson().toJson(this.filterOptions));
        // Goes through the animated dismiss below, so the listener has already been called when
        // the slide-up starts.
        dismiss();
    }

    // Slides the content up first; the window itself is dismissed once the animation has run.
    @Override
    public void dismiss() {
        // dismissing stays true until CategoryFilterShowRunnable runs after a later show, so calls
        // during the animation or after it do nothing.
        if (!this.dismissing) {
            this.dismissing = true;
            // The target Y is minus the container's height, e.g. a 1200 px container ends 1200 px
            // above its start; the delay equals the 250 ms duration, so the window closes as the
            // slide ends.
            TranslateAnimation trans = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (0 - this.container.getHeight()));
            trans.setDuration(250);
            this.container.startAnimation(trans);
            this.handler.postDelayed(new CategoryFilterDismissRunnable(this), 250);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel skips the listener, but filterOptions keeps any city or coordinates the location
        // listener already wrote into it.
        if (v == this.cancelView) {
            dismiss();
        } else if (v == this.confirmView) {
            collectFilterOptions();
        }
    }

    /**
     * Sizes the grid to fit every row: three columns, rows rounded up, each size_95 high. E.g. 7
     * categories give 7/3 = 2 full rows plus one for the remainder, so 3 rows; 6 give exactly 2.
     */
    public void setCategoryOption(ArrayList<Category> categories) {
        this.categoryGrid.setNumColumns(3);
        this.categoryGrid.setAdapter(new CategoryFilterGridAdapter(this, categories));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.categoryGrid.getLayoutParams();
        params.width = -1;
        if (categories.size() % 3 > 0) {
            params.height = (categories.size() / 3 + 1) * this.context.getResources().getDimensionPixelSize(R.dimen.size_95);
        } else {
            params.height = (categories.size() / 3) * this.context.getResources().getDimensionPixelSize(R.dimen.size_95);
        }
        this.categoryGrid.setLayoutParams(params);
    }

    /**
     * Makes option the shared filterOptions and mirrors it in the views; null is ignored. It runs
     * once from initView with defaults and again after the options load, when the brand boxes and
     * gender labels exist.
     */
    public void setFilterOption(FilterOptions option) {
        if (option != null) {
            this.filterOptions = option;
            checkRadioByTag(this.locationTypeGroup, option.locationType);
            checkRadioByTag(this.usageTypeGroup, option.usageType);
            checkRadioByTag(this.genderTypeGroup, option.genderType);
            // A min of 0, and a max of 0 or 99999999 and above, count as no limit, so those fields
            // are not filled in.
            if (option.minPrice != 0) {
                this.minPriceInput.setText(String.valueOf(option.minPrice));
            }
            if (option.maxPrice != 0 && option.maxPrice < 99999999) {
                this.maxPriceInput.setText(String.valueOf(option.maxPrice));
            }
            // Maps genderType back to the name used as a button tag; any type other than 1 to 3
            // stays 不限.
            String genderName = "不限";
            if (option.genderType != 0) {
                if (option.genderType == 1) {
                    genderName = "男";
                } else if (option.genderType == 2) {
                    genderName = "女";
                } else if (option.genderType == 3) {
                    genderName = "中性";
                }
            }
            // The any, first and second buttons are compared in that order through
            // getTag().toString(), so each must carry a tag here; if none matches, the third
            // button is checked regardless.
            if (this.anyGenderButton.getTag().toString().equals(genderName)) {
                this.anyGenderButton.setChecked(true);
            } else if (this.firstGenderButton.getTag().toString().equals(genderName)) {
                this.firstGenderButton.setChecked(true);
            } else if (this.secondGenderButton.getTag().toString().equals(genderName)) {
                this.secondGenderButton.setChecked(true);
            } else {
                this.thirdGenderButton.setChecked(true);
            }
            // Walks every child of brandGroup, the 不限 box included, and checks a box when its
            // Brand name equals a saved brand's name; ids are not compared. Matched boxes are
            // removed and re-added so each appears once in selectedBrandBoxes, and unmatched boxes
            // are removed.
            int brandCount = this.brandGroup.getChildCount();
            for (int i = 0; i < brandCount; i++) {
                CheckBox countyBox = (CheckBox) this.brandGroup.getChildAt(i);
                Brand countyBrand = (Brand) countyBox.getTag();
                if (!(countyBox == null || countyBrand == null)) {
                    boolean isMatch = false;
                    if (option.brands != null && option.brands.size() > 0) {
                        for (Brand brand : option.brands) {
                            if (countyBrand.name != null && !TextUtils.isEmpty(countyBrand.name) && countyBrand.name.equals(brand.name)) {
                                this.selectedBrandBoxes.remove(countyBox);
                                countyBox.setChecked(true);
                                this.selectedBrandBoxes.add(countyBox);
                                isMatch = true;
                                break;
                            }
                        }
                    }
                    if (!isMatch) {
                        this.selectedBrandBoxes.remove(countyBox);
                    }
                    countyBox.setChecked(isMatch);
                }
            }
            // With no brand matched, 不限 is checked so the list shows it instead of no selection.
            if (this.selectedBrandBoxes.size() == 0 && this.anyBrandBox != null) {
                this.anyBrandBox.setChecked(true);
            }
        }
    }

    public void setOnFilterListener(onFilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * Each show path posts the flag reset, so all three overrides must call postShowUpdate after
     * super.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        postShowUpdate();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        postShowUpdate();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        postShowUpdate();
    }

    /**
     * Callback for the confirm button; onFilterSelecter receives the shared filterOptions object.
     */
    public interface onFilterListener {
        void onFilterReset();

        void onFilterSelecter(FilterOptions filterOptions);
    }

    /**
     * Applies the checked location row; its tag is the location type.
     */
    static class CategoryFilterLocationTypeListener implements RadioGroup.OnCheckedChangeListener {
        private final CategoryFilterpopupWindow window;
        private final View contentView;

        CategoryFilterLocationTypeListener(CategoryFilterpopupWindow window, View contentView) {
            this.window = window;
            this.contentView = contentView;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The button is found in the popup's content view by the checked id; a missing or
            // untagged row is ignored. Otherwise its tag is parsed as the location type, e.g. tag
            // "1" takes the city branch, so the tag must be numeric.
            RadioButton button = (RadioButton) contentView.findViewById(checkedId);
            if (button == null || button.getTag() == null) {
                return;
            }
            window.applyLocationType(button, Integer.parseInt(button.getTag().toString()));
        }
    }

    /**
     * Fills in the city once a location arrives, and shows it on the button.
     */
    static class CategoryFilterCityLocationCallback implements LocationManager.GetLocationListener {
        private final CategoryFilterpopupWindow window;
        private final RadioButton button;

        CategoryFilterCityLocationCallback(CategoryFilterpopupWindow window, RadioButton button) {
            this.window = window;
            this.button = button;
        }

        @Override
        public void onLocationChange(LocModel locModel) {
            // Writes through window.filterOptions at callback time, so if setFilterOption has
            // swapped the object since, the new one gets the city.
            window.filterOptions.cityName = locModel.getCity();
            button.setText(window.filterOptions.cityName);
        }

        @Override
        public void onLocationFailed() {
            // On failure only the city is reset; the button keeps its earlier text.
            window.filterOptions.cityName = window.context.getString(R.string.text_interpretation_section_nationwide);
        }
    }

    /**
     * Puts the coordinates into the options once a location arrives.
     */
    static class CategoryFilterNearbyLocationCallback implements LocationManager.GetLocationListener {
        private final CategoryFilterpopupWindow window;

        CategoryFilterNearbyLocationCallback(CategoryFilterpopupWindow window) {
            this.window = window;
        }

        @Override
        public void onLocationChange(LocModel locModel) {
            // Same conversion as the cached branch of applyLocationType: latitude and longitude
            // copied into a new NearbyLocationModel.
            NearbyLocationModel location = new NearbyLocationModel();
            location.setLatitude(locModel.getLatitude());
            location.setLongitude(locModel.getLongitude());
            window.filterOptions.setLocation(location);
        }

        @Override
        public void onLocationFailed() {
        }
    }

    /**
     * "不限" clears the brand choice: every other box is unchecked and "不限" stays checked.
     */
    static class CategoryFilterAnyBrandClickListener implements View.OnClickListener {
        private final CategoryFilterpopupWindow window;

        CategoryFilterAnyBrandClickListener(CategoryFilterpopupWindow window) {
            this.window = window;
        }

        @Override
        public void onClick(View v) {
            for (CheckBox box : window.selectedBrandBoxes) {
                box.setChecked(false);
            }
            window.selectedBrandBoxes.clear();
            window.anyBrandBox.setChecked(true);
        }
    }

    /**
     * A brand box joins or leaves the choice; "不限" is checked exactly when no brand is.
     */
    static class CategoryFilterBrandClickListener implements View.OnClickListener {
        private final CategoryFilterpopupWindow window;

        CategoryFilterBrandClickListener(CategoryFilterpopupWindow window) {
            this.window = window;
        }

        @Override
        public void onClick(View v) {
            CheckBox box = (CheckBox) v;
            // Removing first, then adding only when checked, keeps each box in the list at most
            // once. E.g. checking A then B leaves [A, B] with 不限 unchecked, and unchecking both
            // empties the list and checks 不限 again.
            window.selectedBrandBoxes.remove(box);
            if (box.isChecked()) {
                window.selectedBrandBoxes.add(box);
            }
            if (window.anyBrandBox != null) {
                window.anyBrandBox.setChecked(window.selectedBrandBoxes.isEmpty());
            }
        }
    }

    /**
     * Shows the loaded options: categories, genders and brands, then the current choice checked
     * again.
     */
    static class CategoryFilterOptionsCallback extends ResponseCallbackImpl<FilterOptionsResult> {
        private final CategoryFilterpopupWindow window;

        CategoryFilterOptionsCallback(CategoryFilterpopupWindow window) {
            this.window = window;
        }

        @Override
        public void onSuccess(FilterOptionsResult result) {
            // A null or unsuccessful result is dropped without binding anything.
            if (result == null || !result.isSucceeded()) {
                return;
            }
            window.filterOptionsResult = result;
            window.bindFilterOptions(result);
            if (result.getCategorys() != null) {
                window.setCategoryOption(result.getCategorys());
            }
            // Runs last, because the brand boxes and gender tags it matches against only exist
            // after bindFilterOptions.
            window.setFilterOption(window.filterOptions);
        }

        @Override
        public void onFinish() {
            window.showProgress(false);
        }

        @Override
        public Object getContextOrFragment() {
            return window.context;
        }
    }

    /**
     * Runs once the popup is shown, so that a window shown again can be dismissed again.
     */
    static class CategoryFilterShowRunnable implements Runnable {
        private final CategoryFilterpopupWindow window;

        CategoryFilterShowRunnable(CategoryFilterpopupWindow window) {
            this.window = window;
        }

        @Override
        public void run() {
            window.dismissing = false;
        }
    }

    /**
     * Closes the window once the slide-up animation has run. An inner class, because closing means
     * PopupWindow.dismiss of the enclosing window, which is the window given.
     */
    class CategoryFilterDismissRunnable implements Runnable {

        CategoryFilterDismissRunnable(CategoryFilterpopupWindow window) {
        }

        @Override
        public void run() {
            // Calls the platform dismiss directly; calling dismiss() here would re-enter the
            // animated override, which returns at once while dismissing is true.
            CategoryFilterpopupWindow.super.dismiss();
        }
    }

    /**
     * getOptions reads window.filterOptions on each call, so the grid sees whichever FilterOptions
     * object the window holds at that moment.
     */
    static class CategoryFilterGridAdapter extends FilterCategoryAdapter {
        private final CategoryFilterpopupWindow window;

        CategoryFilterGridAdapter(CategoryFilterpopupWindow window, List<Category> categories) {
            super(window.context, categories);
            this.window = window;
        }

        @Override
        protected FilterOptions getOptions() {
            return window.filterOptions;
        }
    }
}
