/*
 * Backs a ViewPager with a list of fragments and a parallel list of tab titles; both setters copy
 * the given list, treating null as empty, and notify the pager.
 */
package com.pelnotia.gamebox.base.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments, with a title for each page.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> list) {
        fragments.clear();
        if (list != null) fragments.addAll(list);
        notifyDataSetChanged();
    }

    public void setTitles(List<String> list) {
        titles.clear();
        if (list != null) titles.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragments alone.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles may be fewer than fragments; pages past the end of the title list get a null
        // title.
        return position < titles.size() ? titles.get(position) : null;
    }
}
