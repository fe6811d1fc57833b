/*
 * Pages through a fixed list of fragments supplied by the caller, letting
 * FragmentStatePagerAdapter create and save the pages; with no list there are zero pages.
 */
package com.bravero.ymctoc.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.bravero.ymctoc.ui.fragment.BaseFragment;

import java.util.List;

public class NearByAndTopicAdapter extends FragmentStatePagerAdapter{

    private List<BaseFragment> fragments;

    /**
     * Leaves the fragment list null, so this pager reports no pages.
     */
    public NearByAndTopicAdapter(FragmentManager fm) {
        super(fm);
    }

    public NearByAndTopicAdapter(FragmentManager fm, List<BaseFragment> fragments){
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so getItem is not reached in that case.
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments != null ? fragments.get(position) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }


}
