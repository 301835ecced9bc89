/*
 * Supplies a ViewPager with a fixed list of fragments and their tab titles, paired by index.
 */
package com.obtavel.zresale.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private String[] titles;

    public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        // titles needs at least as many entries as fragments, since getPageTitle indexes it with
        // the same position.
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance each time a position is requested.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Evaluates to fragments.size() in every case, which is zero for an empty list.
        return fragments.size() > 0 ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    // Pages are rebuilt on every data change
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    // Pages are intentionally never destroyed
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
