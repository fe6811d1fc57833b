/*
 * Shows pictures held by the CameraPicManager singleton in a full-screen pager, one fragment per
 * CameraPicInfo, with a one-based "current/total" counter. Delete removes the current picture's
 * entries from both the info and the thumbnail lists at the same index, then rebuilds the
 * fragments and adapter. Leaving through back, the close button or deleting the last picture
 * returns RESULT_OK with an "is_del_image" flag that tells the caller whether anything was
 * deleted. The starting page comes from the "position" int in the intent extras.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.adapter.CameraViewPagerAdapter;
import com.bravero.ymctoc.ui.fragment.CameraPicImageViewFragment;
import com.bravero.ymctoc.utility.camera.CameraPicManager;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;
import java.util.List;

public class CameraPicViewActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener{

    /**
     * These views are filled by Injector.inject in onCreate, which must run after setContentView
     * and before any of them is used.
     */
    @From(R.id.camera_viewpager)
    private ViewPager viewPager;
    @From(R.id.picCount)
    private TextView picCountView;
    @From(R.id.close_imageview)
    private ImageView closeImageView;
    @From(R.id.del_imageview)
    private ImageView delImageView;
    private CameraViewPagerAdapter pagerAdapter;
    private List<CameraPicImageViewFragment> fragments = new ArrayList<CameraPicImageViewFragment>();
    /**
     * Index of the page shown; onPageSelected keeps it current, and deletion adjusts it.
     */
    private int currentPosition;
    private boolean isDeleted = false;

    /**
     * Rebuilds the fragment list from the manager's current pictures; a null or empty list leaves
     * it empty.
     */
    private void loadFragments() {

        fragments.clear();
        List<CameraActivity.CameraPicInfo> cameraPicInfos = CameraPicManager.getInstance()
                .getCameraPicInfoList();
        if (cameraPicInfos != null && cameraPicInfos.size() > 0) {
            for (int index = 0; index < cameraPicInfos.size(); index++) {
                CameraPicImageViewFragment cameraPicImageViewFragment = CameraPicImageViewFragment.newInstance(cameraPicInfos.get(index));
                fragments.add(cameraPicImageViewFragment);
            }

        }
    }

    @Override
    public void onBackPressed() {

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_del_image",isDeleted);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onClick(View v) {
        if(v.equals(closeImageView)){
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_del_image",isDeleted);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }else if(v.equals(delImageView)){
            isDeleted = true;
            // Both lists are cut at the same index so each thumbnail stays aligned with its
            // picture info.
            CameraPicManager.getInstance().getCameraPicInfoList().remove(currentPosition);
            CameraPicManager.getInstance().getThumbBitmapList().remove(currentPosition);

            if(CameraPicManager.getInstance().getCameraPicInfoList().size()<=0){
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_del_image",isDeleted);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }else{
                loadFragments();
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                if(fragmentList != null && fragmentList.size()>0){
                    fragmentList.clear();
                }
                pagerAdapter = new CameraViewPagerAdapter(getSupportFragmentManager(), fragments);
                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
                // Example with three pictures: deleting index 2 leaves two, so 2 > 1 gives 1;
                // deleting index 1 decrements to 0, the previous picture; deleting index 0 stays
                // at 0, which now shows the former second picture.
                if(currentPosition > fragments.size() - 1){
                    currentPosition = fragments.size() -1;
                }else if(currentPosition <= 0){
                    currentPosition = 0;
                }else{
                    currentPosition--;
                }
                viewPager.setCurrentItem(currentPosition);
                picCountView.setText(currentPosition + 1 + "/" + fragments.size());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_pic_view);
        Injector.inject(this);
        loadFragments();
        pagerAdapter = new CameraViewPagerAdapter(getSupportFragmentManager(),
                fragments);
        // Intent extras take the place of the saved-state bundle when present, so "position" is
        // read from the intent even after recreation; the saved state is used only when the intent
        // has no extras.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                savedInstanceState = extras;
            }
        } else {
            savedInstanceState = null;
        }
        if (savedInstanceState != null)
            currentPosition = savedInstanceState.getInt("position");
        closeImageView.setClickable(true);
        closeImageView.setOnClickListener(this);
        delImageView.setClickable(true);
        delImageView.setOnClickListener(this);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(this);

        picCountView.setText(currentPosition + 1 + "/" + fragments.size());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same "position" key that onCreate reads.
        outState.putInt("position", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        currentPosition = position;
        picCountView.setText(position + 1 + "/" + fragments.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
