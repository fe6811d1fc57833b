/*
 * Turns the ImageInfo list into BaseImage pages for a BigPicAdapter and keeps currentIndex in step
 * with the page shown through onPageSelected. currentIndex survives recreation through
 * onSaveInstanceState, drives the "n/total" label, and goes back to the caller from finish().
 * Every way out (picture tap, back key or the system's own finish) passes through the overridden
 * finish(), so the result is always set.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.ui.adapter.BigPicAdapter;
import com.bravero.ymctoc.ui.model.ImageInfo;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;

/**
 * Full-screen, zoomable pager over a list of pictures. A tap or back closes it and gives the
 * caller the page last shown as "extra_result_index".
 */
public class PicViewPagerActivity extends BaseActivity implements BigPicAdapter.PicTapListener, ViewPager.OnPageChangeListener {

    public static final String EXTRA_IMAGE_INFOS = "extra_image_infos";
    public static final String EXTRA_INDEX = "extra_index";
    public static final String EXTRA_RESULT_INDEX = "extra_result_index";

    @From(R.id.viewpager)
    private ViewPager viewPager;
    @From(R.id.tv_index)
    private TextView indexText;

    /**
     * Never null after onCreate; an absent extra becomes an empty list.
     */
    private ArrayList<ImageInfo> imageInfos;
    /**
     * Zero-based position of the page shown: the saved or requested one at start, then whatever
     * onPageSelected reports.
     */
    private int currentIndex;

    public static void start(Activity activity, ArrayList<ImageInfo> imageInfos, int index, int requestCode) {
        Intent intent = new Intent(activity, PicViewPagerActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_IMAGE_INFOS, imageInfos);
        intent.putExtra(EXTRA_INDEX, index);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_view_pager);
        Injector.inject(this);
        imageInfos = getIntent().getParcelableArrayListExtra(EXTRA_IMAGE_INFOS);
        if (imageInfos == null) {
            imageInfos = new ArrayList<ImageInfo>();
        }
        // Saved state wins over the intent, so after a rotation the page the user reached stays
        // shown rather than the one first requested.
        currentIndex = savedInstanceState != null ? savedInstanceState.getInt(EXTRA_INDEX)
                : getIntent().getIntExtra(EXTRA_INDEX, 0);
        // An index outside the list falls back to the first page, e.g. index 5 with 3 pictures
        // gives 0, and any index with an empty list gives 0.
        if (currentIndex < 0 || currentIndex >= imageInfos.size()) {
            currentIndex = 0;
        }
        // Built in the same order as imageInfos, so adapter positions equal indexes into
        // imageInfos and the returned index matches the caller's list.
        ArrayList<BaseImage> images = new ArrayList<BaseImage>();
        for (ImageInfo info : imageInfos) {
            images.add(info.getImage());
        }
        BigPicAdapter adapter = new BigPicAdapter(this, images, false, true);
        adapter.setPicTapListener(this);
        viewPager.setAdapter(adapter);
        // Set before the listener is attached; currentIndex already holds this page, and showIndex
        // below draws the first label.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(this);
        showIndex();
    }

    private void showIndex() {
        // Shows one-based numbering, e.g. currentIndex 2 of 5 pictures shows "3/5"; an empty list
        // shows an empty label.
        indexText.setText(imageInfos.isEmpty() ? "" : (currentIndex + 1) + "/" + imageInfos.size());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_INDEX, currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPicTap() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK, whether the user tapped or pressed back.
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_INDEX, currentIndex);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        showIndex();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
