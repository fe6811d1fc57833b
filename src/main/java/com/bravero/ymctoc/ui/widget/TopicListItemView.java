/*
 * Builds a topic card from an inflated layout and fills it from a Topic in setData. The two
 * constructor flags choose the header: with both set, the tag gets the assist colour, the date
 * shows, and a pinned topic shows an icon that shifts the date down. Otherwise the icon is hidden
 * and the date shows only with timeVisible. setData then picks one of three bodies: a post with
 * its text and first image, an on-sale or recommended product with brand and price, or any other
 * product with its status line. It also installs new click handlers, each holding the bound topic,
 * and addFavorite and cancelFavorite send the favourite requests with callbacks given this view
 * and the topic.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.MyFavoriteApis;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.utility.PriceUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

public class TopicListItemView extends LinearLayout {

	Context context;

	/**
	 * Set once by the constructor; together with topMarkEnabled it picks the header style in
	 * setData.
	 */
	boolean timeVisible;

	boolean topMarkEnabled;

	private WebImageView avatarView;

	private TextView nicknameView;

	private TextView tagView;

	private TextView dateView;

	private ImageView topIconView;

	private TextView contentView;

	private WebImageView postImageView;

	/**
	 * Package-visible, like favIconView, so other classes in this package can reach it.
	 */
	TextView favCountView;

	private TextView commentCountView;

	private WebImageView productImageView;

	private TextView brandView;

	private TextView productTitleView;

	private TextView priceView;

	private RelativeLayout productInfoLayout;

	private LinearLayout statusLayout;

	private TextView statusView;

	private LinearLayout headerLayout;

	private LinearLayout footerLayout;

	private TextView favButton;

	TextView favIconView;

	private TextView actionView;

	private TextView replyButton;

	private LinearLayout bodyLayout;

	public TopicListItemView(Context context, boolean timeVisible,
			boolean topMarkEnabled) {
		super(context);
		this.context = context;
		this.timeVisible = timeVisible;
		this.topMarkEnabled = topMarkEnabled;
		// Inflated with no parent, so the layout's root loses its own layout parameters; they are
		// set after addView instead.
		LinearLayout view = (LinearLayout) LinearLayout.inflate(context,
				R.layout.topic_list_item_view_layout, null);
		avatarView = (WebImageView) view.findViewById(2131232094);
		nicknameView = (TextView) view.findViewById(2131232085);
		tagView = (TextView) view.findViewById(2131231265);
		dateView = (TextView) view.findViewById(2131232087);
		postImageView = (WebImageView) view.findViewById(2131232097);
		topIconView = (ImageView) view.findViewById(2131232096);
		headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
		footerLayout = (LinearLayout) view.findViewById(R.id.footer_layout);

		favCountView = (TextView) view.findViewById(2131232100);
		commentCountView = (TextView) view.findViewById(2131231075);

		// The post image is a square as wide as the screen, e.g. 1080 by 1080 pixels on a
		// 1080-pixel screen, and is cropped to fill it.
		LinearLayout.LayoutParams imgPostlp = new LinearLayout.LayoutParams(
				DeviceInfoUtils.getScreenWidth(context),
				DeviceInfoUtils.getScreenWidth(context));
		postImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		postImageView.setLayoutParams(imgPostlp);
		contentView = (TextView) view.findViewById(2131232098);
		brandView = (TextView) view.findViewById(R.id.brand);
		productTitleView = (TextView) view.findViewById(R.id.product_title);
		priceView = (TextView) view.findViewById(2131231279);
		favButton = (TextView) view.findViewById(R.id.bottom_view);
		favIconView = (TextView) view.findViewById(R.id.fav_icon);
		actionView = (TextView) view.findViewById(R.id.action_text);
		replyButton = (TextView) view.findViewById(R.id.reply);
		productInfoLayout = (RelativeLayout) view
				.findViewById(R.id.product_info_layout);
		bodyLayout = (LinearLayout) view.findViewById(R.id.body_layout);

		statusLayout = (LinearLayout) view.findViewById(R.id.status_layout);
		productImageView = (WebImageView) view
				.findViewById(R.id.product_image_view);
		statusView = (TextView) view.findViewById(2131231671);
		// addView gives the card default LinearLayout parameters, which the lines below change to
		// 8dp top and side margins and full width.
		this.addView(view);
		int margin = DeviceInfoUtils.dip2px(getContext(), 8.0F);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		lp.topMargin = margin;
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		lp.width = LayoutParams.MATCH_PARENT;
	}

	/**
	 * Needs topic.post, its publicer with an avatar, and topic.tag to be non-null, plus a product
	 * for any type other than 1. It can be called again on the same view; each call sets the views
	 * it touches and replaces every handler.
	 */
	public void setData(final Topic topic) {
		avatarView.setImageUrl(topic.post.publicer.getAvatar().getImageUrl(),
				R.drawable.default_avatar, ImageProcesserFactory.ProcessType.CIRCLE);
		if (timeVisible && topMarkEnabled) {
			tagView.setTextColor(context
					.getResources()
					.getColor(R.color.common_txt_title_assist));
			dateView.setVisibility(View.VISIBLE);
			if (topic.isTop) {
				topIconView.setVisibility(View.VISIBLE);
				// The date's parent is a RelativeLayout; a pinned topic pushes the date 24dp down
				// and an unpinned one 9dp.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dateView
						.getLayoutParams();
				lp.topMargin = DeviceInfoUtils.dip2px(context, 24.0F);
			} else {
				topIconView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dateView
						.getLayoutParams();
				lp.topMargin = DeviceInfoUtils.dip2px(context, 9.0F);
			}
		} else {
			tagView.setTextColor(context
					.getResources()
					.getColor(
							R.color.common_txt_title_black));
			if (timeVisible) {
				dateView.setVisibility(View.VISIBLE);
				topIconView.setVisibility(View.GONE);
			} else {
				dateView.setVisibility(View.GONE);
				topIconView.setVisibility(View.GONE);
			}
		}

		// 图文
		if (topic.type == 1) {
			brandView.setVisibility(View.GONE);
			productTitleView.setVisibility(View.GONE);
			productInfoLayout.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			nicknameView.setText(topic.post.publicer.getNickname());

			dateView.setText(topic.post.date);
			contentView.setText(topic.content);

			statusLayout.setVisibility(View.GONE);

			// Only the first image is shown, and a null or empty list hides the image.
			if (topic.post.images != null && topic.post.images.size() > 0) {
				postImageView.setImageUrl(topic.post.images.get(0)
						.getImageUrl());
				postImageView.setVisibility(View.VISIBLE);
			} else {
				postImageView.setVisibility(View.GONE);
			}

			// Counts are hidden at zero or below: favNum 0 hides the view, and 12 shows "12".
			if (topic.post.favNum > 0) {
				favCountView.setVisibility(View.VISIBLE);
				favCountView.setText(topic.post.favNum + "");
			} else{
				favCountView.setVisibility(View.GONE);
			}
			if (topic.post.commentNum > 0) {
				commentCountView.setVisibility(View.VISIBLE);
				commentCountView.setText(topic.post.commentNum + "");
			} else {
				commentCountView.setVisibility(View.GONE);
			}
		} else {
			// equals is called on the enum constant, so a null productState gives false and falls
			// through to the status branch.
			if (BaseProduct.ProductState.ON_SELL.equals(topic.product.productState)
					|| BaseProduct.ProductState.ON_RECOMMEND
							.equals(topic.product.productState)) {
				brandView.setVisibility(View.VISIBLE);
				productTitleView.setVisibility(View.VISIBLE);
				productInfoLayout.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);

				statusLayout.setVisibility(View.GONE);

				// A product with no brand shows an empty string.
				brandView
						.setText(topic.product.getBrand() != null ? topic.product
								.getBrand().getName() : "");
				priceView.setText(PriceUtils.formatPrice(topic.product
						.getPrice()));
				// The product title line shows the topic's content, not the product's own title.
				productTitleView.setText(topic.content);
				nicknameView.setText(topic.post.publicer.getNickname());
				if (topic.product.mainImage != null) {
					postImageView.setVisibility(View.VISIBLE);
					postImageView.setImageUrl(topic.product.mainImage
							.getImageUrl());
				} else {
					postImageView.setVisibility(View.GONE);
				}
			} else {

				brandView.setVisibility(View.GONE);
				productTitleView.setVisibility(View.GONE);
				productInfoLayout.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				contentView.setText(topic.content);

				statusLayout.setVisibility(View.VISIBLE);

				nicknameView.setText(topic.post.publicer.getNickname());
				// This branch uses the status layout's own product image, and the large post image
				// is hidden below.
				if (topic.product.mainImage != null) {
					productImageView.setVisibility(View.VISIBLE);
					productImageView.setImageUrl(topic.product.mainImage
							.getImageUrl());
				} else {
					productImageView.setVisibility(View.GONE);
				}
				statusView.setText(topic.product.topicStatus);
				postImageView.setVisibility(View.GONE);
			}

			// Both product branches take the date from the post.
			dateView.setText(topic.post.date);

			if (topic.post.favNum > 0) {
				favCountView.setVisibility(View.VISIBLE);
				favCountView.setText(topic.post.favNum + "");
			} else {
				favCountView.setVisibility(View.GONE);
			}

			if (topic.post.commentNum > 0) {
				commentCountView.setVisibility(View.VISIBLE);
				commentCountView.setText(topic.post.commentNum + "");
			} else {
				commentCountView.setVisibility(View.GONE);
			}
		}

		// Handlers are rebuilt on every call and capture this topic, so a view that is bound again
		// acts on the newest topic.
		headerLayout.setOnClickListener(new TopicListHeaderClickListener(this, topic));

		footerLayout.setOnClickListener(new TopicListFooterClickListener(this, topic));

		postImageView.setOnClickListener(new TopicListImageClickListener(this, topic));

		// The icon background follows post.isFav.
		if (topic.post.isFav) {
			favIconView.setBackgroundResource(2130837953);
		} else {
			favIconView.setBackgroundResource(2130837954);
		}

		favButton.setClickable(true);
		favButton.setOnClickListener(new TopicListFavoriteClickListener(this, topic));
		tagView.setText(topic.tag.getContent());

		bodyLayout.setOnClickListener(new TopicListBodyClickListener(this, topic));
		avatarView.setOnClickListener(new TopicListAvatarClickListener(this, topic));
		replyButton.setClickable(true);
		replyButton.setOnClickListener(new TopicListReplyClickListener(this, topic));
	}

	/**
	 * Synchronized on this view, as cancelFavorite is; the callback is given both the view and the
	 * topic.
	 */
	final synchronized void addFavorite(final Topic topic) {
		MyFavoriteApis.getAddMyFaoriteTopic(topic.getId(),
				new TopicListAddFavoriteCallback(this, topic));
	}

	final synchronized void cancelFavorite(final Topic topic) {
		MyFavoriteApis.getCancelMyFaoriteTopic(topic.getId(),
				new TopicListCancelFavoriteCallback(this, topic));

	}

	public interface AddFavorityCallbackTopicListItemView {
		
		
		/** 添加赞的回调*/
		void addFavcalBack();
	}
}
