/*
 * Serves a fixed, caller-owned list of fragments to a ViewPager. FragmentStatePagerAdapter asks
 * getItem for a page only when it has no saved instance of it, and gets the list's fragment at
 * that position.
 */
package com.valravex.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.ActionBarActivity;

import java.util.List;

/**
 * Pager of the suggestion bar over pages already built by SuggestIconsPresenter. A new adapter is
 * set for every new suggestion, so the pages never change inside one adapter.
 */
public class IconsSuggestPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;

    public IconsSuggestPagerAdapter(ActionBarActivity activity, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // The count follows the list's size at the moment it is asked.
        return mFragments.size();
    }
}
