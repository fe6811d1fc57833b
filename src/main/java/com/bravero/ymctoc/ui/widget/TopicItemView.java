/*
 * Fills an inflated topic card from a Topic. It shows the poster's avatar and name, a product
 * block with a price and either a buy area or a status line, the post date, comment and favourite
 * counts, the tag, the text and a pinned icon. Every constructor runs init, which must finish
 * before bindData because bindData uses the views init found. bindData keeps the topic for later
 * calls and installs the avatar, favourite and comment click handlers, while the buy button's
 * handler is set once in init. The favourite and buy methods send requests whose callbacks are
 * given this view.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.CheckoutApis;
import com.bravero.ymctoc.liequnet.api.MyFavoriteApis;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.utility.PriceUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

public class TopicItemView extends RelativeLayout {

	Context context;

	private WebImageView avatarView;

	private TextView dateView;

	private TextView nicknameView;

	private TextView tagView;

	private TextView contentView;

	private WebImageView postImageView;

	private TextView commentCountView;

	/**
	 * Package-visible, like context and topic, so other classes in this package can reach it.
	 */
	TextView favCountView;

	private WebImageView productImageView;

	private TextView productNameView;

	private TextView priceView;

	private TextView buyButton;

	private RelativeLayout statusContainer;

	private TextView statusView;

	private RelativeLayout buyContainer;

	private ImageView iconView;

	private ImageView topIconView;

	/**
	 * Set by bindData. addFavoriteTopic and cancleFavoriteTopic read its id, so bindData with a
	 * non-null topic must come first.
	 */
	Topic topic;

	/**
	 * All three constructors store the context and then inflate through init.
	 */
	public TopicItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public TopicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TopicItemView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	@SuppressWarnings("deprecation")
	public void init() {
		// Inflates into this view itself (attach is true), so each findViewById below searches the
		// inflated children.
		LayoutInflater.from(getContext()).inflate(
				R.layout.topic_item_view_layout, this, true);

		buyContainer = (RelativeLayout) findViewById(R.id.buy_container);
		buyButton = (TextView) findViewById(R.id.buy_button);
		priceView = (TextView) findViewById(R.id.price);
		productNameView = (TextView) findViewById(R.id.product_name);
		productImageView = (WebImageView) findViewById(R.id.product_image);
		dateView = (TextView) findViewById(R.id.date);
		avatarView = (WebImageView) findViewById(R.id.avatar);
		nicknameView = (TextView) findViewById(R.id.nickname);
		contentView = (TextView) findViewById(R.id.content);
		tagView = (TextView) findViewById(R.id.tag_text);
		commentCountView = (TextView) findViewById(R.id.comment_count);
		favCountView = (TextView) findViewById(R.id.fav_count);
		iconView = (ImageView) findViewById(R.id.bottom_icon);
		statusContainer = (RelativeLayout) findViewById(R.id.status_container);
		statusView = (TextView) findViewById(R.id.status);
		postImageView = (WebImageView) findViewById(R.id.post_image);
		topIconView = (ImageView) findViewById(R.id.top_icon);

		// Set once here, unlike the handlers that bindData replaces on every bind.
		buyButton.setOnClickListener(new TopicItemBuyClickListener(this));
	}

	/**
	 * A null topic leaves every view as it was but still installs the click handlers. A non-null
	 * topic needs a non-null tag, and type 2 also needs a product.
	 */
	public void bindData(Topic topic) {
		this.topic = topic;

		if (topic != null) {
			/** 显示头像 */
			if (this.topic.post != null && this.topic.post.publicer != null)
				avatarView
						.setImageUrl(this.topic.post.publicer.avatar
								.getImageUrl(), R.drawable.default_avatar,
								ImageProcesserFactory.ProcessType.CIRCLE);

			/** 显示产品 */
			if (this.topic.type == 1) {
				// Type 1 hides only the product image, and the other product views keep what they
				// showed before. Types other than 1 and 2 leave all of them alone.
				productImageView.setVisibility(View.GONE);
			} else if (this.topic.type == 2) {
				productImageView.setVisibility(View.VISIBLE);
				productImageView
						.setImageUrl(this.topic.product.mainImage == null ? null
								: this.topic.product.mainImage.getImageUrl());
				// The product's update time fills the date only when there is no post, because the
				// post block below overwrites it.
				dateView.setText(TextUtils
						.isEmpty(this.topic.product.updateTime) ? null
						: this.topic.product.updateTime);
				// Falls back to the product title when the name is empty.
				productNameView.setText(TextUtils.isEmpty(this.topic.product
						.getName()) ? this.topic.product.getTitle() : this.topic.product
								.getName());
				priceView.setText(String.valueOf(PriceUtils.formatPrice(
						this.topic.product.getPrice(), false)));
				// A null state changes neither container, so both keep their previous visibility.
				if (this.topic.product.productState != null) {
					// Only on-sale and recommended products show the buy area. Every other listed
					// state shows a status line instead, using the product's own text for
					// OFF_THE_SHELF and fixed text for the rest.
					if (this.topic.product.productState == BaseProduct.ProductState.ON_SELL
							|| this.topic.product.productState == BaseProduct.ProductState.ON_RECOMMEND) {
						statusContainer.setVisibility(View.GONE);
						buyContainer.setVisibility(View.VISIBLE);
					} else if (this.topic.product.productState == BaseProduct.ProductState.OFF_THE_SHELF) {
						/** 下架 */
						buyContainer.setVisibility(View.GONE);
						statusContainer.setVisibility(View.VISIBLE);
						statusView.setText(this.topic.product.topicStatus);
					} else if (this.topic.product.productState == BaseProduct.ProductState.WAIT_CHECK) {
						/** 待审核 */
						buyContainer.setVisibility(View.GONE);
						statusContainer.setVisibility(View.VISIBLE);
						statusView.setText("待审核");
					} else if (this.topic.product.productState == BaseProduct.ProductState.WAIT_MODIFY) {
						/** 待调整 */
						buyContainer.setVisibility(View.GONE);
						statusContainer.setVisibility(View.VISIBLE);
						statusView.setText("待调整");
					} else if (this.topic.product.productState == BaseProduct.ProductState.DELETE) {
						/** 已删除 */
						buyContainer.setVisibility(View.GONE);
						statusContainer.setVisibility(View.VISIBLE);
						statusView.setText("已删除");
					} else if (this.topic.product.productState == BaseProduct.ProductState.SHORT_OF_STOCK) {
						/** 已售完 */
						buyContainer.setVisibility(View.GONE);
						statusContainer.setVisibility(View.VISIBLE);
						statusView.setText("已售完");
					}
				}
			}

			/** 显示帖子信息 */
			if (this.topic.post != null) {
				// An empty post date shows a single space.
				dateView.setText(TextUtils.isEmpty(this.topic.post.date) ? " "
						: this.topic.post.date);
				commentCountView.setText(String
						.valueOf(this.topic.post.commentNum));
				// Runs after the circle-cropped request above for the same avatar, this time with
				// no placeholder or process type; skipped without a publicer, whose avatar must be non-null.
				if (this.topic.post.publicer != null) {
				avatarView
						.setImageUrl(TextUtils.isEmpty(this.topic.post.publicer
								.getAvatar().getImageUrl()) ? null
								: this.topic.post.publicer.getAvatar()
										.getImageUrl());
				nicknameView
						.setText(TextUtils
								.isEmpty(this.topic.post.publicer.nickname) ? null
								: this.topic.post.publicer.nickname);
				}
				// The icon follows post.isFav(): the liked drawable when it is true, the like
				// drawable otherwise.
				if (this.topic.post.isFav()) {
					favCountView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.liked, 0, 0, 0);
				} else {
					favCountView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.like, 0, 0, 0);
				}
				favCountView.setText(String.valueOf(topic.post.favNum));
			}
			/** 设置标签 */
			tagView.setText(this.topic.tag.getContent());
			contentView.setText(TextUtils.isEmpty(this.topic.content) ? null
					: this.topic.content);
			/** 置顶 */
			topIconView.setVisibility(this.topic.isTop ? View.VISIBLE
					: View.GONE);
		}
		
		
		// New handlers are made on every bind, and each one is given this view.
		avatarView.setOnClickListener(new TopicItemAvatarClickListener(this));
		favCountView.setOnClickListener(new TopicItemFavoriteClickListener(this));
        commentCountView.setOnClickListener(new TopicItemCommentClickListener(this));
		
	}

	/**
	 * 分享帖子
	 */
	public void shareTopic() {

	}

	/** 添加喜欢 */
	@SuppressWarnings("unused")
	public void addFavoriteTopic() {
		// Needs a bound topic; the callback is given this view.
		MyFavoriteApis.getAddMyFaoriteTopic(topic.getId(),
				new TopicItemAddFavoriteCallback(this));
	}

	/** 取消喜欢 */
	@SuppressWarnings("unused")
	public void cancleFavoriteTopic() {
		MyFavoriteApis.getCancelMyFaoriteTopic(topic.getId(),
				new TopicItemCancelFavoriteCallback(this));
	}

	/** 购买商品 */
	public void buyProduct(final Context context, int amount, String skuCode) {
		// The context argument, not the field, goes to the callback.
		CheckoutApis.buyProduct(skuCode, amount, new TopicItemBuyProductCallback(this,
				context));
	}

}
