/*
 * Shows a four-page image guide in a ViewPager, then opens MainActivity and finishes. The last
 * page leads on in two ways: a tap on its image, or a drag that starts while the pager rests on
 * it. A page-change listener keeps the scroll state so that onPageScrolled can tell a user drag
 * from other scroll events.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.PreUploadUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private ArrayList<Integer> guideImages = new ArrayList<Integer>();
    /**
     * The latest state from onPageScrollStateChanged, read in onPageScrolled; it starts as idle.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        findViews();
        initExtra();
        initPages();
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
    }

    private void initExtra() {

    }

    private void initPages() {
        guideImages.add(R.drawable.guide01);
        guideImages.add(R.drawable.guide02);
        guideImages.add(R.drawable.guide03);
        guideImages.add(R.drawable.guide04);

        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        PreUploadUtils.preUploadAlbum(this);
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Matches a drag on the last page whose offset is still 0, meaning a swipe past the
            // end. Example with 4 images: position 3, state dragging, offset 0.
            if (position == guideImages.size() - 1
                    && scrollState == ViewPager.SCROLL_STATE_DRAGGING
                    && positionOffset == 0) {
                // Removing the listener first stops further scroll callbacks from starting
                // MainActivity again before finish takes effect.
                viewPager.setOnPageChangeListener(null);
                MainActivity.startActivity(GuideActivity.this, 0);
                GuideActivity.this.finish();
            }
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null && object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            return guideImages.size();
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            // A position outside the image list gets no view, and null is returned.
            if (position >= 0 && position < guideImages.size()) {
                view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_item, null);
                WebImageView guideImage = (WebImageView) view.findViewById(R.id.guide_image);

                guideImage.setImageResource(guideImages.get(position));

                // Each page's listener keeps its own final position, and only the last page
                // responds to a tap.
                guideImage.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (position == guideImages.size() - 1) {
                            MainActivity.startActivity(GuideActivity.this, 0);
                            GuideActivity.this.finish();
                        }
                    }
                });
                container.addView(view, 0);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a page to its view.
            return view == object;
        }
    }
}
