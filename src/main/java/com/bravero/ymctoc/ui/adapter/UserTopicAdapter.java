/*
 * Shows a user's topics as rows with avatar, nickname, tag, text and date, plus either up to four
 * post images or a product box, and can end the list with a "no more" footer row. Pages come in
 * through addList or addData. addFooter adds one extra row that getCount, getItemViewType and
 * getView handle apart from the topics. getView keeps each row's widgets in a TopicViewHolder
 * stored as the view's tag, so a recycled row is rebound rather than rebuilt.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.utility.PriceUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;

public class UserTopicAdapter extends BaseAdapter {

    ArrayList<Topic> topics;
    Context context;
    /**
     * When true, the list has one more row than there are topics: the footer, placed after the
     * last topic.
     */
    private boolean hasFooter;

    public UserTopicAdapter(Context context     ) {
        super();
        topics = new ArrayList<Topic>();
        this.context = context;
    }

    /**
     * With clear true the list is emptied before appending; null items appends nothing, and the
     * list redraws either way.
     */
    public void addList( ArrayList<Topic> items,boolean clear ) {
        if( clear ) {
            topics.clear();
        }
        if( null != items ) {
            topics .addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear(){
        topics.clear();
        notifyDataSetChanged();
    }

    /**
     * addList for search results: a new search (clear=true) also drops the end-of-list row.
     */
    public void addData(ArrayList<Topic> items, boolean clear) {
        if (clear) {
            hasFooter = false;
        }
        addList(items, clear);
    }

    /**
     * Ends the list with a row saying there is no more.
     */
    public void addFooter() {
        hasFooter = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Five topics with a footer give 6 rows, and the footer is position 5.
        return topics.size() + (hasFooter ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The footer row has no topic, so it yields null.
        return position < topics.size() ? topics.get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView keep footer rows and topic rows in separate recycle
        // pools, so getView never gets a footer view back for a topic row, or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < topics.size() ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Footer positions are handled before any topic is read, since topics.get would throw for
        // them.
        if (position >= topics.size()) {
            return createFooterView(convertView);
        }
        View view = null;
        TopicViewHolder holder = null;
        if(convertView == null){
            holder = new TopicViewHolder(this);
            view = holder.createView();
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (TopicViewHolder) view.getTag();
        }

        // Type 1 is a post: the product box is hidden and the images decide the rest.
        if (topics.get(position).type == 1) {
            holder.productLayout.setVisibility(View.GONE);
            // A post with no images hides the whole image strip.
            if (topics.get(position).post.images == null ||topics.get(position).post.images.isEmpty()) {
                holder.imageLayout.setVisibility(View.GONE);

            } else {

                holder.imageLayout.setVisibility(View.VISIBLE);
                int len = topics.get(position).post.images.size();
                // All four are hidden first because a recycled row may still show images from an
                // earlier topic; then the first min(len, 4) are shown, so two images show views 1
                // and 2 and leave 3 and 4 hidden.
                holder.imageView1.setVisibility(View.GONE);
                holder.imageView2.setVisibility(View.GONE);
                holder.imageView3.setVisibility(View.GONE);
                holder.imageView4.setVisibility(View.GONE);

                String image_url = null;
                if (len > 0) {
                    image_url = topics.get(position).post.images.get(0)
                            .getImageUrl();
                    holder.imageView1.setImageUrl(image_url);
                    holder.imageView1.setVisibility(View.VISIBLE);
                }
                if (len > 1) {
                    image_url = topics.get(position).post.images.get(1)
                            .getImageUrl();
                    holder.imageView2.setImageUrl(image_url);
                    holder.imageView2.setVisibility(View.VISIBLE);
                }
                if (len > 2) {
                    image_url = topics.get(position).post.images.get(2)
                            .getImageUrl();
                    holder.imageView3.setImageUrl(image_url);
                    holder.imageView3.setVisibility(View.VISIBLE);
                }
                if (len > 3) {
                    image_url = topics.get(position).post.images.get(3)
                            .getImageUrl();
                    holder.imageView4.setImageUrl(image_url);
                    holder.imageView4.setVisibility(View.VISIBLE);
                }
            }
        } else if (topics.get(position).type == 2) {

            holder.imageLayout.setVisibility(View.GONE);
            holder.productLayout.setVisibility(View.VISIBLE);

            // Only a product on recommend or on sale shows its price, main image and brand; any
            // other state shows topicStatus in the brand view and hides the price and the info
            // box.
            if (topics.get(position).product.productState == BaseProduct.ProductState.ON_RECOMMEND || topics.get(position).product.productState == BaseProduct.ProductState.ON_SELL) {
                holder.priceView.setText(String.valueOf(PriceUtils.formatPrice(topics.get(position).product.getPrice(),false)));
                holder.productImageView.setImageUrl(topics.get(position).product.mainImage.getImageUrl());
                holder.brandView.setText(TextUtils.isEmpty(topics.get(position).product.brand.name) ? "" : topics.get(position).product.brand.name);

                holder.productInfoLayout.setVisibility(View.VISIBLE);
                holder.priceView.setVisibility(View.VISIBLE);
            }
            else {
                holder.brandView.setText(TextUtils.isEmpty(topics.get(position).product.topicStatus) ? "" : topics.get(position).product.topicStatus);

                holder.productInfoLayout.setVisibility(View.GONE);
                holder.priceView.setVisibility(View.GONE);

            }


        }

        // This runs for every topic type, so each topic, products included, needs a non-null post
        // and tag; a missing publicer only skips the avatar and nickname.
        if(topics.get(position).post.publicer != null){
            holder.nicknameView.setText(TextUtils.isEmpty(topics.get(position).post.publicer.nickname) ? "" : topics.get(position).post.publicer.nickname);
            holder.avatarView.setImageUrl(topics.get(position).post.publicer.getAvatar().getImageUrl(), R.drawable.default_photo, ImageProcesserFactory.ProcessType.CIRCLE);
            // The listener carries the row position, so a new one is created on each bind.
            holder.avatarView.setOnClickListener(new AvatarClickListener(this,position));
        }

        holder.topIconView.setVisibility(View.GONE);
        // An empty tag sets the text to null, and then no click listener is attached.
        holder.tagView.setText(TextUtils.isEmpty(topics.get(position).tag.getContent()) ? null : topics.get(position).tag.getContent());

        if(!TextUtils.isEmpty(topics.get(position).tag.getContent())){
            holder.tagView.setOnClickListener(new TopicTagClickListener(this,position));
        }
        holder.contentView.setText(TextUtils.isEmpty(topics.get(position).content) ? "" : topics.get(position).content);
        holder.dateView.setText(TextUtils.isEmpty(topics.get(position).post.date) ? "" : topics.get(position).post.date);

        return view ;
    }

    private View createFooterView(View convertView) {
        // A recycled footer is already a configured TextView and is returned as it is.
        if (convertView instanceof TextView) {
            return convertView;
        }
        TextView footer = new TextView(context);
        // 12 dp of padding on every side, converted to pixels for this device.
        int padding = DeviceInfoUtils.dip2px(context, 12);
        footer.setPadding(padding, padding, padding, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setText(R.string.pull_to_refresh_no_more);
        return footer;
    }

}
