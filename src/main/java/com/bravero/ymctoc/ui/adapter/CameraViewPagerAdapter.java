/*
 * Feeds a ViewPager from a list of image fragments passed in at construction. The list is stored
 * by reference, not copied, so the caller's later changes to it show up after the next data
 * refresh. Because getItemPosition always answers POSITION_NONE, every refresh makes the pager
 * treat each current page as gone and rebuild it, instead of keeping cached positions.
 */
package com.bravero.ymctoc.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bravero.ymctoc.ui.activity.CameraActivity;
import com.bravero.ymctoc.ui.fragment.CameraPicImageViewFragment;

import java.util.List;

public class CameraViewPagerAdapter extends FragmentPagerAdapter {
    private List<CameraPicImageViewFragment> fragments;
    public CameraViewPagerAdapter(FragmentManager fragmentManager, List<CameraPicImageViewFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero pages, so the pager shows nothing instead
        // of failing.
        return null == fragments || fragments.size() <= 0 ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // There is no bounds or null check here; the pager only asks for positions below getCount.
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return (CameraPicImageViewFragment) super.instantiateItem(container, position);
    }

    public void setImageList(List<CameraActivity.CameraPicInfo> imageList) {
    }

}
