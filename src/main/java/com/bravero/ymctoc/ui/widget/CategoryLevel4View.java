/*
 * Shows a category's sub-categories as a two-column grid of text buttons that can slide open or
 * shut. setData rebuilds the rows through buildRows and fillRow. applyVisibility then chooses an
 * instant or animated show or hide from the category's isChecked flag and the expanded state. show
 * and hide run a 300 ms height animation through expand2 and collapse2, guarded by the animating
 * flag, while showNow and hideNow change the height at once. A tap on a button reports the parent
 * category, the tapped child and its index to the registered listener.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Category;

import java.util.List;

/**
 * 分类四级Grid
 */
public class CategoryLevel4View extends LinearLayout {

    private static int rowCount;
    private static int paddingLeft;
    private static int paddingRight;
    private static int paddingTop;
    private static int paddingBottom;
    /**
     * item间距
     */
    private static int itemSpacing;

    private List<Category> categories;

    private OnCategoryLevel4SelectedListener listener;

    /**
     * Parent category from the latest successful setData; its isChecked flag decides whether the
     * grid should be open.
     */
    private Category category;

    public CategoryLevel4View(Context context) {
        super(context);
        init();
    }

    public CategoryLevel4View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryLevel4View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        paddingRight = 0;
        paddingTop = 0;
        Context context = getContext();
        Resources res = context.getResources();
        paddingBottom = paddingLeft = itemSpacing = res.getDimensionPixelOffset(R.dimen.px16);

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Starts true, so the first setData with a checked category shows the grid at once, and one
     * with an unchecked category animates it shut.
     */
    private boolean expanded = true;

    private void expand2(final View v) {
        Log.d(CategoryLevel4View.class.getSimpleName(), "expand() called with: " + "v = [" + v + "]");
        expanded = true;
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // targetHeight is the measured height the animation grows toward; the height is reset to
        // zero before the view turns visible, so it opens from nothing.
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height follows the animation fraction, for example 150 of a 300-pixel target at
                // the halfway point, and ends on WRAP_CONTENT so later content changes still
                // resize the grid.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        v.startAnimation(a);
    }

    private void applyVisibility() {
        // A checked grid that is already expanded is shown at once, and a collapsed one animates
        // open. An unchecked grid that is already collapsed is hidden at once, and an expanded one
        // animates shut.
        if (this.category.isChecked) {
            if (this.expanded) {
                showNow();
            } else {
                show();
            }
        } else {
            if (!this.expanded) {
                hideNow();
            } else {
                hide();
            }
        }
    }

    private void collapse2(final View v) {
        Log.d(CategoryLevel4View.class.getSimpleName(), "collapse() called with: " + "v = [" + v + "]");
        expanded = false;

        // Shrinks linearly from the last measured height; for example, a 300-pixel grid is 150
        // high halfway through. At the end it goes GONE instead of staying at zero height.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    expanded = false;
                } else {
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        v.startAnimation(a);
    }

    /**
     * True for 300 ms after show or hide starts an animation; further show or hide calls in that
     * window start nothing.
     */
    private boolean animating;

    public void hide() {
        Log.d(CategoryLevel4View.class.getSimpleName(), "hide() called with: " + "");
        if (!animating) {
            collapse2(this);
            animating = true;

            // The flag is cleared by a delayed post that matches the animation's 300 ms duration.
            // The no-argument Handler binds to the calling thread's looper, so this must run on a
            // looper thread such as the UI thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    animating = false;
                }
            }, 300);
        }
    }

    public void hideNow() {
        // The view must already have layout params from its parent; zero height plus GONE leaves
        // no space.
        getLayoutParams().height = 0;
        invalidate();
        setVisibility(View.GONE);
        expanded = false;
    }

    private void fillRow(LinearLayout row, int rowIndex) {
        // fill this row
        //避免重复 new实例
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, getResources()
                .getDimensionPixelSize(R.dimen.px64), 1.0f);
        for (int i = 0; i < 2; i++) {
            final int index = i + rowIndex * 2;

            if (index < categories.size()) {
                final Category category = categories.get(index);
                TextView view = new TextView(getContext());
                view.setBackgroundResource(R.drawable.product_filter_bg_selector);
                view.setTextColor(getResources().getColorStateList(R.color.black_white_color));
                view.setGravity(Gravity.CENTER);
                view.setClickable(true);
                view.setLongClickable(true);
                // The margin is set on the shared params, so it applies to both cells.
                lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.px16);
                view.setLayoutParams(lp);
                view.setId(R.id.category_level_4);

                // The pressed state mirrors isChecked, so the selector background marks the
                // checked child.
                if (category.isChecked) {
                    view.setPressed(true);
                } else {
                    view.setPressed(false);
                }
                view.setText(category.getName());
                row.addView(view);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Passes the parent held in the field, not the loop's local, along
                            // with the tapped child and its overall index.
                            listener.onCategoryLevel4Selected(CategoryLevel4View.this.category, category, index);
                        }
                    }
                });
            } else {
                // An empty placeholder fills the second column when the count is odd, so the last
                // item stays half width.
                View view = new View(getContext());
                view.setLayoutParams(lp);
                row.addView(view);
            }
        }

    }

    private void buildRows(List<Category> categorys) {
        this.categories = categorys;
        // Ceiling of size / 2; for example, 5 children give 3 rows.
        rowCount = ((categorys.size() % 2) == 0) ? categorys.size() / 2 : (categorys.size() / 2) + 1;

        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // Only the rows after the first get a top gap of itemSpacing.
            if (i != 0) {
                rowLayoutParams.setMargins(0, itemSpacing, 0, 0);
            } else {
                rowLayoutParams.setMargins(0, 0, 0, 0);
            }

            row.setLayoutParams(rowLayoutParams);
            addView(row);
            // fill this row
            fillRow(row, i);
        }

    }

    public void setData(Category category) {
        // category must not be null. Null or empty children hide the view and leave the previous
        // category and rows in place.
        List<Category> categories = category.getSubCategory();
        if (categories == null || categories.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        this.category = category;

        removeAllViews();
        buildRows(categories);
        // Runs after the new rows exist, so an animated show measures the new content.
        applyVisibility();
    }

    public interface OnCategoryLevel4SelectedListener {

        public void onCategoryLevel4Selected(Category parent, Category category, int position);
    }

    public void setOnCategoryLevel4SelectedListener(OnCategoryLevel4SelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        Log.d(CategoryLevel4View.class.getSimpleName(), "show() called with: " + "");
        // expanded is set before the animating check, so a call during a running animation still
        // marks the grid open even though no new animation starts.
        expanded = true;
        if (!animating) {
            expand2(this);
            animating = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    animating = false;
                }
            }, 300);
        }
    }

    public void showNow() {
        Log.d(CategoryLevel4View.class.getSimpleName(), "showNow() called with: " + "");

        setVisibility(View.VISIBLE);
        expanded = true;
        // WRAP_CONTENT restores the natural height after a collapse left it at zero.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        invalidate();
    }

}
