/*
 * Shows a full-screen, swipeable pager of product images that opens at a given index and closes
 * when an image is tapped. start() puts the image list and the index into the intent extras.
 * onCreate reads them back, falling back to saved state when there are no extras, and passes them
 * together with an isRefund flag to BigPicAdapter. The adapter reports taps through
 * PicTapListener, which this activity implements.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.ui.adapter.BigPicAdapter;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;

/**
 * 商品佳图展示
 */
public class ProductBigPicActivity extends BaseActivity implements BigPicAdapter.PicTapListener{
    private BigPicAdapter picAdapter;
    private int currentPosition = 0;
    private ArrayList<BaseImage> images;
    private boolean isRefund;

    /**
     * The image list travels as a Serializable extra under "images", and the start index goes
     * under "currentposition".
     */
    public static void start(BaseActivity activity,ArrayList<BaseImage> images,int position){
        Intent intent = new Intent(activity, ProductBigPicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("images", images);
        bundle.putInt("currentposition", position);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Filled by Injector.inject, which onCreate calls after setContentView.
     */
    @From(R.id.detail_big_pic_viewpager)
    private ViewPager picViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_big_pic_viewpager);
        Injector.inject(this);
        Intent intent = getIntent();
        Bundle bundle = null;
        if(intent!=null){
            bundle = intent.getExtras();
        }
        // Intent extras take priority. Saved state is read only when there are no extras.
        if(bundle!=null){
            currentPosition = bundle.getInt("currentposition");
            images = (ArrayList<BaseImage>) bundle.getSerializable("images");
            // start() never puts "isRefund", so this reads false unless a caller adds that extra
            // itself.
            isRefund = bundle.getBoolean("isRefund");
        } else if(savedInstanceState != null){
            currentPosition = savedInstanceState.getInt("currentposition");
            images = (ArrayList<BaseImage>) savedInstanceState.getSerializable("images");
            isRefund = savedInstanceState.getBoolean("isRefund");
        }
        picAdapter = new BigPicAdapter(this, images,false,isRefund);
        picAdapter.setPicTapListener(this);
        picViewPager.setAdapter(picAdapter);
        // Opens the pager on the image the caller asked for.
        picViewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onPicTap() {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same keys the extras use, so onCreate can read either source the same
        // way.
        outState.putInt("currentposition", currentPosition);
        outState.putSerializable("images", images);
        super.onSaveInstanceState(outState);
    }

}
