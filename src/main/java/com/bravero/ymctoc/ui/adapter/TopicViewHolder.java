/*
 * Inflates one topic_item row with the adapter's context and keeps references to its views, so the
 * adapter can fill a reused row without searching for them again. The fields are package-visible
 * because the adapter reads and writes them directly. They are only set after createView has run.
 * The post's four picture views sit inside imageLayout, and the product panel's views sit inside
 * productLayout.
 */
package com.bravero.ymctoc.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymsdk.widget.image.WebImageView;

/**
 * The views of one UserTopicAdapter row (layout topic_item): the poster, tag, date and text, up to
 * four post pictures, or the product panel of a product topic.
 */
class TopicViewHolder {

    /**
     * Supplies the context used for inflating.
     */
    private final UserTopicAdapter adapter;

    WebImageView avatarView;
    TextView nicknameView;
    TextView tagView;
    TextView dateView;
    TextView contentView;
    ImageView topIconView;
    /**
     * The container of imageView1 to imageView4, so all four picture slots can be shown or hidden
     * at once.
     */
    View imageLayout;
    WebImageView imageView1;
    WebImageView imageView2;
    WebImageView imageView3;
    WebImageView imageView4;
    /**
     * The product panel; productImageView, brandView and priceView are in it.
     */
    View productLayout;
    WebImageView productImageView;
    View productInfoLayout;
    TextView brandView;
    TextView priceView;

    TopicViewHolder(UserTopicAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Inflates a row and keeps its views.
     */
    View createView() {
        // With no parent given, the row's root layout attributes from the XML are not applied; the
        // list assigns its own layout params when it adds the row.
        View view = LayoutInflater.from(adapter.context).inflate(R.layout.topic_item, null);
        avatarView = (WebImageView) view.findViewById(R.id.avatar);
        nicknameView = (TextView) view.findViewById(R.id.nickname);
        tagView = (TextView) view.findViewById(R.id.tag_text);
        dateView = (TextView) view.findViewById(R.id.date);
        contentView = (TextView) view.findViewById(R.id.content);
        topIconView = (ImageView) view.findViewById(R.id.top_icon);
        imageLayout = view.findViewById(R.id.image_layout);
        imageView1 = (WebImageView) view.findViewById(R.id.img_1);
        imageView2 = (WebImageView) view.findViewById(R.id.img_2);
        imageView3 = (WebImageView) view.findViewById(R.id.img_3);
        imageView4 = (WebImageView) view.findViewById(R.id.img_4);
        productLayout = view.findViewById(R.id.product_layout);
        productImageView = (WebImageView) view.findViewById(R.id.product_img);
        productInfoLayout = view.findViewById(R.id.product_info_layout);
        brandView = (TextView) view.findViewById(R.id.brand);
        priceView = (TextView) view.findViewById(R.id.price);
        return view;
    }
}
