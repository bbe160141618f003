/*
 * Turns a list of BaseFragment pages into a FragmentPagerAdapter, using each fragment's own title
 * as its tab label.
 */
package com.dalmeren.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalmeren.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    public FragmentAdapter(FragmentManager manager, List<BaseFragment> list){
        super(manager);
        // A null list is replaced with an empty one, so getCount returns 0 instead of throwing.
        fragments= list == null ? new ArrayList<BaseFragment>() : list;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be within the list; the title comes from BaseFragment.getTitle.
        return fragments.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }
}
