/*
 * Row view of one joined groupon. The constructor inflates the layout and sets a click listener
 * that reads the groupon field. setData refills that field on every bind, so a reused row always
 * opens the groupon it currently shows. setData also copies the product image, name, price and
 * status label into the views, and hides the separator on the last row.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Groupon;
import com.bravero.ymctoc.ui.activity.GroupOnDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

/**
 * One groupon the user joined: the product, its groupon price and how the groupon stands. A tap
 * opens the groupon's page. The last row hides its separator.
 */
public class MyGrouponItemView extends FrameLayout {

    private WebImageView productImage;
    private TextView titleText;
    private TextView priceText;
    private TextView statusText;
    private View separateView;

    /**
     * Set by setData and read by the click listener when the tap happens; it is null until the
     * first bind.
     */
    private Groupon groupon;

    public MyGrouponItemView(Context context) {
        this(context, null);
    }

    public MyGrouponItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_my_groupon, this);
        productImage = (WebImageView) findViewById(R.id.iv_product_image);
        titleText = (TextView) findViewById(R.id.tv_title);
        priceText = (TextView) findViewById(R.id.tv_product_price);
        statusText = (TextView) findViewById(R.id.tv_groupon_status);
        separateView = findViewById(R.id.view_separate);
        setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A tap before setData has run does nothing.
                if (groupon != null) {
                    GroupOnDetailActivity.start(getContext(), groupon.getId());
                }
            }
        });
    }

    /**
     * @param position the row's index among count rows
     */
    public void setData(Groupon groupon, int position, int count) {
        // groupon must not be null, because its product and status are read right away.
        this.groupon = groupon;
        BaseProduct product = groupon.getProduct();
        // Without a product, the image, title and price keep what they showed before, for example
        // in a reused row.
        if (product != null) {
            productImage.setImageUrl(product.getMainImage() != null ? product.getMainImage().getImageUrl() : null);
            // Falls back to the title when the name is null or empty.
            titleText.setText(TextUtils.isEmpty(product.getName()) ? product.getTitle() : product.getName());
            priceText.setText(PriceUtils.formatPriceAppendRMB(product.getPrice()));
        }
        statusText.setText(statusText(groupon.getStatus()));
        // position == count - 1 is the last row: with count 3, row 2 hides its separator and rows
        // 0 and 1 show it.
        separateView.setVisibility(position == count - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Maps a status to its label; null and any status not listed give an empty string.
     */
    private static String statusText(Groupon.GrouponStatus status) {
        if (status == null) {
            return "";
        }
        switch (status) {
            case UNOPEN:
                return "待开团";
            case OPENNING:
                return "拼团中";
            case SUCCESS:
                return "拼团成功";
            case FAILURE:
                return "拼团失败";
            default:
                return "";
        }
    }
}
