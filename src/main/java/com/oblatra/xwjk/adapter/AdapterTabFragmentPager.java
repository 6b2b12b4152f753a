/*
 * Backs a ViewPager with a fixed list of fragments: page n is list element n, and the page count
 * is the list size.
 */
package com.oblatra.xwjk.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the list, for tab pages on a ViewPager.
 */
public class AdapterTabFragmentPager extends FragmentPagerAdapter {

    private final List<Fragment> list;

    public AdapterTabFragmentPager(FragmentManager fm, List<Fragment> list) {
        // With this behaviour, only the fragment of the page on screen is resumed; the others are
        // held at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
