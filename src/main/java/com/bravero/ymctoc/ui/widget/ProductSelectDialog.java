/*
 * Bottom dialog for picking a product's attribute values, quantity and resulting SKU, with live
 * price and stock. setData must run after construction. It stores the product, builds one
 * MultiLineRadioGroup per attribute into skuContainer and optionally pre-checks values from a cart
 * item. Each check change writes attribute id to value id into selectedAttrMap. refreshSelection
 * then resolves the matching Spec, price, stock and hint, and refreshAllGroups disables values
 * whose combination with the other selections has no stock. Callers read the outcome through
 * getSelectedSpec, getSelectedAttrIds, getSelectNumber and validateSelected.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Attribute;
import com.bravero.ymctoc.net.model.AttributeValue;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.net.model.Spec;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.PicViewPagerActivity;
import com.bravero.ymctoc.ui.model.ImageInfo;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.ccflying.MultiLineRadioGroup;

public class ProductSelectDialog extends Dialog {
    private WebImageView mainImageView;
    private ImageView closeButton;
    private NumberEditorView numberEditor;
    private TextView priceView;
    private TextView hintView;
    private TextView stockView;
    private TextView limitView;
    private TextView confirmButton;

    /**
     * Attribute id to checked value id, at most one value per attribute. Its values drive
     * countStock, spec matching and getSelectedAttrIds.
     */
    private HashMap<String, String> selectedAttrMap = new HashMap<String, String>();
    private LinearLayout skuContainer;
    /**
     * Filled in the same order as product.getAttributes(). refreshAllGroups pairs them by index,
     * so the two lists must stay aligned.
     */
    private ArrayList<MultiLineRadioGroup> attrGroups = new ArrayList<MultiLineRadioGroup>();
    private Context context;

    private Product product;
    private int minCount = 1;
    /**
     * Set only when every attribute has a value and a Spec containing all selected ids is found.
     * The partial-selection branch of refreshSelection resets it to null.
     */
    private Spec selectedSpec;
    private int totalStock;

    private ScrollView skuScrollView;
    private String skuImageUrl;

    /**
     * Sums stock over every Spec whose attributeIds contain all given ids, and an empty collection
     * matches every Spec. Example: specs {red,S}=3, {red,M}=0, {blue,S}=5 with ids [red] returns
     * 3. As a side effect it overwrites totalStock with the sum of all specs, 8 here. A null sku
     * list returns 0.
     */
    private int countStock(Collection<String> attrIds) {
        int stock = 0;
        int total = 0;
        for (Spec sku : product.getSkuInfo() == null ? new ArrayList<Spec>() : product.getSkuInfo()) {
            if (sku.attributeIds.containsAll(attrIds)) {
                stock += sku.getStockCount();
            }
            total += sku.getStockCount();
        }

        totalStock = total;
        return stock;
    }

    private ArrayList<String> toValueList(Attribute attr) {
        ArrayList<String> list = new ArrayList<String>();
        for (AttributeValue attrValue : attr.getValues()) {
            list.add(attrValue.getValue());
        }
        return list;
    }

    /**
     * Treats the first Spec of the cart item's product as the cart's chosen value ids. It returns
     * null if the item, product or list is missing or empty, and setData handles that like having
     * no cart item.
     */
    private ArrayList<String> getCartAttrIds(final ShoppingCartItem cartItem) {
        if (cartItem != null && cartItem.getProduct() != null && cartItem.getProduct().getSkuInfo() != null
                && !cartItem.getProduct().getSkuInfo().isEmpty()) {
            return cartItem.getProduct().getSkuInfo().get(0).getAttributeIds();
        }
        return null;
    }

    public ProductSelectDialog(Context context) {
        this(context, 0);
    }

    public ProductSelectDialog(Context context, int theme) {
        super(context, R.style.CommonDialog);
        this.context = context;
        // initViews needs the context field, so it is assigned first.
        initViews();

        Window dialogWindow = getWindow();
        // Anchors the dialog to the bottom edge and stretches it to the full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = d.widthPixels; // 宽度为屏幕的宽度
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.CommonDialog_Animation);
    }

    private void initViews() {
        final View contentView = RelativeLayout.inflate(context, R.layout.detail_select_count, null);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        mainImageView = (WebImageView) contentView.findViewById(R.id.detail_main_image);
        // Opens a pager that starts with the product's main image and then lists, in attribute and
        // then value order, every attribute value's HD image that has a URL.
        mainImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIndex = 0;
                ArrayList<ImageInfo> infoes = new ArrayList<ImageInfo>();
                int width = v.getWidth();
                int height = v.getHeight();
                Rect rect = new Rect();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Every pager entry gets this same on-screen rectangle and the tapped view's size.
                rect.set(location[0], location[1], location[0] + width, location[1] + height);

                ImageInfo imageInfo = new ImageInfo();
                BaseImage image = product.getMainImage();
                image.setWidth(width);
                image.setHeight(height);
                imageInfo.setImage(image);
                imageInfo.setType(ImageView.ScaleType.CENTER_CROP);
                imageInfo.setRect(rect);
                infoes.add(imageInfo);

                //添加sku图片部分
                if (ProductSelectDialog.this.product.getAttributes() != null && !ProductSelectDialog.this.product.getAttributes().isEmpty()) {
                    //本次浏览图片Index
                    currentIndex = 0;
                    for (int i = 0; i < ProductSelectDialog.this.product.getAttributes().size(); i++) {
                        for (int j = 0; j < ProductSelectDialog.this.product.getAttributes().get(i).getValues().size(); j++) {
                            String url = ProductSelectDialog.this.product.getAttributes().get(i).getValues().get(j).getHdImage().getImageUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // currentIndex becomes the position of the image now shown. The
                                // main image sits at 0, so the first SKU image is 1. With no match
                                // it stays 0.
                                if (ProductSelectDialog.this.skuImageUrl.equals(url)) {
                                    currentIndex = infoes.size();
                                }
                                ImageInfo attrImage = new ImageInfo();
                                BaseImage baseImage = ProductSelectDialog.this.product.getAttributes().get(i).getValues().get(j).getHdImage();
                                baseImage.setWidth(width);
                                baseImage.setHeight(height);
                                attrImage.setImage(baseImage);
                                attrImage.setType(ImageView.ScaleType.CENTER_CROP);
                                attrImage.setRect(rect);
                                infoes.add(attrImage);
                            }
                        }
                    }
                }
                // The context must be a BaseActivity, or this cast fails.
                PicViewPagerActivity.start((BaseActivity)context, infoes, currentIndex, 1006);
            }
        });
        closeButton = (ImageView) contentView.findViewById(R.id.detail_select_close);
        priceView = (TextView) findViewById(R.id.select_detail_price);
        stockView = (TextView) findViewById(R.id.product_stock_count);
        hintView = (TextView) findViewById(R.id.product_select_hint);
        numberEditor = (NumberEditorView) contentView.findViewById(R.id.detail_number_edit);
        numberEditor.setEditTextDisable();
        limitView = (TextView) contentView.findViewById(R.id.limit_buy_num_tx);
        confirmButton = (TextView) contentView.findViewById(R.id.select_detail_sure_btn);
        skuContainer = (LinearLayout) findViewById(R.id.sku_container);
        skuScrollView = (ScrollView)findViewById(R.id.sku_select_scrollview);
        skuScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
                // i4 - i2 is the new bottom minus the new top, i.e. the new height. Above 300dp
                // the height is capped at 300dp so long attribute lists scroll inside the view.
                if ((i4 - i2) > DeviceInfoUtils.dip2px(getContext(), 300)) {
                    skuScrollView.getLayoutParams().height = DeviceInfoUtils.dip2px(getContext(), 300);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



    }

    /**
     * The quantity cap is the smaller of the stock and the positive purchase limit, otherwise just
     * the stock. Example: stock 10 and limit 3 give 3, stock 2 and limit 3 give 2, and no limit
     * gives 10.
     */
    private void limitMaxNumber(int stockCount) {
        if (product.getProductDiscountInfo() != null && product.getProductDiscountInfo().getLitimedCount() > 0) {
            if (stockCount < product.getProductDiscountInfo().getLitimedCount() || product.getProductDiscountInfo().getLitimedCount() <= 0) {
                numberEditor.setMaxNumber(stockCount);
            } else {
                numberEditor.setMaxNumber(product.getProductDiscountInfo().getLitimedCount());
            }
        } else {
            numberEditor.setMaxNumber(stockCount);
        }
    }

    /**
     * Picks the stock source: product-level stock when there are no specs, the given spec's stock,
     * or, with spec null, the sum over specs matching the current partial selection via
     * countStock.
     */
    private void refreshStock(Spec spec) {
        int stockCount = 0;

        if(product.getSkuInfo() == null || product.getSkuInfo().size() == 0) {
            stockCount = product.getStockCount();
        } else {
            if (spec == null) {
                stockCount = countStock(selectedAttrMap.values());
            } else {
                stockCount = spec.getStockCount();
            }
        }

        stockView.setVisibility(View.VISIBLE);

        // 高亮库存数量
        String stock = stockView.getResources().getString(R.string.detail_sku_stock_count, stockCount);
        SpannableString stockSpan = new SpannableString(stock);
        // Colours red the characters from offset 2 across the digits of stockCount. For 125 that
        // is offsets 2 to 5, so the formatted string must place the number at offset 2.
        stockSpan.setSpan(new ForegroundColorSpan(Color.RED), 2, 2 + ("" + stockCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stockView.setText(stockSpan);

        // Same cap rule as limitMaxNumber: the limit wins only when it is positive and below the
        // stock.
        if (product.getProductDiscountInfo() != null && product.getProductDiscountInfo().getLitimedCount() < stockCount && product.getProductDiscountInfo().getLitimedCount() > 0) {
            numberEditor.setMaxNumber(product.getProductDiscountInfo().getLitimedCount());
        } else {
            numberEditor.setMaxNumber(stockCount);
        }
    }

    private void setMainImage(String url) {
        // Remembered so the image pager can find the current image and getSkuImageUrl can return
        // it.
        skuImageUrl = url;
        mainImageView.setImageUrl(url);
    }

    /**
     * For each value of this attribute, it adds the value to the other attributes' selections and
     * enables it only if countStock is above zero. Example: with red selected and {red,M} at 0
     * stock, M is disabled. This relies on the group having one child per attribute value, in
     * order.
     */
    private void updateEnabledState(MultiLineRadioGroup group, Attribute attribute) {
        int size = group.getTags().size();
        ArrayList<String> attrIds = new ArrayList<String>();
        attrIds.addAll(selectedAttrMap.values());

        // 除去本属性
        if (selectedAttrMap.keySet().contains(attribute.getId())) {
            // The attribute's own current choice is removed first so that switching between its
            // values is judged only against the other attributes.
            attrIds.remove(selectedAttrMap.get(attribute.getId()));
        }

        for (int i = 0; i < size; i++) {
            // 判断其他属性
            attrIds.add(attribute.getValues().get(i).id);
            // Each call here also rewrites totalStock.
            boolean enabled = countStock(attrIds) > 0;
            group.getChildAt(i).setEnabled(enabled);
            attrIds.remove(attribute.getValues().get(i).id);
        }
    }

    /**
     * Checks the first value of this attribute whose id appears in the cart ids and records it in
     * selectedAttrMap. If none matches, the attribute stays unselected.
     */
    private void restoreChecked(MultiLineRadioGroup group, Attribute attribute, ArrayList<String> attrIds) {
        int index = 0;
        for (AttributeValue attrValue : attribute.getValues()) {
            if (attrIds.contains(attrValue.getId())) {
                selectedAttrMap.put(attribute.getId(), attrValue.getId());
                group.setItemChecked(index);
                break;
            }
            index++;
        }
    }

    /**
     * Collects the unselected attribute names and the selected value labels in attribute order.
     * With everything chosen, the first Spec containing all selected ids supplies the price, stock
     * and selected hint; if none matches, the views and selectedSpec keep their previous state.
     * Otherwise it shows the price range, the partial-selection stock and a hint naming the
     * missing attributes.
     */
    private void refreshSelection() {
        StringBuffer unSelectedAttr = new StringBuffer();
        StringBuffer selectedValue = new StringBuffer();

        for (int i = 0; i < product.getAttributes().size(); i++) {
            Attribute attr = product.getAttributes().get(i);
            String id = selectedAttrMap.get(attr.getId());
            if (id == null) {
                unSelectedAttr.append(attr.getName()).append(" ");
                stockView.setVisibility(View.GONE);
            } else {
                selectedValue.append(attr.getValueByAvId(id)).append(" ");
            }
        }

        if(unSelectedAttr.length() == 0) {
            for (Spec sku : product.getSkuInfo() == null ? new ArrayList<Spec>() : product.getSkuInfo()) {
                // containsAll checks only that each selected id is present, so the first spec
                // holding all of them wins.
                if (!sku.getAttributeIds().containsAll(selectedAttrMap.values())) continue;
                selectedSpec = sku;
                hintView.setText(hintView.getResources().getString(R.string.detail_sku_selected_info, selectedValue));
                stockView.setVisibility(View.VISIBLE);
                refreshStock(sku);
                priceView.setText("¥" + PriceUtils.formatPrice(sku.getPrice()));
                limitMaxNumber(selectedSpec.getStockCount());
                break;
            }
        } else {
            priceView.setText(getPriceString(product));
            refreshStock(null);
            stockView.setVisibility(View.VISIBLE);
            hintView.setText(hintView.getResources().getString(R.string.detail_sku_select_info1, unSelectedAttr.toString()));

            selectedSpec = null;
        }
    }

    /**
     * The i-th group is paired with the i-th attribute, which depends on attrGroups being built in
     * attribute order.
     */
    private void refreshAllGroups() {
        int i = 0;
        for (MultiLineRadioGroup group : attrGroups) {
            updateEnabledState(group, product.getAttributes().get(i));
            i++;
        }
    }


    /**
     * 获取商品价格范围
     */
    public static double[] getOriPriceRange(Product product) {
        // Returns [min, max] of the specs' original prices, with the first spec seeding both so
        // any values compare correctly. Example: 20, 15, 30 gives [15, 30]. Without specs it
        // returns [product original price, 0], and the 0 max makes getOriPriceString show a single
        // price for non-negative prices.
        double[] range = new double[2];
        double maxPrice = 0;
        double minPrice = 0;
        if (product.getSkuInfo() != null && product.getSkuInfo().size() != 0) {
            int i = 0;
            for (Spec sku : product.getSkuInfo()) {
                i++;
                if (i == 1) {
                    maxPrice = sku.getOriPrice();
                    minPrice = sku.getOriPrice();
                }
                maxPrice = maxPrice < sku.getOriPrice() ? sku.getOriPrice() : maxPrice;
                minPrice = minPrice > sku.getOriPrice() ? sku.getOriPrice() : minPrice;
            }
            range[0] = minPrice;
            range[1] = maxPrice;
        } else {
            range[0] = product.getOriPrice();
            range[1] = 0;
        }
        return range;
    }

    /**
     * 获取商品价格范围
     */
    public static String getOriPriceString(Product product) {
        String priceString = "";
        double[] priceRange = getOriPriceRange(product);
        double minPrice = priceRange[0];
        double maxPrice = priceRange[1];
        // When max does not exceed min, only min is shown, otherwise min and max are joined with a
        // hyphen.
        if (maxPrice <= minPrice) {
            priceString = "¥" + PriceUtils.formatPriceMatch(minPrice);
        } else {
            priceString = "¥" + PriceUtils.formatPriceMatch(minPrice) + "-" + PriceUtils.formatPriceMatch(maxPrice);
        }
        return priceString;
    }

    /**
     * 获取商品价格范围
     */
    public static double[] getPriceRange(Product product) {
        // Same range logic as getOriPriceRange, but over the current selling price.
        double[] range = new double[2];
        double maxPrice = 0;
        double minPrice = 0;
        if (product.getSkuInfo() != null && product.getSkuInfo().size() != 0) {
            int i = 0;
            for (Spec sku : product.getSkuInfo()) {
                i++;
                if (i == 1) {
                    maxPrice = sku.getPrice();
                    minPrice = sku.getPrice();
                }
                maxPrice = maxPrice < sku.getPrice() ? sku.getPrice() : maxPrice;
                minPrice = minPrice > sku.getPrice() ? sku.getPrice() : minPrice;
            }
            range[0] = minPrice;
            range[1] = maxPrice;
        } else {
            range[0] = product.getPrice();
            range[1] = 0;
        }
        return range;
    }

    /**
     * 获取商品价格范围
     */
    public String getPriceString(Product product) {
        String priceString = "";
        double[] priceRange = getPriceRange(product);
        double minPrice = priceRange[0];
        double maxPrice = priceRange[1];
        // Mirrors getOriPriceString but formats with formatPrice, and it is the version shown
        // while the selection is incomplete.
        if (maxPrice <= minPrice) {
            priceString = "¥" + PriceUtils.formatPrice(minPrice);
        } else {
            priceString = "¥" + PriceUtils.formatPrice(minPrice) + "-" + PriceUtils.formatPrice(maxPrice);
        }
        return priceString;
    }

    public int getSelectNumber() {
        return numberEditor.getEditTextNumber();
    }

    public ArrayList<String> getSelectedAttrIds() {
        // Returns a new list of the selected value ids, or null when nothing is selected. The
        // order follows the map's iteration, not attribute order.
        return selectedAttrMap.values() == null || selectedAttrMap.values().isEmpty() ? null : new ArrayList<String>(selectedAttrMap.values());
    }

    public Spec getSelectedSpec() {
        return selectedSpec;
    }

    public String getSelectedSpecId() {
        return selectedSpec == null ? null : selectedSpec.getId();
    }

    public String getSelectedSpecStr() {
        // Appends "name:value " for each attribute that has a selection, in attribute order with a
        // trailing space, and returns an empty string when nothing is selected.
        final StringBuilder selected = new StringBuilder("");
        for (Attribute attr : product.getAttributes()) {
            String valueId = selectedAttrMap.get(attr.getId());
            if (!TextUtils.isEmpty(valueId)) {
                selected.append(attr.getName() + ":" + attr.getValueByAvId(valueId) + " ");
            }
        }
        return selected.toString();
    }

    public String getSkuImageUrl() {
        // Falls back to the product's main image URL and stores it for later calls.
        if(TextUtils.isEmpty(skuImageUrl)) {
            skuImageUrl = product.mainImage.getImageUrl();
        }
        return skuImageUrl;
    }

    public int getStackCount() {
        // This is the editor's current cap, i.e. stock limited by the purchase limit, not
        // totalStock.
        return numberEditor.getMaxNumber();
    }

    public void setData(Product product) {
        setData(product, null);
    }

    /**
     * Expected once before the dialog is shown, since most other methods dereference product. The
     * groups are appended to skuContainer and attrGroups, which are not cleared here.
     */
    public void setData(Product product, ShoppingCartItem cartItem) {
        this.product = product;
        ArrayList<String> cartAttrIds = getCartAttrIds(cartItem);

        // The initial cap comes from product-level stock, and refreshStock(null) below recomputes
        // it from the specs.
        limitMaxNumber(product.getStockCount());
        numberEditor.setMinNumber(minCount);

        if (cartItem != null) {
            numberEditor.setText(cartItem.getCount());
            // Enables the decrease button only when the count exceeds the minimum of 1.
            if (cartItem.getCount() > 1) {
                numberEditor.setLeftEnable(true);
            }
            // Shows the cart item's own product image rather than the passed product's.
            setMainImage(cartItem.getProduct().getMainImage().getImageUrl());
        } else {
            setMainImage(product.getMainImage().getImageUrl());
        }

        if (product.getProductDiscountInfo() != null && product.getProductDiscountInfo().getLitimedCount() > 0) {
            limitView.setVisibility(View.VISIBLE);
            limitView.setText(limitView.getResources().getString(R.string.limited_num, product.getProductDiscountInfo().getLitimedCount()));
        } else {
            limitView.setVisibility(View.GONE);
        }

        priceView.setText(getPriceString(this.product));
        refreshStock(null);

        if (this.product.getAttributes() == null) {
            hintView.setVisibility(View.GONE);
        } else {
            for (Attribute attribute : this.product.getAttributes()) {
                final View layout = LinearLayout.inflate(context, R.layout.product_attr_item, null);
                ((TextView) layout.findViewById(R.id.attribut_name)).setText(attribute.getName());
                MultiLineRadioGroup valueView = (MultiLineRadioGroup) layout.findViewById(R.id.tagview);
                valueView.setTag(attribute.id);
                valueView.addAll(toValueList(attribute));
                attrGroups.add(valueView);

                valueView.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
                    @Override
                    public void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked) {
                        // Reads the value's HD image URL first, because both the checked and the
                        // unchecked branch decide on it.
                        String imageUrl = attribute.getValues().get(position).getHdImage().getImageUrl();
                        // 有选中值时触发
                        if (isChecked) {
                            selectedAttrMap.put(attribute.getId(), attribute.getValues().get(position).id);

                            // A value with an image replaces the main image and tags it with this
                            // attribute's id. A value without one reverts to the product image
                            // only if the shown image came from this same attribute.
                            if (!TextUtils.isEmpty(imageUrl)) {
                                setMainImage(imageUrl);
                                mainImageView.setTag(attribute.id);
                            } else {
                                String tag = (String) mainImageView.getTag();
                                if (attribute.getId().equals(tag)) {
                                    setMainImage(ProductSelectDialog.this.product.mainImage.getImageUrl());
                                }
                            }
                        } else {
                            // Unchecking a value that had an image clears the tag and restores the
                            // product's main image before the selection is removed.
                            if (!TextUtils.isEmpty(imageUrl)) {
                                mainImageView.setTag(null);
                                setMainImage(ProductSelectDialog.this.product.mainImage.getImageUrl());
                            }
                            selectedAttrMap.remove(attribute.getId());
                        }

                        refreshSelection();
                        refreshAllGroups();
                    }
                });
                skuContainer.addView(layout);

                // Without cart ids, an attribute with exactly one value is pre-selected. With cart
                // ids, restoreChecked re-checks the matching values.
                if (cartAttrIds == null || cartAttrIds.isEmpty()) {
                    if (valueView.getTags().size() == 1) {
                        selectedAttrMap.put(attribute.getId(), attribute.getValues().get(0).id);
                        valueView.setItemChecked(0);
                    }
                } else {
                    restoreChecked(valueView, attribute, cartAttrIds);
                }
            }
            // A single refresh after all groups exist, so the hint, price and enabled states
            // reflect every pre-selection.
            refreshSelection();
            refreshAllGroups();
        }
    }

    public void setOkListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public boolean validateSelected() {
        // Products with specs fail until a complete selection resolves to a Spec, and the current
        // hint is shown as the toast. Products without specs always pass.
        if ((product.getSkuInfo() != null && product.getSkuInfo().size() > 0) && getSelectedSpecId() == null) {
            YmToastUtils.showToast(getContext(), hintView.getText().toString());
            return false;
        }
        return true;
    }
}
