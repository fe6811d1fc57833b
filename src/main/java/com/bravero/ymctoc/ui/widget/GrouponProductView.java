/*
 * Shows one group-buy product card: image, title with a group-size badge, current price and
 * struck-through original price, stock tips and an action label. Tapping the card opens the
 * product detail screen. setData stores the product for the click handler and runs the bind
 * helpers, then sets the action label, its background and the stock text's visibility from the
 * product's sale state. The product passed to setData must be non-null, since the title, price and
 * state code reads it without checks.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.util.SpanUtils;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

public class GrouponProductView extends FrameLayout {

  private WebImageView productImage;
  private TextView titleText;
  private TextView priceText;
  private TextView oriPriceText;
  private TextView saleCountText;
  private TextView goGrouponText;
  private View separateView;

  private BaseProduct product;

  /**
   * All constructors funnel into the three-argument one, so initView runs exactly once.
   */
  public GrouponProductView(Context context) {
    this(context, null);
  }

  public GrouponProductView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GrouponProductView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.item_groupon_index_product, this);

    productImage = (WebImageView) findViewById(R.id.iv_product_image);
    titleText = (TextView) findViewById(R.id.tv_title);
    priceText = (TextView) findViewById(R.id.tv_price);
    oriPriceText = (TextView) findViewById(R.id.tv_ori_price);
    saleCountText = (TextView) findViewById(R.id.tv_sale_count);
    goGrouponText = (TextView) findViewById(R.id.tv_go_groupon);
    separateView = findViewById(R.id.view_separate);

    setOnClickListener(new NoDoubleClickListener() {
      @Override
      public void onNoDoubleClick(View v) {
        // Taps before setData are ignored.
        if (product != null) {
          ProductDetailActivity.startActivity(getContext(), product.getId(), product.getTracing(), product.getTracking());
        }
      }
    });
  }

  private void updateStockTips(BaseProduct product){
    // Stock tips overwrite the text only when discount info exists and the tips are non-empty;
    // otherwise the previous text stays.
    if(product.getProductDiscountInfo()!=null){
      if(!TextUtils.isEmpty(product.getProductDiscountInfo().getStockTips())){
        saleCountText.setText(product.getProductDiscountInfo().getStockTips());
      }
    }
  }

  private void bindImage(BaseProduct product) {
    if (product != null && product.getMainImage() != null) {
      productImage.setImageUrl(product.getMainImage().getImageUrl());
      // A zero width means the image gives no usable size, so a fixed 0.47 ratio is used instead
      // of the image's own dimensions.
      if (product.getMainImage().getWidth() == 0) {
        ImageUtils.resizeImage(productImage, 0.47f);
      } else {
        ImageUtils.resizeImage(productImage, product.getMainImage());
      }
    }
  }

  private void bindPrice(BaseProduct product) {
    RichTextUtils.setPriceTextSpannable(priceText, PriceUtils.formatPrice(product.getPrice()), R.style.Font28Red, R.style.Font38Red, R.style.Font38Red);
    oriPriceText.setText(PriceUtils.formatPriceAppendRMB(product.getOriPrice()));
    oriPriceText.getPaint().setAntiAlias(true);
    // setFlags replaces all of the paint's flags, so anti-aliasing is set again together with the
    // strike-through.
    oriPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
  }

  private void bindTitle(BaseProduct product) {
    // Falls back to the title when the name is empty or null.
    String name = TextUtils.isEmpty(product.getName()) ? product.getTitle() : product.getName();
    // Without discount info, the title is shown without the group-count label.
    if (product.getProductDiscountInfo() == null) {
      titleText.setText(name);
      return;
    }
    // The badge text comes from a format string filled with the discount info's member count, and
    // getCornerSpan draws it in red next to the name.
    String label = getContext().getString(R.string.common_groupon_count, product.getProductDiscountInfo().getSeveralMember());
    SpannableString span = SpanUtils.getCornerSpan(name, label, Color.RED, 11, 4, 14);
    titleText.setText(span);
  }

  public void setData(BaseProduct product, boolean hideSeparateView) {
    this.product = product;
    bindImage(product);
    bindTitle(product);
    bindPrice(product);
    updateStockTips(product);
    // ON_SELL and ON_RECOMMEND both count as buyable. Every other state shows the sold-out label
    // and hides the stock text.
    if (product.getProductState() == BaseProduct.ProductState.ON_SELL
        || product.getProductState() == BaseProduct.ProductState.ON_RECOMMEND) {
      goGrouponText.setText(R.string.groupon_go_to);
      goGrouponText.setBackgroundResource(R.drawable.shape_red_radius_8);
      saleCountText.setVisibility(View.VISIBLE);
    } else {
      goGrouponText.setText(R.string.sell_out);
      goGrouponText.setBackgroundResource(R.drawable.shape_c_dd_radius_8);
      saleCountText.setVisibility(View.GONE);
    }
    // Both branches set the visibility, so a later setData call can undo an earlier hide.
    if (hideSeparateView) {
      separateView.setVisibility(View.GONE);
    } else {
      separateView.setVisibility(View.VISIBLE);
    }
  }
}
