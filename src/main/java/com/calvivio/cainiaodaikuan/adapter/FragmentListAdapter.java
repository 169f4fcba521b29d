/*
 * Gives a ViewPager a fixed list of fragments, one page per list entry. getCount and getItem both
 * read the same list, so page i is always fragments.get(i).
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of a ViewPager, one fragment each, in the order of the list.
 */
public class FragmentListAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        // The list is kept by reference and not copied, so a change to it made elsewhere changes
        // what the pager sees.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter keeps fragments it has already created, so this runs only the first
        // time a position is needed.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
