/*
 * Inflates view_groupon_avatar into itself and shows either a member's avatar loaded from a url or
 * a fixed picture for a free place. Both bindData forms set the captain tag's visibility, so a
 * reused view never keeps a tag left over from earlier data. resize changes only the avatar
 * image's size.
 */
package com.bravero.ymctoc.ui.widget.slidingtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

/**
 * One member of a groupon: a round avatar, with a "团长" tag for the captain; or a placeholder
 * picture for a free place.
 */
public class GrouponAvatarView extends FrameLayout {

    public enum Identity {
        Captain, Member
    }

    private final WebImageView avatarView;
    private final TextView captainTag;

    public GrouponAvatarView(Context context) {
        this(context, null);
    }

    public GrouponAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this with attach set to true makes the inflated views children of this
        // FrameLayout, so the findViewById lookups below search them.
        LayoutInflater.from(context).inflate(R.layout.view_groupon_avatar, this, true);
        avatarView = (WebImageView) findViewById(R.id.iv_avatar);
        captainTag = (TextView) findViewById(R.id.tv_tips);
    }

    /**
     * A member's avatar from its url.
     */
    public void bindData(String avatarUrl, Identity identity) {
        avatarView.setImageUrl(avatarUrl, R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
        // Only Captain shows the tag, so binding a Member to a view that showed a captain clears
        // it.
        captainTag.setVisibility(identity == Identity.Captain ? View.VISIBLE : View.GONE);
    }

    /**
     * A free place, shown by the picture.
     */
    public void bindData(int imageRes) {
        avatarView.setImageResource(imageRes);
        captainTag.setVisibility(View.GONE);
    }

    /**
     * Makes the avatar size pixels square.
     */
    public void resize(int size) {
        // Edits the avatar's existing layout params in place, so their other fields, such as
        // margins, are kept; setLayoutParams then applies the new size.
        ViewGroup.LayoutParams params = avatarView.getLayoutParams();
        params.width = size;
        params.height = size;
        avatarView.setLayoutParams(params);
    }
}
