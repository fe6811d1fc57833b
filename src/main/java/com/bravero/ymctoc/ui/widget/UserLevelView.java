/*
 * A horizontal row that repeats the user's level icon as many times as showLevel states, with a
 * small gap between icons. Tapping any icon or the row opens the level dialog through
 * UserDialogUtils. The icon sizes are static fields, so every instance shares them and each
 * constructor reloads them from the same dimension resources.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.UserLevel;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.widget.image.WebImageView;

public class UserLevelView extends LinearLayout {

    /**
     * Static, so every instance reads and overwrites these shared sizes; they are filled in by
     * initAttributes before any icon is created.
     */
    private static int itemWidth = 0;
    private static int itemHeight = 0;
    private static int itemMargin = 0;

    public UserLevelView(Context context) {
        super(context);
        initAttributes();
    }

    public UserLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes();
    }

    public UserLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes();
    }

    private void initAttributes() {
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        itemMargin = getResources().getDimensionPixelSize(R.dimen.px10);
        itemWidth = getResources().getDimensionPixelSize(R.dimen.px30);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.px22);

    }


    /**
     * A null level hides the row. A level with null showLevel returns after clearing the icons but
     * leaves visibility as it was.
     */
    public void setUserLevel(final UserLevel level, final String lable) {
        removeAllViews();
        if (level != null) {
            if (level.showLevel == null)
                return;
            // showLevel must be a decimal integer string or parseInt throws NumberFormatException;
            // zero or a negative value adds no icons yet still makes the row visible.
            int number = Integer.parseInt(level.showLevel);


            // One listener instance is shared by every icon and the row, so its double-tap guard
            // covers them all.
            NoDoubleClickListener listener = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    UserDialogUtils.showLevelDialog(getContext(), level, lable);
                }
            };

            for (int i = 0; i < number; i++) {
                WebImageView imageView = new WebImageView(getContext());
                imageView.setImageUrl(level.getImage().getImageUrl());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                LayoutParams layoutParams = new LayoutParams(itemWidth, itemHeight);

                // Only the last icon has no right margin; e.g. showLevel "3" gives two icons with
                // a px10 gap after each and a third flush at the end.
                if (i != number - 1) {
                    layoutParams.setMargins(0, 0, itemMargin, 0);
                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                }
                imageView.setLayoutParams(layoutParams);
                imageView.setOnClickListener(listener);
                addView(imageView);
                // Set inside the loop, so the row itself only becomes tappable when at least one
                // icon was added.
                this.setOnClickListener(listener);
            }
            setVisibility(VISIBLE);

        } else {
            setVisibility(GONE);
        }
    }
}
