/*
 * Shows a product's review summary card: the review count, capped at "999+", and one sample review
 * with the reviewer's avatar, nickname, text and spec line. The whole card is hidden when the
 * count is zero. Every constructor inflates and looks up the views once through initView. bindData
 * then fills them from a Product. A tap on the card or on the "more" button goes through one click
 * listener to the OnRateCardListener registered with setListener.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Evaluate;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

public class RateCardView extends LinearLayout {

    /**
     * Kept from construction so bindData can resolve the count format string.
     */
    private Context context;
    private LinearLayout container;        //容器

    private Product product;

    private TextView appraisalsText;        //评价数

    private WebImageView criticAvatar;      //评论者头像
    private TextView criticNameText;        //评论者昵称
    private TextView appraisalContentText;  //评价内容
    private TextView appraisalSkuText;      //评价商品规格文字描述 例如： 规格 : 藏蓝色

    private TextView moreAppraisalButton;   //查看更多评价

    public RateCardView(Context context) {
        super(context);
        initView(context);
    }

    public RateCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RateCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so the
     * findViewById calls below find them; every constructor runs this before bindData can use the
     * fields.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.product_detail_appraisal, this, true);
        container = (LinearLayout) findViewById(R.id.layout_product_appraisal);

        appraisalsText = (TextView) findViewById(R.id.tv_appraisals);
        criticAvatar = (WebImageView) findViewById(R.id.img_critic_avatar);
        criticNameText = (TextView) findViewById(R.id.tv_critic_name);
        appraisalContentText = (TextView) findViewById(R.id.tv_appraisal_content);
        appraisalSkuText = (TextView) findViewById(R.id.tv_appraisal_sku);
        moreAppraisalButton = (TextView) findViewById(R.id.btn_more_appraisal);
    }

    /**
     * The product must be non-null. When evaluateCount is above zero, evaluate, its rate user and
     * its cart item's product must also be non-null, because they are read without checks.
     */
    public void bindData(Product product) {
        this.product = product;
        // Card and button share one listener instance, so a tap on either ends in onShowRateList.
        container.setOnClickListener(noDoubleClickListener);
        moreAppraisalButton.setOnClickListener(noDoubleClickListener);
        if (this.product.evaluateCount == 0) {
            container.setVisibility(GONE);
        } else {
            // For example, a count of 1200 is shown as "999+" and a count of 35 as "35"; both go
            // into the appraisal_valueof format string.
            if (this.product.evaluateCount > 999) {
                appraisalsText.setText(context.getString(R.string.appraisal_valueof, "999+"));
            } else { //<= 999
                appraisalsText.setText(context.getString(R.string.appraisal_valueof, String.valueOf(this.product.evaluateCount)));
            }

            Evaluate evaluate = this.product.evaluate;
            User rateUser = evaluate.getRateUser();
            ShoppingCartItem shoppingCartItem = evaluate.getShoppingCartItem();

            // When the avatar, nickname or content is missing, that view keeps whatever it showed
            // before, either the layout default or an earlier bind.
            if (rateUser.avatar != null) {
                criticAvatar.setImageUrl(product.evaluate.getRateUser().avatar.getImageUrl(), R.drawable.default_avatar_70px, ImageProcesserFactory.ProcessType.CIRCLE);
            }
            if (!TextUtils.isEmpty(rateUser.nickname)) {
                criticNameText.setText(rateUser.nickname);
            }
            if (!TextUtils.isEmpty(evaluate.getContent())) {
                appraisalContentText.setText(evaluate.getContent());
            }

            // When the spec string is empty, only the spec line is hidden; the rest of the card
            // stays visible.
            if (!TextUtils.isEmpty(shoppingCartItem.getProduct().getSpecStr())) {
                appraisalSkuText.setText(shoppingCartItem.getProduct().getSpecStr());
            } else {
                appraisalSkuText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The field is read at click time, so setListener may be called before or after bindData;
     * while it is null, taps do nothing.
     */
    private OnRateCardListener rateCardListener;

    public void setListener(OnRateCardListener listener) {
        this.rateCardListener = listener;
    }

    public interface OnRateCardListener {
        /**
         * 查看评价列表
         */
        void onShowRateList();
    }

    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            if (rateCardListener != null) {
                rateCardListener.onShowRateList();
            }
        }
    };


}
