/*
 * Renders one product card with image, name, price and favourite count, and changes the favourite
 * state through server calls. bindData stores the product and draws it. The favourite and
 * unfavourite buttons send add or cancel requests, and their callbacks copy the returned state
 * into the same product object and redraw it through showFavoriteState, which shows only one of
 * the two buttons according to isFav.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.MyFavoriteApis;
import com.bravero.ymctoc.net.http.response.ManagerFavResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

/**
 * All three constructors inflate and wire the same views, so the card works both when built in
 * code and when inflated from XML.
 */
@Deprecated
public class NearbyProductViewItem extends LinearLayout {

    /**
     * Null until bindData; the favourite requests need it to be set because they read its id.
     */
    BaseProduct product;

    private WebImageView productImage;

    private TextView titleText;

    private TextView priceText;

    private ImageView unfavoriteButton;

    ImageView favoriteButton;

    TextView favNumText;

    public NearbyProductViewItem(Context context) {
        super(context);
        initViews();
    }

    public NearbyProductViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public NearbyProductViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Attaching to this makes the layout's views children of this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.nearby_two_column_item, this, true);
        productImage = (WebImageView) findViewById(R.id.dashangyiqu_two_column_item_product_image);
        titleText = (TextView) findViewById(R.id.dashangyiqu_two_column_product_title);
        priceText = (TextView) findViewById(R.id.dashangyiqu_two_column_product_price);
        favNumText = (TextView) findViewById(R.id.nearby_two_column_item_fav_num);
        favoriteButton = (ImageView) findViewById(R.id.nearby_two_column_item_favorite_button);
        unfavoriteButton = (ImageView) findViewById(R.id.nearby_two_column_item_unfavorite_button);
        setListeners();
    }

    private void setListeners() {
        productImage.setOnClickListener(new NearbyItemImageClickListener(this));
        favoriteButton.setOnClickListener(new NearbyItemFavoriteClickListener(this));
        unfavoriteButton.setOnClickListener(new NearbyItemUnfavoriteClickListener(this));
    }

    /**
     * bindData must have been called first because the product id is read here; the result arrives
     * in NearbyItemAddFavoriteCallback.
     */
    public synchronized void addFavorite() {
        MyFavoriteApis.requestAddFavorite(product.getId(), new NearbyItemAddFavoriteCallback(this));
    }

    public void bindData(BaseProduct product) {
        this.product = product;
        // The product must have a main image, since getImageUrl is called on it directly; 0 is
        // passed as the placeholder.
        productImage.setImageUrl(product.getMainImage().getImageUrl(), 0, ImageProcesserFactory.ProcessType.NONE);
        titleText.setText(product.getName());
        priceText.setText("￥" + product.getPrice());
        showFavoriteState();
    }

    /**
     * Like addFavorite, this needs a bound product, and its result is handled by the same success
     * logic.
     */
    public synchronized void cancelFavorite() {
        MyFavoriteApis.requestCancelFaorite(product.getId(), new NearbyItemCancelFavoriteCallback(this));
    }

    /**
     * Shows the product's favourite state: the count, and the add or the remove button.
     */
    final void showFavoriteState() {
        // The count is turned into text by string concatenation, which avoids the int resource-id
        // overload of setText.
        favNumText.setText("" + product.getFavNum());
        favoriteButton.setVisibility(product.isFav() ? GONE : VISIBLE);
        unfavoriteButton.setVisibility(product.isFav() ? VISIBLE : GONE);
    }

    /**
     * The picture opens the product.
     */
    static class NearbyItemImageClickListener implements OnClickListener {
        private final NearbyProductViewItem item;

        NearbyItemImageClickListener(NearbyProductViewItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (item.product != null) {
                ProductDetailActivity.startActivity(item.getContext(), item.product.getId(), item.product.tracing, item.product.tracking);
            }
        }
    }

    static class NearbyItemFavoriteClickListener implements OnClickListener {
        private final NearbyProductViewItem item;

        NearbyItemFavoriteClickListener(NearbyProductViewItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            item.addFavorite();
        }
    }

    static class NearbyItemUnfavoriteClickListener implements OnClickListener {
        private final NearbyProductViewItem item;

        NearbyItemUnfavoriteClickListener(NearbyProductViewItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            item.cancelFavorite();
        }
    }

    /**
     * Takes the server's favourite state and count for the product.
     */
    static class NearbyItemAddFavoriteCallback extends ResponseCallbackImpl<ManagerFavResult> {
        final NearbyProductViewItem item;

        NearbyItemAddFavoriteCallback(NearbyProductViewItem item) {
            this.item = item;
        }

        @Override
        public void onSuccess(ManagerFavResult result) {
            // A null or failed result leaves both the product and the card unchanged.
            if (result != null && result.isSucceeded()) {
                item.product.setFav(result.isFav());
                item.product.setFavNum(result.getFavNum());
                item.showFavoriteState();
            }
        }

        @Override
        public void onFailed(Throwable t, int httpStatusCode) {
            YmToastUtils.showToast(item.getContext(), "添加收藏失败，请稍后再试");
        }

        @Override
        public Object getContextOrFragment() {
            return item.getContext();
        }
    }

    /**
     * Reuses the parent's onSuccess because the server's returned fav flag and count decide the
     * new state for both add and cancel; only the failure message differs.
     */
    static class NearbyItemCancelFavoriteCallback extends NearbyItemAddFavoriteCallback {

        NearbyItemCancelFavoriteCallback(NearbyProductViewItem item) {
            super(item);
        }

        @Override
        public void onFailed(Throwable t, int httpStatusCode) {
            YmToastUtils.showToast(item.getContext(), "取消收藏失败，请稍后再试");
        }
    }
}
