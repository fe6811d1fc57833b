/*
 * Renders a feed card for one product event, showing who acted (avatar, nickname, location, action
 * and elapsed time) and the product (a square image, sold-out mark, comment count, name and
 * price). Most listeners are attached once in initViews and read the bound GoodsToUser at click
 * time, while the detail button gets a new listener on each bind that holds that item. Taps open
 * the user profile, the product detail (optionally scrolled to comments) or the share screen, each
 * through NoDoubleClickListener.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.GoodsToUser;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.activity.ShareActivity;
import com.bravero.ymctoc.ui.activity.UserProfileActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;
import com.bravero.ymsdk.widget.richtext.YmRichText;

public class OneColumnProductView extends RelativeLayout {

    private WebImageView avatarImage;
    private YmRichText nicknameView;
    private TextView locationText;
    private TextView actionText;
    private TextView timeText;
    private WebImageView goodsImage;
    private TextView soldOutText;
    TextView commentCountText;
    private TextView viewDetailButton;
    private TextView nameText;
    private TextView priceText;
    private ImageView moreButton;
    Context context;
    GoodsToUser goodsToUser;

    /**
     * The context is kept because the click handlers start activities with it.
     */
    public OneColumnProductView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.one_column_view, this, true);
        avatarImage = (WebImageView) findViewById(R.id.one_column_view_header_avatar);
        nicknameView = (YmRichText) findViewById(R.id.one_column_view_header_nickname);
        locationText = (TextView) findViewById(R.id.one_column_view_header_location);
        actionText = (TextView) findViewById(R.id.one_column_view_header_action);
        timeText = (TextView) findViewById(R.id.one_column_view_header_time);
        goodsImage = (WebImageView) findViewById(R.id.one_column_view_goods_image);
        soldOutText = (TextView) findViewById(R.id.one_column_view_sold_out);
        commentCountText = (TextView) findViewById(R.id.one_column_view_comment_count);
        viewDetailButton = (TextView) findViewById(R.id.one_column_view_view_detail_button);
        nameText = (TextView) findViewById(R.id.one_column_view_goods_name);
        priceText = (TextView) findViewById(R.id.one_column_view_goods_price);
        moreButton = (ImageView) findViewById(R.id.one_column_view_more_button);

        setListeners();
    }

    public void bindData(final GoodsToUser goodsToUser) {
        this.goodsToUser = goodsToUser;

        // Needs user, user.avatar and goods to be non-null; the avatar is cropped to a circle with
        // the default avatar as placeholder.
        avatarImage.setImageUrl(goodsToUser.user.avatar.getImageUrl(), R.drawable.default_avatar, ImageProcesserFactory.ProcessType.CIRCLE);
        String nickname = goodsToUser.user.nickname;
        nicknameView.setText(nickname);
        locationText.setText(goodsToUser.goods.getLocation());
        // Shows the time elapsed since happenTime rather than the timestamp itself.
        timeText.setText(DateTimeUtils.periodBetween(goodsToUser.happenTime));
        actionText.setText(goodsToUser.action);

        // 设置图片
        BaseImage mainImage = goodsToUser.goods.mainImage;
        // Makes the image square at the full screen width, e.g. 1080 x 1080 on a 1080 px wide
        // screen; this is skipped if the view has no layout params yet.
        ViewGroup.LayoutParams parmas = goodsImage.getLayoutParams();
        if (parmas != null) {
            parmas.width = getContext().getResources().getDisplayMetrics().widthPixels;
            parmas.height = parmas.width;
            goodsImage.setLayoutParams(parmas);
        }

        // A missing main image passes a null URL, so only the placeholder is shown.
        goodsImage.setImageUrl(mainImage == null ? null : mainImage.getImageUrl(), R.drawable.icon_default_big_nopic);

        // Only a stock count of exactly 0 shows the sold-out mark; any other value hides it again,
        // which matters when a recycled view is rebound.
        if (goodsToUser.goods.stockCount == 0) {
            soldOutText.setVisibility(View.VISIBLE);
        } else {
            soldOutText.setVisibility(View.GONE);
        }

        commentCountText.setText("" + goodsToUser.goods.commentNum);

        nameText.setText(goodsToUser.goods.getName());

        // With an original price, the text becomes "¥price ￥original". The spans start at the
        // price length + 2, past "¥", the price and the space; for price "99" the text is "¥99
        // ￥199" and the spans begin at index 4, the second currency sign. That tail gets a
        // strikethrough, a 28 px size and the hint colour.
        if (goodsToUser.goods.getOriPrice() > 0) {
            String sourceText = "¥" + goodsToUser.goods.getFormatPrice() + " ￥" + goodsToUser.goods.getFormatOriPrice();
            SpannableString style = new SpannableString(sourceText);
            style.setSpan(new StrikethroughSpan(), goodsToUser.goods.getFormatPrice().length() + 2, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(28), goodsToUser.goods.getFormatPrice().length() + 2, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_hint_color)), goodsToUser.goods.getFormatPrice().length() + 2, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceText.setText(style);
        } else {
            String sourceText = "¥" + goodsToUser.goods.getFormatPrice();
            priceText.setText(sourceText);
        }

        // A new listener is created on each bind and holds this item, so taps act on the product
        // bound last.
        viewDetailButton.setOnClickListener(new OneColumnDetailClickListener(this, goodsToUser));
    }

    private void setListeners() {
        avatarImage.setOnClickListener(new OneColumnAvatarClickListener(this));

        goodsImage.setOnClickListener(new OneColumnGoodsImageClickListener(this));

        commentCountText.setOnClickListener(new OneColumnCommentClickListener(this));

        moreButton.setOnClickListener(new OneColumnMoreClickListener(this));

    }

    public FilterOptions options;

    /**
     * Opens the product of the card at hand.
     */
    private static void openProduct(OneColumnProductView view, GoodsToUser item, boolean scrollToComments) {
        // Does nothing when the item or its goods is null; the false and null arguments are passed
        // unchanged to ProductDetailActivity.
        if (item != null && item.goods != null) {
            ProductDetailActivity.startActivity(view.context, item.goods.getId(), item.goods.getTracing(),
                    item.goods.getTracking(), false, null, scrollToComments);
        }
    }

    private static class OneColumnAvatarClickListener extends NoDoubleClickListener {
        private final OneColumnProductView view;

        OneColumnAvatarClickListener(OneColumnProductView view) {
            this.view = view;
        }

        @Override
        public void onNoDoubleClick(View v) {
            // Reads the bound item at tap time and does nothing before a bind or without a user.
            if (view.goodsToUser != null && view.goodsToUser.user != null) {
                UserProfileActivity.startActivity(view.context, view.goodsToUser.user.id);
            }
        }
    }

    private static class OneColumnGoodsImageClickListener extends NoDoubleClickListener {
        private final OneColumnProductView view;

        OneColumnGoodsImageClickListener(OneColumnProductView view) {
            this.view = view;
        }

        @Override
        public void onNoDoubleClick(View v) {
            // Uses the field at tap time, so it follows the latest bind.
            openProduct(view, view.goodsToUser, false);
        }
    }

    /**
     * Opens the product scrolled to its comments.
     */
    private static class OneColumnCommentClickListener extends NoDoubleClickListener {
        private final OneColumnProductView view;

        OneColumnCommentClickListener(OneColumnProductView view) {
            this.view = view;
        }

        @Override
        public void onNoDoubleClick(View v) {
            openProduct(view, view.goodsToUser, true);
        }
    }

    /**
     * Opens the product the button was bound with.
     */
    private static class OneColumnDetailClickListener extends NoDoubleClickListener {
        private final OneColumnProductView view;
        private final GoodsToUser item;

        OneColumnDetailClickListener(OneColumnProductView view, GoodsToUser item) {
            this.view = view;
            this.item = item;
        }

        @Override
        public void onNoDoubleClick(View v) {
            // Uses the item captured when the listener was created rather than the field.
            openProduct(view, item, false);
        }
    }

    /**
     * Shares the product.
     */
    private static class OneColumnMoreClickListener extends NoDoubleClickListener {
        private final OneColumnProductView view;

        OneColumnMoreClickListener(OneColumnProductView view) {
            this.view = view;
        }

        @Override
        public void onNoDoubleClick(View v) {
            if (view.goodsToUser != null && view.goodsToUser.goods != null) {
                // Passes both the goods and the acting user to the share screen, and only once a
                // product is bound.
                ShareActivity.startActivity(view.context, view.goodsToUser.goods, view.goodsToUser.user, null);
            }
        }
    }
}
