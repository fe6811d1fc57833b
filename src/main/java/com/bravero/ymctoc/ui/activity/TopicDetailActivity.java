/*
 * Shows a topic that arrives whole as a serializable intent extra, without loading anything from
 * the network. onCreate sets the layout, injects the @From-annotated views and, only when the
 * extra is present, fills them in showTopic. Image topics (type 1) get one square picture per
 * posted image; every other type gets the product's brand, title, price and main picture. Click
 * listeners and favorite callbacks are constructed with this activity.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.MyFavoriteApis;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.utility.PriceUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.YmTitleBar;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

public class TopicDetailActivity extends BaseActivity {

    @From(R.id.topic_detail_title_bar)
    private YmTitleBar titleBar;

    @From(R.id.img_topic_status)
    private WebImageView avatarImage;

    @From(R.id.txt_info_comment_nick)
    private TextView nicknameText;

    @From(R.id.title_topic_tag)
    private TextView tagText;

    @From(R.id.tv_info_comment_post_time)
    private TextView dateText;

    @From(R.id.title_topic_content)
    private TextView contentText;

    @From(R.id.tv_single_brand_title)
    private TextView brandText;

    @From(R.id.tv_single_product_title)
    private TextView productTitleText;

    @From(R.id.tv_single_product_price)
    private TextView priceText;

    @From(R.id.tv_info_comment_post_button)
    private TextView productEntryText;

    @From(R.id.tv_detail_favorite)
    TextView favoriteButton;

    @From(R.id.tv_comment_favorite)
    TextView favoriteCountText;

    @From(R.id.tv_comment_favorite_title)
    private TextView commentEntryText;

    @From(R.id.tv_comment_comment)
    private TextView commentCountText;

    @From(R.id.rl_single_introduce)
    private RelativeLayout productInfoLayout;

    @From(R.id.img_single_photo_view)
    private LinearLayout imageContainer;

    @From(R.id.ll_topic_detail_bottom_view)
    private LinearLayout commentPanel;

    /**
     * Set once from the intent extra; it stays null when the extra is missing, and then nothing is
     * filled in.
     */
    Topic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_topic_detail);
        // Must follow setContentView, because the injected views come from that layout.
        Injector.inject(this);
        Intent intent = getIntent();
        if (intent != null) {
            topic = (Topic) intent.getSerializableExtra("topic");
            if (topic != null) {
                showTopic();
            }
        }
    }

    private void showTopic() {
        // Listeners are attached only here, so without a topic the title bar buttons and the
        // favorite and comment texts have no handlers.
        this.titleBar.setLeftBtnListener(new DetailTitleLeftListener(this));
        this.titleBar.setRightBtnListener(new DetailTitleRightListener(this));

        // 设置图片，昵称，标签
        avatarImage.setImageUrl(topic.post.publicer.avatar.getImageUrl(), 0, ImageProcesserFactory.ProcessType.CIRCLE);
        nicknameText.setText(topic.post.publicer.getNickname());
        tagText.setText(topic.tag.getContent());
        // 时间
        dateText.setText(topic.post.date);

        contentText.setText(this.topic.content);
        // 收藏
        String favTip = String.format(getResources().getString(R.string.topic_favorite_count), "" + topic.post.favNum);
        this.favoriteCountText.setText(favTip);
        // 评论
        String commentTip = String.format(getResources().getString(R.string.topic_comment_count), "" + topic.post.commentNum);
        this.commentCountText.setText(commentTip);

        // 收藏文字点击处理
        favoriteButton.setClickable(true);
        favoriteButton.setOnClickListener(new DetailFavoriteClickListener(this));
        // 评论文字点击处理
        this.commentEntryText.setClickable(true);
        this.commentEntryText.setOnClickListener(new DetailCommentClickListener(this));

        // The whole bottom panel is clickable as well as the comment text, and each has its own
        // listener.
        this.commentPanel.setClickable(true);
        this.commentPanel.setOnClickListener(new DetailCommentPanelClickListener(this));

        // 图片话题
        if (this.topic.type == 1) {
            this.brandText.setVisibility(View.GONE);
            this.productTitleText.setVisibility(View.GONE);
            this.priceText.setVisibility(View.GONE);
            this.productInfoLayout.setVisibility(View.GONE);
            this.productEntryText.setVisibility(View.GONE);
            if (null != this.topic.post.images && this.topic.post.images.size() > 0) {
                for (int i = 0; i < this.topic.post.images.size(); i++) {
                    WebImageView pic = new WebImageView(TopicDetailActivity.this);
                    pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Each picture is a square as wide as the screen, with an 8 px top margin.
                    LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(DeviceInfoUtils.getScreenWidth(TopicDetailActivity.this), DeviceInfoUtils.getScreenWidth(TopicDetailActivity.this));
                    pl.topMargin = 8;
                    pic.setLayoutParams(pl);
                    pic.setImageUrl(this.topic.post.images.get(i).getImageUrl());
                    this.imageContainer.addView(pic);
                }
            }
        } else {
            this.brandText.setVisibility(View.VISIBLE);
            this.productTitleText.setVisibility(View.VISIBLE);
            this.priceText.setVisibility(View.VISIBLE);
            this.productInfoLayout.setVisibility(View.VISIBLE);
            this.productEntryText.setVisibility(View.VISIBLE);
            this.brandText.setText(this.topic.product.getBrand().getName());
            // Uses getTitle for the product name and shows it without an empty check.
            this.productTitleText.setText(this.topic.product.getTitle());
            this.priceText.setText(PriceUtils.formatPrice(topic.product.getPrice()));
            WebImageView productPic = new WebImageView(TopicDetailActivity.this);
            productPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(DeviceInfoUtils.getScreenWidth(TopicDetailActivity.this), DeviceInfoUtils.getScreenWidth(TopicDetailActivity.this));
            pl.topMargin = 8;
            productPic.setLayoutParams(pl);
            productPic.setImageUrl(this.topic.product.mainImage.getImageUrl());
            this.imageContainer.addView(productPic);

            this.productEntryText.setClickable(true);
            // Only the entry text is clickable here; the product picture gets no listener.
            this.productEntryText.setOnClickListener(new DetailProductClickListener(this));
        }
    }

    /**
     * 添加收藏
     */
    final void addFavorite(String topicId) {
        MyFavoriteApis.getAddMyFaoriteTopic(topicId, new DetailAddFavoriteCallback(this));
    }

    /**
     * 取消收藏
     */
    final void cancelFavorite(String topicId) {
        MyFavoriteApis.getCancelMyFaoriteTopic(topicId, new DetailCancelFavoriteCallback(this));
    }

    /**
     * The topic is stored under "topic" and read back in onCreate with getSerializableExtra.
     */
    public static void startActivity(Context context, Topic topic) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }
}
