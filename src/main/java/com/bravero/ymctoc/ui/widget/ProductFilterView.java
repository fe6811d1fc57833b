/*
 * Presents a product filter panel with shop type, usage, gender, brand and price sections, whose
 * views are bound by Injector from the @From ids. setData must run before any interaction: it
 * stores the FilterOptions being edited and the FilterOptionsResult that supplies available brands
 * and genders, then shows sections and checks saved choices. Brand toggles edit options.brands
 * directly and rebuild the grid. Confirming writes the radio groups and price inputs into that
 * same options object, calls onFilterSelected, then calls dismiss, which forwards onCancel. A
 * layout listener scrolls the minimum-price field into view when the panel's bottom rises by more
 * than scrollThreshold pixels.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.net.http.response.FilterOptionsResult;
import com.bravero.ymctoc.net.model.Brand;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.utility.ScrollViewUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class ProductFilterView extends FrameLayout implements View.OnClickListener,View.OnLayoutChangeListener{
    private Context context;

    @From(R.id.ll_shop_type)
    private LinearLayout shopTypeLayout;
    @From(R.id.filter_shop_type_group)
    private RadioGroup shopTypeGroup;
    @From(R.id.filter_usage_group)
    private RadioGroup usageGroup;
    @From(R.id.filter_gender_group)
    private RadioGroup genderGroup;
    @From(R.id.filter_brand_group)
    private GridView brandGrid;

    @From(R.id.filter_gender_layout)
    private View genderLayout;
    @From(R.id.gender_no_limit)
    private RadioButton noLimitButton;
    @From(R.id.gender_neuter)
    private RadioButton neuterButton;
    @From(R.id.gender_femail)
    private RadioButton femaleButton;
    @From(R.id.gender_male)
    private RadioButton maleButton;

    @From(R.id.rl_brand_title)
    private View brandTitle;
    @From(R.id.filter_brand_layout)
    private View brandLayout;
    @From(R.id.line_price_divide_brand)
    private View dividerView;

    @From(R.id.view_price_filter)
    private PriceFilterView priceFilter;
    @From(R.id.price_min_edittext)
    private EditText minPriceEdit;
    @From(R.id.price_max_edittext)
    private EditText maxPriceEdit;

    @From(R.id.product_filter_cancel)
    private TextView cancelButton;
    @From(R.id.product_filter_confirm)
    private TextView confirmButton;
    @From(R.id.filter_brand_img)
    private ImageView brandToggle;

    @From(R.id.scrollview)
    private ScrollView scrollView;


    /**
     * Minimum upward move of the layout bottom, in pixels, that triggers the price-field scroll;
     * init sets it to 100.
     */
    private int scrollThreshold;
    /**
     * The caller's object, edited in place by brand toggles and submitFilter.
     */
    private FilterOptions options;
    private FilterOptionsResult result;
    private onFilterListener listener;
    /**
     * Whether the brand grid shows every brand or only the first five; flipped by brandToggle.
     */
    private boolean expanded = false;
    /**
     * Full brand list from the last setData; showBrands trims it for display.
     */
    private List<Brand> brands = new ArrayList<Brand>();

    class BrandViewHolder {
        CheckBox checkBox;
        WebImageView icon;
    }

    public interface onFilterListener {
        void onFilterSelected(FilterOptions options);
        void onCancel();
    }

    public ProductFilterView(Context context) {
        this(context, null, 0);
    }

    public ProductFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.view_filter_popup_window, this);
        // Inflating with this as root and attaching returns this view, so the layout listener and
        // injection target the frame itself.
        view.addOnLayoutChangeListener(this);
        scrollThreshold = 100;
        setFocusable(true);
        // Must run after inflation and before the listeners below, because it fills the @From
        // fields they use.
        Injector.inject(this, view);
        brandToggle.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void checkOption(RadioGroup group, int tagValue) {
        // Radio buttons carry their option value as a string tag, so value 2 looks up tag "2".
        // With no match, the group keeps its current selection.
        RadioButton checkButton = (RadioButton) group.findViewWithTag(String.valueOf(tagValue));
        if (checkButton != null) {
            checkButton.setChecked(true);
        }
    }

    /**
     * Collapsed, at most five brands are passed on. For example, 8 brands collapsed pass the first
     * 5, and the adapter adds its leading id "0" entry, giving 6 cells. A null list is treated as
     * empty.
     */
    private void showBrands(List<Brand> items, boolean autoScroll) {
        List<Brand> itemsTemp = items;
        if(itemsTemp==null) itemsTemp = new ArrayList<Brand>();
        if (itemsTemp != null) {
            brandLayout.setVisibility(VISIBLE);
            // An empty list hides the title and divider and pulls the grid up by a negative top
            // margin.
            if (itemsTemp.isEmpty()) {
                brandTitle.setVisibility(GONE);
                dividerView.setVisibility(GONE);
                ((MarginLayoutParams) brandGrid.getLayoutParams()).topMargin = -100;
                brandGrid.requestLayout();
            } else {
                brandTitle.setVisibility(VISIBLE);
            }

            if (itemsTemp.size() <= 5) {
                brandToggle.setVisibility(GONE);
            } else {
                brandToggle.setVisibility(VISIBLE);
                if (!expanded) {
                    // subList is a view backed by the caller's list, not a copy.
                    itemsTemp = itemsTemp.subList(0, 5);
                }
            }
            setBrandAdapter(itemsTemp, autoScroll);
        } else
            brandLayout.setVisibility(GONE);
    }

    private void submitFilter() {
        // Each group's checked button tag is parsed as the option value, so every group needs a
        // checked button here.
        options.usageType = Integer.valueOf((String) findViewById(usageGroup.getCheckedRadioButtonId()).getTag());
        options.setShopType(Integer.valueOf((String) findViewById(shopTypeGroup.getCheckedRadioButtonId()).getTag()));
        // The four fixed tag strings map to genderType 0 to 3 in the order tested. A
        // server-provided tag set by setGenderOption that matches none leaves genderType
        // unchanged.
        String genderString = (String) findViewById(genderGroup.getCheckedRadioButtonId()).getTag();
        if (genderString.equals("不限")) {
            options.genderType = 0;
        } else if (genderString.equals("男")) {
            options.genderType = 1;
        } else if (genderString.equals("女")) {
            options.genderType = 2;
        } else if (genderString.equals("中性")) {
            options.genderType = 3;
        }

        // Defaults to the range 0 to 99999999. A checked preset price sets only the upper bound;
        // otherwise the two text fields apply.
        options.minPrice = 0;
        options.maxPrice = 99999999;
        if (priceFilter.getCheckedPriceFilter() != null) {
            options.minPrice = 0;
            options.maxPrice = priceFilter.getCheckedPriceFilter().price;
        } else {
            // The fields are parsed with Integer.parseInt; a number beyond the int range keeps the
            // default bound.
            if (!TextUtils.isEmpty(minPriceEdit.getText().toString())) {
                try {
                    options.minPrice = Integer.parseInt(minPriceEdit.getText().toString());
                } catch (NumberFormatException e) {
                }
            }

            if (!TextUtils.isEmpty(maxPriceEdit.getText().toString())) {
                try {
                    options.maxPrice = Integer.parseInt(maxPriceEdit.getText().toString());
                } catch (NumberFormatException e) {
                }
            }

            // A reversed range is swapped, so min 500 and max 100 become 100 to 500.
            if (options.minPrice > options.maxPrice) {
                int temp = options.minPrice;
                options.minPrice = options.maxPrice;
                options.maxPrice = temp;
            }
            // After the swap, a non-positive maximum falls back to the default. For example, an
            // empty minimum and a max field of "0" give 0 to 99999999.
            if (options.maxPrice <= 0) {
                options.maxPrice = 99999999;
            }
        }

        if (listener != null) {
            listener.onFilterSelected(options);
        }

        // Runs after onFilterSelected, so every confirm also delivers onCancel to the listener.
        dismiss();
    }

    class BrandAdapter extends BaseAdapter {
        /**
         * Shadows the outer brands field and holds the adapter's own copy plus the leading entry.
         */
        private List<Brand> brands = new ArrayList<Brand>();

        public BrandAdapter(List<Brand> brands) {
            // A non-empty list always gets a synthetic entry with id "0" at position 0. An empty
            // list gets none, so the grid stays empty.
            if (!brands.isEmpty()) {
                Brand unLimitBrand = new Brand();
                unLimitBrand.name = "不限";
                unLimitBrand.id = "0";
                this.brands.add(unLimitBrand);
            }
            this.brands.addAll(brands == null ? new ArrayList<Brand>() : brands);
        }

        @Override
        public int getCount() {
            return brands.size();
        }

        @Override
        public Object getItem(int position) {
            return brands.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BrandViewHolder holder;
            if (null == convertView) {
                holder = new BrandViewHolder();
                // Inflated without a parent, so the layout's root params are not applied against
                // the grid.
                convertView = LayoutInflater.from(context).inflate(R.layout.search_filter_brand, null,
                        false);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.nearby_category_checkbox);
                holder.icon = (WebImageView) convertView.findViewById(R.id.brandicon);
                convertView.setTag(holder);
            } else {
                holder = (BrandViewHolder) convertView.getTag();
            }
            final Brand brand = brands.get(position);
            // Only the synthetic first cell gets its text and selector background from code; other
            // cells rely on their icon.
            if (position == 0) {
                holder.checkBox.setText(brand.getName());
                holder.checkBox.setBackgroundResource(R.drawable.product_filter_bg_selector);
            }
            holder.checkBox.setTag(brand.getId());
            if (brand.getIcon() != null && !brand.getIcon().equals("")) {
                holder.icon.setImageUrl(brand.getIcon().getUrl());
            }
            // With no brands selected, only the first cell is checked. Otherwise, a cell is
            // checked when any selected brand has the same name.
            if (options.brands.size() == 0) {
                if (position == 0) {
                    holder.checkBox.setChecked(true);
                }
            } else {
                for (int i = 0; i < options.brands.size(); i++) {
                    if (options.brands.get(i).getName().equals(brand.name)) {
                        holder.checkBox.setChecked(true);
                    }
                }
            }

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The first cell cannot be unchecked by the user, because unchecking re-checks
                    // it. Checking it clears every selected brand.
                    if (position == 0) {
                        if (isChecked) {
                            options.brands.clear();
                            showBrands(result.getBrands(), false);
                        } else {
                            buttonView.setChecked(true);
                        }
                    } else {
                        if (isChecked) {
                            options.brands.add(brand);
                        } else {
                            // Removes entries matching by name, not by identity.
                            for (int i = 0; i < options.brands.size(); i++) {
                                if (options.brands.get(i).name.equals(brand.name)) {
                                    options.brands.remove(i);
                                }
                            }
                        }
                        // Every toggle builds a new adapter from the full result brands, without
                        // auto-scroll.
                        showBrands(result.getBrands(), false);
                    }
                }
            });
            return convertView;
        }
    }

    private void setBrandAdapter(List<Brand> brands, boolean autoScroll) {
        final BrandAdapter adapter = new BrandAdapter(brands);
        brandGrid.setAdapter(adapter);
        brandGrid.setFocusable(false);

        // Only toggle-driven expansion scrolls: after 200 ms it moves so brandToggle's window y
        // lines up with the scroll view's top.
        if (expanded && autoScroll) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    brandToggle.getLocationInWindow(location);
                    scrollView.smoothScrollBy(0, location[1] - scrollView.getTop());
                }
            }, 200L);
        }
    }

    /**
     * The genders list size chooses which buttons show. Server strings fill neuter, male and
     * female in that order as both text and tag, while noLimit keeps its layout tag. An empty list
     * hides the section, and more than three entries match no case and change nothing.
     */
    private void setGenderOption(FilterOptionsResult result) {
        if(result.genders.size()==0){
			genderLayout.setVisibility(View.GONE);
		}else{
        	switch(result.genders.size()){
		    	case 0:
		            noLimitButton.setVisibility(View.VISIBLE);
		            neuterButton.setVisibility(View.GONE);
		            maleButton.setVisibility(View.GONE);
		            femaleButton.setVisibility(View.GONE);
		    		break;
		    	case 1:
		            noLimitButton.setVisibility(View.VISIBLE);
		            neuterButton.setVisibility(View.VISIBLE);
		            maleButton.setVisibility(View.GONE);
		            femaleButton.setVisibility(View.GONE);
		            
		            neuterButton.setText(result.genders.get(0));
		            neuterButton.setTag(result.genders.get(0));
		    		break;
		    	case 2:
		            noLimitButton.setVisibility(View.VISIBLE);
		            neuterButton.setVisibility(View.VISIBLE);
		            maleButton.setVisibility(View.VISIBLE);
		            femaleButton.setVisibility(View.GONE);
		            
		            neuterButton.setText(result.genders.get(0));
		            neuterButton.setTag(result.genders.get(0));
		            
		            maleButton.setText(result.genders.get(1));
		            maleButton.setTag(result.genders.get(1));
		    		break;
		    	case 3:
		            noLimitButton.setVisibility(View.VISIBLE);
		            neuterButton.setVisibility(View.VISIBLE);
		            maleButton.setVisibility(View.VISIBLE);
		            femaleButton.setVisibility(View.VISIBLE);
		            
		            neuterButton.setText(result.genders.get(0));
		            neuterButton.setTag(result.genders.get(0));
		            
		            maleButton.setText(result.genders.get(1));
		            maleButton.setTag(result.genders.get(1));
		            
		            femaleButton.setText(result.genders.get(2));
		            femaleButton.setTag(result.genders.get(2));
		    		break;
		    }
    	}
    }

    private void setShopTypeOption(FilterOptionsResult result) {
        if(result.isShowShopType()){
        	shopTypeLayout.setVisibility(View.VISIBLE);
		}else{
			shopTypeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only notifies; hiding the panel is left to the listener.
	 */
	public void dismiss(){
        if (listener != null) {
        	listener.onCancel();
        }
    }

    public EditText getMaxPriceEdit() {
        return maxPriceEdit;
    }
    public EditText getMinPriceEdit() {
        return minPriceEdit;
    }
    
    @Override
    public void onClick(View view){
        if(view==cancelButton){
            dismiss();
        }else if(view==confirmButton){
            submitFilter();
        }else if(view==brandToggle){
            if(expanded){
                brandToggle.setBackgroundResource(R.drawable.filter_hidden);
                expanded = false;
            }else{
                brandToggle.setBackgroundResource(R.drawable.filter_show);
                expanded = true;
            }

            showBrands(brands, true);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms are ignored. For example, bottom moving from 1800 to 1100 is a 700 px rise,
        // over 100, so the minimum-price field is scrolled into view after 200 ms.
        if(oldBottom!=0 && bottom!=0 && (oldBottom-bottom)>scrollThreshold){
            YmApp.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScrollViewUtils.scrollToVisible(scrollView, minPriceEdit);
                }
            },200);
        }
    }

    public void setData(FilterOptions options,FilterOptionsResult result){
        this.options = options;
        this.result = result;

        // Kept by reference; the brand toggle later re-shows this list.
        brands = this.result.getBrands();
        if(this.options.brands == null){
            this.options.brands = new ArrayList<Brand>();
        }
        
        setShopTypeOption(this.result);
        setGenderOption(this.result);
        showBrands(brands, false);
        // Runs after setGenderOption because it compares gender button tags that setGenderOption
        // assigns.
        setOptionChecked(this.options);
        scrollView.scrollTo(0,0);
    }

    public void setOnFilterListener(onFilterListener listener) {
        this.listener = listener;
    }
    
    public void setOptionChecked(FilterOptions options){
    	if(options!=null){
    		this.options = options;
    		
    		checkOption(shopTypeGroup,options.getShopType());
    		checkOption(usageGroup, options.usageType);
    		checkOption(genderGroup, options.genderType);
	        
    		// A minimum of 0 shows as an empty field.
    		if(options.minPrice!=0){
    			minPriceEdit.setText(String.valueOf(options.minPrice));
    		}else{
    			minPriceEdit.setText("");
    		}
        	// The maximum is written only for values from 1 to 99999998 and cleared for 0. Any
        	// other value leaves the field's previous text.
        	if(options.maxPrice!=0 && options.maxPrice<99999999){
        		maxPriceEdit.setText(String.valueOf(options.maxPrice));
        	}
        	if(options.maxPrice==0){
        		maxPriceEdit.setText("");
        	}

        	// Preset price checks are always cleared, so a previous preset choice is not restored.
        	priceFilter.cancelAllChecked();
    		
	        String genderString = "不限";
            if(options.genderType!=0){
            	if(options.genderType==1){
            		genderString = "男";
	        	}else if(options.genderType==2){
	        		genderString = "女";
	        	}else if(options.genderType==3){
	        		genderString = "中性";
	        	}
            }
            // Checks the first button, in the order noLimit, neuter, male, whose tag equals the
            // mapped string; if none matches, female is checked.
            if(noLimitButton.getTag().toString().equals(genderString)){
            	noLimitButton.setChecked(true);
            }else if(neuterButton.getTag().toString().equals(genderString)){
            	neuterButton.setChecked(true);
            }else if(maleButton.getTag().toString().equals(genderString)){
            	maleButton.setChecked(true);
            }else{
            	femaleButton.setChecked(true);
            }
            
    	}
    }
}
